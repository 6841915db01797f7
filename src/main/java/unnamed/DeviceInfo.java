/*
 * Reads the device's Android ID, IMEI, language, country, app version code and screen size, and
 * joins several of them into URL query strings for online requests. The version code and screen
 * dimensions are kept in static fields after the first nonzero read, so later calls skip the
 * package manager and the display. A zero result is not kept, so the next call tries again.
 * buildParamQueryWithPrefix starts from buildBaseQuery, which calls the locale, version and screen
 * getters in turn.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Device identifiers used to name uploaded files, and the device's language, country, app version
 * and screen size, with the query strings built from them for online requests.
 */
public class DeviceInfo {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI, or "" when the phone has none or the app may not read it.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // tm is null when the device has no telephony service, and a null ID also becomes "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getLanguage(Context ctx){
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context ctx){
        return ctx.getResources().getConfiguration().locale.getCountry();

    }

    /**
     * One value for all calls: once a lookup succeeds, every later call returns it whatever
     * packageName is passed.
     */
    private static int cachedVersionCode;
    public static int getVersionCode(Context ctx, String packageName) {
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo != null) {
                cachedVersionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {}

        return cachedVersionCode;
    }

    public static Display getDisplay(Context ctx) {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * Both sizes are kept from the first call, so a later rotation does not swap them.
     */
    private static int cachedWidth;
    private static int cachedHeight;

    public static int getScreenWidth(Context ctx){
        if (cachedWidth > 0) {
            return cachedWidth;
        }
        Display d = getDisplay(ctx);
        // From API 17 the real metrics include the room taken by system bars; older releases read
        // Display.getWidth instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            d.getRealMetrics(dm);
            cachedWidth = dm.widthPixels;
        } else {
            cachedWidth = d.getWidth();
        }
        return cachedWidth;
    }

    public static int getScreenHeight(Context ctx){
        if (cachedHeight > 0) {
            return cachedHeight;
        }
        Display d = getDisplay(ctx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            d.getRealMetrics(dm);
            cachedHeight = dm.heightPixels;
        } else {
            cachedHeight = d.getHeight();
        }

        return cachedHeight;
    }

    public static String buildQueryString(Context ctx) {
        return buildBaseQuery(ctx, true);
    }

    public static String buildBaseQuery(Context ctx, boolean addQ) {
        String pkg = ctx.getPackageName();
        StringBuilder sb = new StringBuilder();
        // addQ chooses "?" to start a query or "&" to extend one, e.g. false gives
        // "&pkg=...&lan=en&lc=US&v=...&w=1080&h=1920&sdk=...".
        sb.append(addQ ? "?" : "&")
                .append("pkg=").append("app.cobo.launcher")
                .append("&lan=").append(getLanguage(ctx))
                .append("&lc=").append(getCountry(ctx))
                .append("&v=").append(String.valueOf(getVersionCode(ctx, pkg)))
                .append("&w=").append(String.valueOf(getScreenWidth(ctx)))
                .append("&h=").append(String.valueOf(getScreenHeight(ctx)))
                .append("&sdk=").append(Build.VERSION.SDK_INT);

        return sb.toString();
    }

    public static String buildParamQuery(Context ctx, Map<String, String> params) {
        return buildParamQueryWithPrefix(ctx, params, true);
    }

    public static String buildParamQueryWithPrefix(Context ctx, Map<String, String> params, boolean addQ) {
        StringBuilder sb = new StringBuilder();
        sb.append(buildBaseQuery(ctx, addQ));

        // Only values are URL-encoded and keys go in as given; a value "a b" becomes "a+b".
        for (Entry<String, String> e : params.entrySet()) {
            sb.append('&');
            sb.append(e.getKey());
            sb.append('=');
            sb.append(URLEncoder.encode(e.getValue()));
        }
        return sb.toString();
    }
}

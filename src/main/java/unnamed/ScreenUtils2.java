/*
 * Static launcher helpers: px, dp and sp conversions from a given DisplayMetrics, a lazily cached
 * screen dpi with its next bucket up, text reading from the assets of this or another package, and
 * flows that lead the user to pick this app as the default home screen. In checkDefaultLauncher,
 * manufacturer-specific chooser or settings screens are tried first. If none of them starts
 * anything, the method briefly enables Launcher2 and sends a plain home intent, and on API 21 and
 * later it then opens the system home settings. The cached dpi and the debug flag are the only
 * shared state.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.wd.launcher.Launcher2;
import app.wd.launcher.LauncherApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenUtils2 {

    // 关闭游标
    public static void closeCursor(Cursor cursor) {
        // Null is accepted, and any exception thrown by close is swallowed, so cleanup does not
        // throw to the caller.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 以160dpi为基准换算，160dpi下一个dp单位就是一个像素
     */
    public static float pxToDpScaled(int px, DisplayMetrics dm) {
        // Divides by densityDpi/160 with no rounding; for example, 300 px at 480 dpi gives 300 / 3
        // = 100.0.
        return (px / ((float) dm.densityDpi / (float) DisplayMetrics.DENSITY_MEDIUM));
    }

    // 将DIP或DP值转换为PX值，保证尺寸大小不变
    public static int dpToPx(float value, DisplayMetrics dm) {
        // applyDimension multiplies by dm.density and Math.round picks the nearest pixel, so 10 dp
        // at density 2.75 gives 27.5, rounded to 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm));
    }

    // 将SP值转换为px值，保证文字大小不变
    public static int spToPx(float value, DisplayMetrics dm) {
        // Uses scaledDensity, so the user's font scale is included: 14 sp at 3.3 gives 46.2,
        // rounded to 46.
        int x = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, dm));
        return x;
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 sp 单位
    public static int pxToSp(float pxValue, DisplayMetrics dm) {
        // Adding 0.5 before the int cast rounds positive values, so 47 px at scaledDensity 3 gives
        // 15.67 + 0.5, which becomes 16. For negative input the cast truncates toward zero.
        return (int) (pxValue / dm.scaledDensity + 0.5f);
    }

    // 将PX值转换为DIP或DP值，保证尺寸大小不变
    public static int pxToDp(float value, DisplayMetrics dm) {
        // Same rounding with dm.density: 151 px at density 2 gives 75.5 + 0.5 = 76.
        return (int) (value / dm.density + 0.5f); // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    }

    /**
     * Zero means not yet read. The first call to either dpi getter fills it from the application's
     * resources, and nothing here resets it.
     */
    private static int densityDpiCache = 0;
    /**
     * Starts false and nothing here sets it, so the logging branches below do not run.
     */
    private static boolean debug = false;

    // dpi: 120 160 240 320 480 640
    public static int getDensityDpi ()
    {
        if (ScreenUtils2.densityDpiCache == 0)
        {
            DisplayMetrics dm = LauncherApp.getInstance().getResources().getDisplayMetrics();
            ScreenUtils2.densityDpiCache = dm.densityDpi;
        }
        return ScreenUtils2.densityDpiCache;
    }
    public static int getHigherDensityDpi ()
    {
        if (ScreenUtils2.densityDpiCache == 0)
        {
            DisplayMetrics dm = LauncherApp.getInstance().getResources().getDisplayMetrics();
            ScreenUtils2.densityDpiCache = dm.densityDpi;
        }
        // Default for 640 and for any dpi outside the listed buckets. Each listed bucket maps to
        // the next one up, so 320 gives 480, while 480 and 640 both give 640.
        int higterDensityDpi = 640;
        if (ScreenUtils2.densityDpiCache == 120)
        {
            higterDensityDpi = 160;
        }else if (ScreenUtils2.densityDpiCache == 160)
        {
            higterDensityDpi = 240;
        }else if (ScreenUtils2.densityDpiCache == 240)
        {
            higterDensityDpi = 320;
        }else if (ScreenUtils2.densityDpiCache == 320)
        {
            higterDensityDpi = 480;
        }else if (ScreenUtils2.densityDpiCache == 480)
        {
            higterDensityDpi = 640;
        }

        if (ScreenUtils2.debug) Logger.logInfo("Utils", "highterDensityDpi:" + higterDensityDpi);
        return higterDensityDpi;
    }

    // Assets
    public static AssetManager getPackageAssets (Context context, String packageName) throws PackageManager.NameNotFoundException {
        // A package context is needed only for another package. createPackageContext throws
        // NameNotFoundException when that package is not installed, and the caller must handle it.
        if (!context.getPackageName().equals(packageName)) {
            context = context.createPackageContext(packageName, 0);
        }
        return context.getAssets();
    }

    public static void runGc ()
    {
        if (ScreenUtils2.debug) Log.e("Utils", "OutOfMemory happens! GC is triggd.");
        // System.gc is only a request, and the runtime may ignore it.
        System.gc();
    }
    /**
     * 读取asset目录文件
     */
    public static String readAssetText(Context context, String packageName, String name) {
        // Stays null when the package is missing or the asset cannot be opened or read, so callers
        // must check for null.
        String text = null;
        InputStream is = null;
        try {
            AssetManager am = getPackageAssets(context, packageName);
            is = am.open(name);
            text = IoUtils.toString(is);
        } catch (PackageManager.NameNotFoundException e) {
            if (debug) Logger.logError("Utils", "Name not found [" + name + "] on asset.", e);
        } catch (IOException e) {
            if (debug) Logger.logError("Utils", "Read asset [" + name + "] to string failed.", e);
        } finally {
            // In finally, so the stream is released whether reading succeeded or not.
            IoUtils.closeQuietly(is);
        }
        return text;
    }

    // 获取当前系统语言
    public static String getLocaleName(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.toString joins language and country with an underscore, for example zh_CN, or
        // gives only the language when no country is set.
        return locale.toString();
    }

    // 打开网页
    public static void openUrl(Activity activity, String url) {
        try {
            // When no app can handle the URL, the exception is swallowed and nothing is shown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    // 创建launcher消息
    public static Intent createHomeIntent() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets this intent be started from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    // 引导用户设置默认HOME
    public static boolean checkDefaultLauncher(Context context) {
        boolean result = false;
        // The manufacturer checks run one after another and each overwrites result. The generic
        // fallbacks below run only while result is still false.
        if (isHuaweiDevice()) {
            result = isSettingsHomeSet(context);
        }
        if (isOppoDevice()) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Names the framework's resolver activity directly so the home-app chooser opens.
            ComponentName name = new ComponentName("android", "com.android.internal.app.ResolverActivity");
            i.setComponent(name);
            result = IntentUtils.startActivitySafely(context, i);
        }
        if (isXiaomiDevice()) {
            Intent i = createHomeIntent();
            i.setClassName("android", "com.android.internal.app.ResolverActivity");
            result = IntentUtils.startActivitySafely(context, i);
        }

        if (!result) {
            PackageManager pm = context.getPackageManager();
            ComponentName cn = new ComponentName(context, Launcher2.class);
            // Launcher2 is enabled only around the home intent below and is then set back to its
            // manifest default. DONT_KILL_APP keeps this process alive through both changes.
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            result = IntentUtils.startActivitySafely(context, i);

            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }

        // Settings.ACTION_HOME_SETTINGS is available from API 21.
        if (!result && Build.VERSION.SDK_INT >= 21) {
            Intent i = new Intent(Settings.ACTION_HOME_SETTINGS);
            result = IntentUtils.startActivitySafely(context, i);
        }

        // The guide follows only the generic paths and is never shown after a
        // manufacturer-specific branch.
        if (result && !isHuaweiDevice() && !isOppoDevice() && !isXiaomiDevice() && Build.VERSION.SDK_INT >= 21) {
            DefaultHomeGuide.getInstance().show(context);
        }
        return result;
    }

    public static boolean isOppoDevice() {
        // Lowercasing first makes the manufacturer match case-insensitive.
        return "oppo".equals(Build.MANUFACTURER.toLowerCase());
    }

    public static boolean isHuaweiDevice() {
        // Also requires API above 18, so older devices from this maker take the generic path.
        return (Build.VERSION.SDK_INT > 18 && "huawei".equals(Build.MANUFACTURER.toLowerCase()));
    }

    public static boolean isXiaomiDevice() {
        // Any one match on model, device, manufacturer or product is enough, and each field is
        // null-checked before use.
        return ((Build.MODEL != null && (Build.MODEL.toUpperCase().contains("MI-ONE") || Build.MODEL.toUpperCase().contains("MI 2"))) || (Build.DEVICE != null && Build.DEVICE.toUpperCase().contains("MIONE")) || (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) || (Build.PRODUCT != null && Build.PRODUCT.toUpperCase().contains("MIONE")));
    }

    // 通过设置默认HOME
    public static boolean isSettingsHomeSet(Context context) {
        // First tries the Settings preferred-app screen, with extras describing a MAIN/HOME
        // filter, this app's package and a label. If that cannot start, it sends a plain home
        // intent, then opens the display settings screen.
        boolean result = false;
        Intent i = new Intent();
        i.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        i.putExtra("preferred_app_intent", intent);
        i.putExtra("preferred_app_label", "桌面");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        i.putExtra("preferred_app_intent_filter", filter);
        i.putExtra("preferred_app_package_name", "app.wd.launcher");
        result = IntentUtils.startActivitySafely(context, i);

        if (!result) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            result = IntentUtils.startActivitySafely(context, home);
        }

        if (!result) {
            Intent homeSetting = new Intent(Intent.ACTION_MAIN);
            homeSetting.setClassName("com.android.settings", "com.android.settings.Settings$DisplaySettingsActivity");
            result = IntentUtils.startActivitySafely(context, homeSetting);
        }

        return result;
    }

    /**
     * Asks for the preferred activities recorded for this app's own package and reports whether
     * any of their filters has both MAIN and HOME. Any error yields false.
     */
    public static boolean hasPreferredHomeActivity(Context context) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();

            List<ComponentName> prefActList = new ArrayList<ComponentName>();
            List<IntentFilter> intentList = new ArrayList<IntentFilter>();
            pm.getPreferredActivities(intentList, prefActList, context.getPackageName());

            // The filter and component lists are filled in parallel; an empty component list means
            // no preferences are set.
            if (prefActList.size() > 0) {
                for (IntentFilter filter : intentList) {
                    if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_HOME)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }
}

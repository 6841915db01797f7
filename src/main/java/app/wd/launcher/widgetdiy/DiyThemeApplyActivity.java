/*
 * Hosts one theme-apply fragment, chosen by how the activity was started: a deep link for a custom
 * or packaged theme, or an internal start carrying a source type and theme data. On first
 * creation, handleIntent adds that fragment, and the activity binds to the launcher service
 * through ServiceConnector until onDestroy. The fragment can register to take over the back key. A
 * widget selection applies the theme over the service, then reopens the launcher.
 */
package app.wd.launcher.widgetdiy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.ThemeShareUtils;
import app.wd.launcher.theme.service.ServiceConnector;

import unnamed.BackPressHandlerRegistrar;
import unnamed.BaseFragment;
import unnamed.DeviceInfo;
import unnamed.IntentUtils;
import unnamed.LauncherService;
import unnamed.Logger;
import unnamed.ThemeApplyFragment;
import unnamed.ThemeApplyFragment2;
import unnamed.ThemeUriResolver;
import unnamed.WidgetSelectListener;

public class DiyThemeApplyActivity extends FragmentActivity implements ServiceConnector.BindCallback, BackPressHandlerRegistrar, WidgetSelectListener {

    private static final String TAG = DiyThemeApplyActivity.class.getSimpleName();

    /**
     * Fragment registered through setBackPressHandler. Null means the back key gets the default
     * behavior.
     */
    private BaseFragment backPressHandler;

    public ServiceConnector serviceConnector;

    /**
     * The type is stored as "from" and read back in handleIntent, which acts only on 1, 2 and 5
     * for these non-deep-link starts.
     */
    public static void start(Activity activity, String themeInfoData, int type) {
        Intent intent = new Intent(activity, DiyThemeApplyActivity.class);
        intent.putExtra("from", type);
        intent.putExtra("theme_info_data", themeInfoData);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_theme_apply);
        // After recreation the fragment manager restores the fragment that was already added, so
        // handling the intent again would add a second one.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        serviceConnector = ServiceConnector.getIns(this);
        serviceConnector.bind(this);
    }

    @Override
    public void onBindSuccess() {

    }


    @Override
    public void setBackPressHandler(BaseFragment fragment) {
        backPressHandler = fragment;
    }

    @Override
    public void onBackPressed() {
        if (null == backPressHandler) {
            super.onBackPressed();
        } else {
            // The registered fragment returns true to consume the press; false falls through to
            // the default, which finishes the activity.
            if (!backPressHandler.handleBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        serviceConnector.removeBindCallback(this);
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // launched by others by using a deep link URI
            if ("wunderlauncher".equals(intent.getScheme())) {
                String dataStr = intent.getDataString();
                if (dataStr != null) {
                    // Both forms are accepted. With three slashes the authority is empty and
                    // "theme" starts the path; with two, "theme" is parsed as the host.
                    if (dataStr.startsWith("wunderlauncher:///theme/diy/") || dataStr.startsWith("wunderlauncher://theme/diy/")) {
                        Uri data = ThemeUriResolver.resolveThemeUri(this, getIntent());
                        // Mode 3 builds the info URL from the resolved URI's theme, wallpaper,
                        // wp_upload and preview query parameters plus the base device query. When
                        // no URI resolves, it uses the "url" extra instead.
                        ThemeApplyFragment2 fragment2 = ThemeApplyFragment2.newInstance(3, null != data ? ThemeShareUtils.getDiyThemeInfoUrl(data.getQueryParameter("theme"), data.getQueryParameter("wallpaper"), data.getQueryParameter("wp_upload"), data.getQueryParameter("preview")) + DeviceInfo.buildBaseQuery(getApplication(), false) : intent.getStringExtra("url"));
                        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment2).commit();
                    } else if (dataStr.startsWith("wunderlauncher:///theme/apk/") || dataStr.startsWith("wunderlauncher://theme/apk/")) {
                        String themePkg = intent.getStringExtra("themepkg");
                        // Mode 4 names the theme package by the "themepkg" extra, or by the link's
                        // last path segment when that extra is null or empty.
                        ThemeApplyFragment fragment2 = ThemeApplyFragment.newInstance(4, TextUtils.isEmpty(themePkg) ? intent.getData().getLastPathSegment() : themePkg);
                        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment2).commit();
                    }
                }
            }
        } else {
            String themeInfoData = intent.getStringExtra("theme_info_data");
            ThemeApplyFragment2 fragment = null;
            int type = intent.getIntExtra("from", 0);
            Logger.logInfo(TAG,"type:"+type);
            // Any other type adds no fragment, which leaves the container empty.
            if (type==1) {
                fragment = ThemeApplyFragment2.newInstance(1, themeInfoData);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            } else if (type==2) {
                fragment = ThemeApplyFragment2.newInstance(2, themeInfoData);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }else if (type==5) {
                fragment = ThemeApplyFragment2.newInstance(5, themeInfoData);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }



    @Override
    public void onWidgetSelected(String themeName, int type) {
        try {
            LauncherService service = serviceConnector.getService();
            Logger.logInfo(TAG, "onApplyTheme service:" + service + ", themeName:" + themeName);
            // When the service is not bound yet, the theme is not applied, but the launcher is
            // still opened below.
            if (service != null) {
                service.applyTheme(themeName);
            }
        } catch (RemoteException e) {
            Logger.logDebugError(TAG, e.getMessage(), e);
        }
        openLauncherAndFinish(type);
    }

    public void openLauncherAndFinish(int type) {
        // setPackage restricts resolution of this action to the launcher's package, and NEW_TASK
        // lets the launcher start in its own task.
        Intent intent = new Intent("app.wd.launcher.action.MAIN");
        intent.setPackage("app.wd.launcher");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startActivitySafely(this, intent);

        // finishAffinity closes this activity and the activities directly below it in the task
        // that share its affinity, so pressing back does not return here.
        finishAffinity();
    }
}

/*
 * Finds theme APKs by querying activities that handle the theme action. searchExternalApkTheme
 * opens each matching package's preference file, whose name is built from the last package
 * segment. It picks the package with the newest stored "time" and returns it only if that time is
 * within the expiry window. getCurrentTheme just wraps a package name in ThemeImpl.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ThemeFactory {

    private static final String TAG = "ThemeFactory";
    private boolean DEBUG = false;

    private Context mContext;

    public static ITheme getCurrentTheme(Context context, String packageName) {
        return new ThemeImpl(context, packageName);
    }

    /**
     * Returns the package with the latest "time" preference, or null when none is recorded or the
     * newest is ten minutes old or more.
     */
    public static String searchExternalApkTheme(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        String retPkgName = null;
        int length = infos.size();
        long[] infoTime = new long[length];
        long lastApplyTime = -1;
        for (int i = 0; i < length; i++) {
            infoTime[i] = -1;
            String pkgName = infos.get(i).activityInfo.packageName;
            try {
                // For "com.sample.ocean" the file read is "launcher_theme_ocean_preferences".
                String filePfx = getLastPartOfPackage(pkgName);

                Context themeContext = context.createPackageContext(pkgName,
                        Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences spf = themeContext.getSharedPreferences(
                        LauncherThemeConstants.LAUNCHER_THEME_PREF_FILE_PREFIX + filePfx
                                + LauncherThemeConstants.LAUNCHER_THEME_PREF_FILE_SUFFIX,
                        Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
                if(spf == null) {
                    continue;
                }
                // -1 marks a missing timestamp, and such packages never become the candidate.
                infoTime[i] = spf.getLong("time", -1);
                // A strict comparison keeps the first package in query order when two times are
                // equal.
                if (infoTime[i] != -1 && lastApplyTime < infoTime[i]) {
                    lastApplyTime = infoTime[i];
                    retPkgName = pkgName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // skip packages that can't be opened
            }
        }
        if (retPkgName != null) {
            // Example: a time 300000 ms ago passes (under 600000), while one 900000 ms ago makes
            // the method return null.
            if (System.currentTimeMillis() - lastApplyTime < LauncherThemeConstants.LAST_APPLY_EXPIRE) {
                return retPkgName;
            }
        }
        return null;
    }

    public static List<ResolveInfo> searchInstalledApkThemes(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        return infos;
    }

    /**
     * Returns the text after the last dot: "a.b.c" gives "c", and a name without dots is returned
     * whole.
     */
    public static String getLastPartOfPackage(String packageName) {
        String filePfx = "";
        String[] rawArray = packageName.split("\\.");
        if (rawArray != null && rawArray.length > 0) {
            filePfx = rawArray[rawArray.length - 1];
        }
        return filePfx;
    }
}

/*
 * Intent action that marks theme APKs, plus the preference-file name parts and last-apply expiry
 * used when searching them.
 */
package app.wd.launcher.theme;

public class LauncherThemeConstants {

    /**
     * flag that aims to identity theme
     */
    public static final String LAUNCHER_THEME_APK_ACTION = "app.wd.launcher.theme.apk_action";

    public static final String LAUNCHER_THEME_PREF_FILE_PREFIX = "launcher_theme_";
    public static final String LAUNCHER_THEME_PREF_FILE_SUFFIX = "_preferences";
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes.
     */
    public static final long LAST_APPLY_EXPIRE = 10 * 60 * 1000;
}

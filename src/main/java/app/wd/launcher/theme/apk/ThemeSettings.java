/*
 * Singleton wrapper over the private SharedPreferences file "theme_pref" that holds red-dot shown
 * flags, two timestamps, sets of package names and a search-button dot flag. Every write uses
 * apply(), which commits in memory at once and to disk asynchronously. The package-set writers and
 * getFeatureClickedPkgs act only when ProcessChecker reports the theme process; elsewhere writes
 * are skipped and that getter returns null.
 */
package app.wd.launcher.theme.apk;

import android.content.Context;
import android.content.SharedPreferences;

import app.wd.launcher.LauncherApp;

import java.util.HashSet;
import java.util.Set;

import unnamed.ProcessChecker;

public class ThemeSettings {

    public static final String REDDOT_TYPE_FEATURE = "feature";
    public static final String REDDOT_TYPE_HOT = "hot";

    private static final String REDDOT = "reddot";
    private static final String RED_DOTS_UPDATE_TIME = "red_dots_update_time";
    private static final String ICONPACK_UPDATE_TIME = "iconpack_update_time";
    private static final String NEW_FEATURE_THEME_PKGS = "new_feature_pkgs";
    private static final String NEW_FEATURE_ICONPACK_PKGS = "new_feature_iconpack_pkgs";
    private static final String NEW_FEATURE_CLICKED_PKGS = "new_click_pkgs";
    private static final String KEY_SHOW_THEME_TITLE_SEARCH_DOT = "show_theme_title_search_dot";

    private static final String COMMON_PREF = "theme_pref";

    private static ThemeSettings mIns;
    private static Object mLock = new Object();
    private SharedPreferences mPref;

    /**
     * Requires LauncherApp.getInstance() to be available when getIns() is first called.
     */
    private ThemeSettings() {
        init();
    }

    private void init() {
        mPref = LauncherApp.getInstance().getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
    }

    public static ThemeSettings getIns() {
        if (mIns == null) {
            synchronized (mLock) {
                if (mIns == null) {
                    mIns = new ThemeSettings();
                }
            }
        }
        return mIns;
    }

    /**
     * The key is "reddot" followed by the type, e.g. REDDOT_TYPE_HOT gives "reddothot"; the flag
     * passed as isFirst is stored as the shown state read by isRedDotShowed.
     */
    public void setRedDotShowed(boolean isFirst, String type) {
        mPref.edit().putBoolean(REDDOT + type, isFirst).apply();
    }

    public boolean isRedDotShowed(String type) {
        return mPref.getBoolean(REDDOT + type, false);
    }

    /**
     * 0 means no update time has been recorded yet.
     */
    public final long getRedDotsUpdateTime() {
        return mPref.getLong(RED_DOTS_UPDATE_TIME, 0);
    }

    /**
     * Stores wall-clock milliseconds, so a device clock change shifts any interval computed from
     * it.
     */
    public void setRedDotsUpdateTime() {
        long current = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(RED_DOTS_UPDATE_TIME, current);
        editor.apply();
    }

    public long getIconPackUpdateTime() {
        return mPref.getLong(ICONPACK_UPDATE_TIME, 0);
    }

    public void setIconPackUpdateTime() {
        long current = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(ICONPACK_UPDATE_TIME, current);
        editor.apply();
    }

    /**
     * The key gets the type appended, e.g. "new_feature_pkgs" plus "feature" gives
     * "new_feature_pkgsfeature".
     */
    public void setNewFeatureThemePkgs(Set<String> pkgs, String type) {
        if (ProcessChecker.isThemeProcess()) {
            mPref.edit().putStringSet(NEW_FEATURE_THEME_PKGS + type, pkgs).apply();
        }
    }

    public void clearFeatureThemePkg(String type) {
        if (ProcessChecker.isThemeProcess()) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.remove(NEW_FEATURE_THEME_PKGS + type);
            editor.apply();
        }
    }

    /**
     * Returns null outside the theme process and an empty set when nothing is stored; type is not
     * part of the key. The stored set is copied because the set from getStringSet must not be
     * modified.
     */
    public Set<String> getFeatureClickedPkgs(String type) {
        Set<String> pkg = null;
        if (ProcessChecker.isThemeProcess()) {
            pkg = new HashSet<String>();
            if (mPref.getStringSet(NEW_FEATURE_CLICKED_PKGS, null) != null) {
                Set<String> pkgs = mPref.getStringSet(NEW_FEATURE_CLICKED_PKGS, null);
                pkg.addAll(pkgs);
            }
        }
        return pkg;
    }

    /**
     * pkgs must be non-null because addAll throws on null; the copy keeps later changes to the
     * caller's set out of the stored value, and the whole previous set is replaced.
     */
    public void setFeatureClickedPkgs(Set<String> pkgs, String type) {
        if (ProcessChecker.isThemeProcess()) {
            Set<String> set = new HashSet<String>();
            set.addAll(pkgs);
            SharedPreferences.Editor editor = mPref.edit();
            editor.putStringSet(NEW_FEATURE_CLICKED_PKGS, set);
            editor.apply();
        }
    }

    public void setNewFeatureIconpackPkgs(Set<String> pkgs, String type) {
        if (ProcessChecker.isThemeProcess()) {
            mPref.edit().putStringSet(NEW_FEATURE_ICONPACK_PKGS + type, pkgs).apply();
        }
    }

    public void clearFeatureIconpackPkg(String type) {
        if (ProcessChecker.isThemeProcess()) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.remove(NEW_FEATURE_ICONPACK_PKGS + type);
            editor.apply();
        }
    }

    /**
     * Reads the key without any type suffix and returns null when it is absent.
     */
    public Set<String> getNewFeatureThemePkgs() {
        return mPref.getStringSet(NEW_FEATURE_THEME_PKGS, null);
    }

    public void setShowThemeTitleSearchBtnDot(boolean on) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_SHOW_THEME_TITLE_SEARCH_DOT, on);
        editor.apply();
    }

    /**
     * Defaults to true, so the dot shows until it is explicitly turned off.
     */
    public boolean getShowThemeTitleSearchBtnDot() {
        return mPref.getBoolean(KEY_SHOW_THEME_TITLE_SEARCH_DOT, true);
    }
}

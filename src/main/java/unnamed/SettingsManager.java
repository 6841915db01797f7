package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.wd.launcher.LauncherApp;

/**
 * The launcher's own settings, stored by app.wd.launcher.SettingsActivity and read by the drawer.
 */
public class SettingsManager {
    public static final String KEY_HIDE_RECENT_SECTION = "hide_recent_section";
    public static final String KEY_RECOMMEND_ENABLED = "recommend_enabled";

    private static SettingsManager instance;

    private SettingsManager() {
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(LauncherApp.getInstance());
    }

    /**
     * Whether the list drawer leaves out its group of recently used apps.
     */
    public boolean isRecentSectionHidden() {
        return prefs().getBoolean(KEY_HIDE_RECENT_SECTION, false);
    }

    /**
     * Whether the drawer's custom page may show recommended apps.
     */
    public boolean isEnabled() {
        return prefs().getBoolean(KEY_RECOMMEND_ENABLED, false);
    }
}

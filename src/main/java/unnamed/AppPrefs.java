package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import app.wd.launcher.LauncherApp;

/**
 * The app's common preferences ("common_pref", as AppPrefs2 uses) read and written by key.
 */
public class AppPrefs {

    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(LauncherApp.getInstance());
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}

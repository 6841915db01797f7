/*
 * Stores DIY widget settings in one shared preferences file. Layout, width, height and URL are
 * keyed by widget id, while a single saved theme and a single wallpaper value serve all widgets.
 * Each write commits synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetDiyPrefs {

    /**
     * Uses the application context so every caller gets the same file; MODE_MULTI_PROCESS asks for
     * a re-read when another process has written to it.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("widget_diy_prefs",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Removes only the four per-widget keys for this id; the shared theme and wallpaper stay in
     * place.
     */
    public static void clearWidgetConfig(Context context, int widgetId) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("widget_layout_" + widgetId);
        editor.remove("widget_width_" + widgetId);
        editor.remove("widget_height_" + widgetId);
        editor.remove("widget_url_" + widgetId);
        editor.commit();
    }

    public static void saveWidgetLayout(Context context, int widgetId, String layout) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("widget_layout_" + widgetId, layout);
        editor.commit();
    }

    public static String getWidgetLayout(Context context, int widgetId) {
        SharedPreferences prefs = getPrefs(context);
        // When no layout was saved for this id, returns AppConfig.defaultWidgetPath instead.
        String layout = prefs.getString("widget_layout_" + widgetId, AppConfig.defaultWidgetPath);

        return layout;
    }

    public static void saveWidgetWidth(Context context, int widgetId, int width) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("widget_width_" + widgetId, width);
        editor.commit();
    }

    /**
     * Returns the caller's fallback when no width was saved for this id; getWidgetHeight works the
     * same way.
     */
    public static int getWidgetWidth(Context context, int widgetId, int defaultWidth) {
        SharedPreferences prefs = getPrefs(context);
        int width = prefs.getInt("widget_width_" + widgetId, defaultWidth);

        return width;
    }

    public static void saveWidgetHeight(Context context, int widgetId, int height) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("widget_height_" + widgetId, height);
        editor.commit();
    }

    public static int getWidgetHeight(Context context, int widgetId, int defaultHeight) {
        SharedPreferences prefs = getPrefs(context);
        int height = prefs.getInt("widget_height_" + widgetId, defaultHeight);

        return height;
    }

    public static void saveWidgetUrl(Context context, int widgetId, String url) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("widget_url_" + widgetId, url);
        editor.commit();
    }

    public static String getWidgetUrl(Context context, int widgetId) {
        SharedPreferences prefs = getPrefs(context);
        String url = prefs.getString("widget_url_" + widgetId, "");

        return url;
    }

    /**
     * A single value shared by all widgets; each save overwrites the previous one.
     */
    public static void saveSavedTheme(Context context, String theme) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("saved_theme", theme);
        editor.commit();
    }

    public static String getSavedTheme(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String theme = prefs.getString("saved_theme", "");

        return theme;
    }

    /**
     * Like the saved theme, this is a single value with no widget id, and clearWidgetConfig never
     * removes it.
     */
    public static void saveWallpaper(Context context, String wallpaper) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wallpaper", wallpaper);
        editor.commit();
    }

    public static String getWallpaper(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String wallpaper = prefs.getString("wallpaper", "");

        return wallpaper;
    }
}

package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.TypedValue;

import java.io.File;

/**
 * App-wide settings: the folders on external storage, the wallpaper design size and the paint of
 * the "New" badge.
 */
public class AppConfig {

    /** The app's own folder on external storage; created when the class loads. */
    private static final String appDir = Environment.getExternalStorageDirectory() + File.separator
            + "Android" + File.separator + "data" + File.separator + "app.wd.launcher" + File.separator + "files";

    public static final String downloadThemeDir = appDir + File.separator + "download" + File.separator + "theme";
    public static final String downloadWallpaperDir = appDir + File.separator + "download" + File.separator + "wallpaper";
    public static final String uploadThemeDir = appDir + File.separator + "upload";
    public static final String wallpaperDir = appDir + File.separator + "wallpaper";
    public static final String saveWallpaperDir = appDir + File.separator + "diy_wallpaper";
    public static final String widgetDir = appDir + File.separator + "widget";
    /** Layout of a DIY widget that has none stored (a folder in the app's assets). */
    public static final String defaultWidgetPath = "assets:widget/default";

    /**
     * Wallpapers are designed for a 1080x1920 screen at density 3; WallpaperUtils rescales them to
     * the display (times minScale) on other screens.
     */
    public static final float maxScale = 3.0f;
    public static final float minScale = 1.0f;
    public static final int screenWidth = 1080;
    public static final int screenHeight = 1920;

    public static Paint notificationPaint;

    static {
        new File(appDir).mkdirs();
    }

    public static void initNotificationPaint(Context context) {
        if (notificationPaint == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                    context.getResources().getDisplayMetrics()));
            notificationPaint = paint;
        }
    }

    /**
     * Where a store page was opened from (passed on to ThemeLoader).
     */
    public static class FolderNames {
        public static final String THEME_FOLDER = "theme_folder";
        public static final String appFolder = "app_folder";
    }
}

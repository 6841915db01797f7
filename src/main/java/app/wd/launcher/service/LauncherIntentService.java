/*
 * Runs theme uploads on the IntentService worker thread, one queued Intent at a time in arrival
 * order. The Intent's action picks the path: one exports the current launcher setup (icon pack, a
 * snapshot of the workspace items, the current theme) to a zip and uploads it with a screenshot;
 * the other uploads a wallpaper with a name and author. Both paths end in a DiyThemeUploader built
 * from the extras.
 */
package app.wd.launcher.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.theme.ThemeManager;

import unnamed.FileShareUtils;
import unnamed.DiyThemeUploader;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;
import unnamed.ThemeExporter;

public class LauncherIntentService extends IntentService {

    public LauncherIntentService() {
        // The string becomes the name of the worker thread that runs onHandleIntent.
        super("LauncherIntentService");
    }

    /**
     * Starts this service to upload new homeWallpaper theme
     */
    public static void startThemeUpload(Context context,
                                        String name,
                                        String packageName,
                                        Uri wallpaper) {
        // An explicit component Intent, so only this service receives it; the packageName argument
        // travels under EXTRA_WALLPAPER_NAME and is read back as the author string.
        Intent intent = new Intent(context, LauncherIntentService.class);
        intent.setAction(ACTION_UPLOAD_THEME);
        intent.putExtra(EXTRA_THEME_NAME, name);
        intent.putExtra(EXTRA_WALLPAPER_NAME, packageName);
        intent.putExtra(EXTRA_WALLPAPER_URI, wallpaper);

        // startService only queues the work; the upload itself runs later on the worker thread,
        // not on the caller's thread.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null Intent is ignored, and so is any action other than the two constants below.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_SHARED_THEME.equals(action)) {
                final String name = intent.getStringExtra(EXTRA_THEME_NAME);
                final Uri screenshot = intent.getParcelableExtra(EXTRA_SCREENSHOT_URI);
                uploadSharedTheme(name, screenshot);
            } else if (ACTION_UPLOAD_THEME.equals(action)) {
                final String name = intent.getStringExtra(EXTRA_THEME_NAME);
                final String icon = intent.getStringExtra(EXTRA_WALLPAPER_NAME);
                final Uri wallpaper = intent.getParcelableExtra(EXTRA_WALLPAPER_URI);
                // The wallpaper Uri may be null; uploadWallpaperTheme handles that case.
                uploadWallpaperTheme(name, icon, wallpaper);
            }
        }
    }

    /**
     * Builds the zip first, then resolves the screenshot file, then uploads both; the author and
     * wallpaper arguments stay null on this path.
     */
    private void uploadSharedTheme(String name, Uri screenshot) {
        final ThemeManager tm = ThemeManager.getIns(LauncherApp.getInstance());

        final ThemeExporter exporter = new ThemeExporter(getApplicationContext(), name);
        exporter.setIconPackName(LauncherPrefs.getCurrentIconRes(getApplicationContext()));
        // Copies the shared workspaceItems list so the export works on a snapshot of it.
        exporter.setFavorites(new ArrayList<ItemInfo>(LauncherModel.workspaceItems));
        exporter.setTheme(tm.getCurrentTheme());
        final String zip = exporter.export();

        final String screenshotPath = FileShareUtils.getPathFromUri(getApplicationContext(), screenshot);

        // The screenshot's upload name comes from the theme name: for "Ocean" it is "Ocean.jpg".
        final DiyThemeUploader uploader = new DiyThemeUploader(name, zip, null, null, name + ".jpg", screenshotPath);
        uploader.upload();
    }

    private void uploadWallpaperTheme(String name, String author, Uri wallpaper) {
        final DiyThemeUploader uploader = new DiyThemeUploader(name, null, author, wallpaper != null ? wallpaper.getPath() : null, null, null);
        uploader.upload();
    }

    /**
     * The handler and the starters must use these exact strings, or onHandleIntent skips the
     * Intent.
     */
    private static final String ACTION_UPLOAD_SHARED_THEME = "app.wd.launcher.service.action.UPLOAD_SHARED_THEME";
    private static final String ACTION_UPLOAD_THEME = "app.wd.launcher.service.action.ACTION_UPLOAD_THEME";

    private static final String EXTRA_THEME_NAME = "app.wd.launcher.service.extra.EXTRA_THEME_NAME";
    private static final String EXTRA_WALLPAPER_NAME = "app.wd.launcher.service.extra.EXTRA_WALLPAPER_NAME";
    private static final String EXTRA_SCREENSHOT_URI = "app.wd.launcher.service.extra.EXTRA_SCREENSHOT_URI";
    private static final String EXTRA_WALLPAPER_URI = "app.wd.launcher.service.extra.EXTRA_WALLPAPER_URI";

}

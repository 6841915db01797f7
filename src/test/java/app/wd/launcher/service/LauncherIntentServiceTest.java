/*
 * Tests the shared-theme upload from start to finish. The test sets a system wallpaper, adds one
 * browser shortcut to the model's desktop list and copies a JPEG in as the screenshot. It then
 * starts the service with the upload action, a theme name and the screenshot URI, and polls the
 * StubServer upload folder until both the zip and the preview image exist. Finally it checks that
 * the zip's favorites entry names the browser component and that the server's theme-info reply
 * points at both uploaded files.
 */
package app.wd.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import app.wd.launcher.datamode.LauncherModel;
import stubs.StubServer;
import unnamed.AppInfo;
import unnamed.DiyThemeInfo;

/** The desktop exported as a theme and uploaded with its screenshot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherIntentServiceTest.PhoneWallpaperManager.class)
public class LauncherIntentServiceTest {

    /** Host part: the phone hands out the wallpaper it has as a drawable (Robolectric's returns none). */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaperManager extends ShadowWallpaperManager {
        /**
         * Wraps the system bitmap already set through the shadow in a BitmapDrawable, and returns
         * null when none was set.
         */
        @Implementation
        protected Drawable getDrawable() {
            Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return wallpaper == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any test, because the upload check reads files from the
        // server's diythemes folder.
        StubServer.start();
    }

    @Test
    public void sharedThemeExportsTheDesktopAndUploadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Host part: the phone has a wallpaper.
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888));
        // A single app with container -100 at column 1; its component is the one the exported
        // favorites must name.
        AppInfo app1 = new AppInfo();
        app1.container = -100;
        app1.cellX = 1;
        app1.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        // Goes straight into the model's static list, so the export can see it without a loaded
        // Launcher activity.
        LauncherModel.workspaceItems.add(app1);
        File screenshot = new File(app.getFilesDir(), "screen.jpg");
        // Any JPEG from the server's theme folder works as the screenshot. Files.copy without
        // REPLACE_EXISTING throws if screen.jpg already exists in the files dir.
        Files.copy(new File(StubServer.dir("diythemes"), "Aurora/wallpaper.jpg").toPath(), screenshot.toPath());

        Intent intent = new Intent(app, LauncherIntentService.class)
                .setAction("app.wd.launcher.service.action.UPLOAD_SHARED_THEME")
                .putExtra("app.wd.launcher.service.extra.EXTRA_THEME_NAME", "MyDesk")
                .putExtra("app.wd.launcher.service.extra.EXTRA_SCREENSHOT_URI", Uri.fromFile(screenshot));
        // startCommand(0, 1) passes flags 0 and start id 1. The upload may finish after this
        // returns, which is why the loop below polls.
        Robolectric.buildService(LauncherIntentService.class, intent).create().startCommand(0, 1);

        File uploaded = new File(StubServer.dir("diythemes"), "uploads/MyDesk.zip");
        // Checks every 5 ms for up to 10 s until both MyDesk.zip and MyDesk.jpg are in the uploads
        // folder. The assert inside fails the test once the deadline has passed.
        for (long end = System.currentTimeMillis() + 10000; !(uploaded.isFile() && new File(uploaded.getParentFile(), "MyDesk.jpg").isFile()); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        try (ZipFile zip = new ZipFile(uploaded)) {
            // The zip keeps the theme under a folder named after the theme. Its favorites name the
            // app by the short flattened component: the package, then "/." and the class suffix.
            String favorites = new String(zip.getInputStream(zip.getEntry("MyDesk/theme_favorites.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(favorites, favorites.contains("com.android.browser/.BrowserActivity"));
        }
        // the server lists it
        java.net.URLConnection info = new java.net.URL("http://m.share-site.example/api/getsharethemeinfo.php?theme=MyDesk&preview=MyDesk.jpg").openConnection();
        // The parsed reply gives the theme's download URL and its preview list, and both must
        // point at the uploaded files.
        DiyThemeInfo theme = DiyThemeInfo.parse(new String(info.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("http://m.share-site.example/diy/uploads/MyDesk.zip", theme.themeUrl);
        assertEquals("http://m.share-site.example/diy/uploads/MyDesk.jpg", theme.previews[0]);
    }
}

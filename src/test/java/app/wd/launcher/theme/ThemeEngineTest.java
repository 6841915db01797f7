package app.wd.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import app.wd.launcher.theme.service.LivewallService;

/**
 * Issue 11: the theme engine (current theme, applying themes through the remote service, icon
 * packs, wallpaper and live wallpaper).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeEngineTest {

    @Test
    public void liveWallpaperDrawsTheWallpaperScaledToTheWindow() {
        LivewallService service = Robolectric.setupService(LivewallService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // Host part: the system would attach a surface to the engine before it becomes visible.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);

        Canvas canvas = ReflectionHelpers.getField(shadowOf(engine.getSurfaceHolder().getSurface()), "canvas");
        assertEquals("Bitmap for resource:app.wd.launcher:drawable/wallpaper scaled to 320 x 470",
                ShadowCanvas.visualize(canvas));
    }
}

package app.wd.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.wd.launcher.screen.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README "Start"), not part of the test run: the stand-in server (stubs/) starts for
 * the online parts, the phone with its apps starts the launcher with the HOME intent, prints what the
 * home screen shows and saves a screenshot to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        stubs.StubServer.start();
        TestPhone.freshInstall(RuntimeEnvironment.getApplication());
        // The first start after the install: the guide screen is started and the first cling shows.
        Launcher.sFirstInstall = true;
        Launcher launcher = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup().get();
        TestPhone.idle();

        Workspace workspace = launcher.getWorkspace();
        System.out.println("Home screen: " + workspace.getPageCount() + " pages, page "
                + (workspace.getCurrentPage() + 1) + " shown");
        for (int page = 0; page < workspace.getPageCount(); page++) {
            System.out.println("  page " + (page + 1) + ": "
                    + LauncherTest.describe(workspace.getLayoutByScreenId(workspace.getScreenIdForPage(page))));
        }
        System.out.println("  dock: " + LauncherTest.describe(launcher.getHotseat().getLayout()));

        View root = launcher.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.rgb(38, 50, 56));
        root.draw(canvas);
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

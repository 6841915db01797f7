/*
 * Robolectric tests of the launcher's first start and of the prompts it raises when it comes up.
 * setUp clears the static singletons and cling flags, because they would otherwise carry over from
 * an earlier test. start() then prepares a fresh install, sets the static first-install flag and
 * runs the Launcher lifecycle through its controller. The cling helpers find the topmost Cling on
 * the drag layer and send it a touch, and fadeOut advances the main looper's clock so the clings'
 * animations finish. Other tests drive GuideActivity, the default-home chooser, the full icon pack
 * dialog and FragmentWrapperActivity, checking started intents, dialogs and stored preferences.
 */
package app.wd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import app.wd.launcher.mvplist.ThemesActivity;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.theme.ThemeManager;
import app.wd.launcher.theme.service.ServiceConnector;
import app.wd.launcher.view.Cling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import unnamed.DefaultHomeGuide;
import unnamed.LauncherPrefs;
import unnamed.ThemeListFragment;

/** The first start after the install (guide, clings) and the prompts: default home, full icon pack. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The application's shadow records each activity started through it; getNextStartedActivity
     * removes and returns the oldest, or null once none remain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and reused by the tests to replay pause and resume, which is how a return to
     * the home screen is simulated.
     */
    private ActivityController<Launcher> controller;

    @Before
    public void setUp() {
        // The app's singletons and the clings' flags outlive a test in Robolectric's sandbox.
        ReflectionHelpers.setStaticField(ThemeManager.class, "sSelf", null);
        ReflectionHelpers.setStaticField(ServiceConnector.class, "sSelf", null);
        ReflectionHelpers.setStaticField(DefaultHomeGuide.class, "Instance", null);
        // The three flags are static fields, so a cling shown in an earlier test would be skipped
        // here unless they are reset.
        Cling.sHasShownThemeCling = false;
        Cling.sHasShownLongPressCling = false;
        Cling.sHasShownLayoutCling = false;
    }

    /**
     * The install state and the static flag are set before setup(), so they are in place while the
     * activity runs through create, start and resume; TestPhone.idle() then lets queued work
     * settle before the launcher is returned.
     */
    private Launcher start(boolean firstInstall) throws Exception {
        TestPhone.freshInstall(app);
        Launcher.sFirstInstall = firstInstall;
        controller = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup();
        TestPhone.idle();
        return controller.get();
    }

    /**
     * Searches from the last child down, so the most recently added Cling is found first; null
     * when none is attached, which the tests use to assert that no cling shows.
     */
    private static Cling cling(Launcher launcher) {
        DragLayer layer = launcher.getDragLayer();
        for (int i = layer.getChildCount() - 1; i >= 0; i--) {
            if (layer.getChildAt(i) instanceof Cling) return (Cling) layer.getChildAt(i);
        }
        return null;
    }

    /** Draws the cling (it finds what it points at while drawing) and presses it at the view's centre. */
    private static void press(Cling cling, View at) {
        cling.draw(new Canvas(Bitmap.createBitmap(cling.getWidth(), cling.getHeight(), Bitmap.Config.ARGB_8888)));
        // getLocationInWindow gives the view's top-left corner in window coordinates, and adding
        // half its width and height aims the event at its centre; only ACTION_DOWN is sent, so the
        // tests finish the gesture with performClick or performLongClick.
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        long now = SystemClock.uptimeMillis();
        cling.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0));
    }

    private static void fadeOut() {
        // Runs all main-looper work due within the next second, including the clings' delayed fade
        // that ends in GONE.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void theFirstStartShowsTheGuideAndTheThreeClingsInTurn() throws Exception {
        Launcher launcher = start(true);
        // On a first install the guide is the first activity started.
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Returning from the guide must start nothing else, the default-home chooser included.
        controller.pause().resume();
        assertNull("no prompt while the guide shows", shadowOf(app).getNextStartedActivity());

        // The theme cling: a tap elsewhere does nothing, a tap on the Themes shortcut opens the store.
        Cling theme = cling(launcher);
        assertEquals("theme_portrait", theme.getDrawIdentifier());
        // The Themes shortcut sits in cell 0,0 of screen 0 of the fresh install's layout.
        View themes = launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(0, 0);
        // A press on the all-apps button is outside the theme cling's target, so the click that
        // follows must start nothing.
        press(theme, launcher.getHotseat().getAllAppsButton());
        theme.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        press(theme, themes);
        theme.performClick();
        assertEquals(ThemesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        fadeOut();
        assertEquals(View.GONE, theme.getVisibility());

        // The long-press cling: a long press on the all-apps button opens the drawer.
        Cling longPress = cling(launcher);
        assertEquals("long_press_portrait", longPress.getDrawIdentifier());
        press(longPress, launcher.getHotseat().getAllAppsButton());
        longPress.performLongClick();
        longPress.performClick();
        assertTrue(launcher.isAppsViewVisible());
        fadeOut();
        assertNull("the next cling waits for the desktop", cling(launcher));

        // The layout cling: a long press zooms the desktop out; BACK zooms it in.
        launcher.onBackPressed();
        Cling layout = cling(launcher);
        assertEquals("layout_long_press_portrait", layout.getDrawIdentifier());
        layout.performLongClick();
        // A scale of 0.7 is the zoomed-out desktop; the BACK press below restores 1.
        assertEquals(0.7f, launcher.getWorkspace().getScaleX(), 0.001f);
        fadeOut();
        assertNull(cling(launcher));
        launcher.onBackPressed();
        assertEquals(1f, launcher.getWorkspace().getScaleX(), 0.001f);

        // Each shows once.
        controller.pause().resume();
        // After another resume and a return to the workspace, no cling appears again, because each
        // one set its static flag.
        launcher.showWorkspace();
        assertNull(cling(launcher));
    }

    @Test
    public void theGuidesStartButtonAppliesTheDefaultThemeAndCloses() throws Exception {
        // GuideActivity's start button applies the default theme, whose id is the package name,
        // replacing the sample theme stored here.
        TestPhone.bindRemoteService(app);
        LauncherPrefs.setCurrentThemeId(app, "layout_sample");

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Lets the guide's posted setup work finish before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_start).performClick();

        assertEquals("app.wd.launcher", LauncherPrefs.getCurrentThemeId(app));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withAnotherHomeAppTheLauncherAsksForTheHomeAppOnceADay() throws Exception {
        // A second home app, registered below with a HOME and DEFAULT filter, so that HOME has two
        // candidates.
        ComponentName other = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, home);
        // Two home apps and no choice yet: the phone resolves HOME to its chooser.
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);

        // Not a first install, so no guide is started and the first started activity is the HOME
        // chooser.
        start(false);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // A null component means the intent names no app, so the system chooser handles it.
        assertNull(chooser.getComponent());
        // Launcher2 was enabled for the chooser only.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, Launcher2.class)));
        // The hint that explains the chooser is shown over it.
        assertTrue(DefaultHomeGuide.getInstance().isShowing());

        // Back on the home screen the hint goes; the same day there is no second prompt.
        controller.pause().resume();
        assertFalse(DefaultHomeGuide.getInstance().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aThemeNamingAMissingFullIconPackOffersItOnce() throws Exception {
        start(false);
        // Theme files live under files/theme/<id>/theme_config.xml; the full_icon_pack string
        // names a package that is not installed here.
        File dir = new File(app.getFilesDir(), "theme/layout_full");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "theme_config.xml"))) {
            out.write("<resources><string name=\"full_icon_pack\">com.example.fullpack</string></resources>".getBytes("UTF-8"));
        }
        LauncherPrefs.setCurrentThemeId(app, "layout_full");
        // The resume makes the launcher load the newly selected theme and notice the missing pack.
        controller.pause().resume();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_positive).performClick();
        // The positive button opens the store page for the named pack, with a URL-encoded referrer
        // parameter.
        assertEquals("market://details?id=com.example.fullpack&referrer=utm_source%3Dapp_folder",
                shadowOf(app).getNextStartedActivity().getData().toString());

        // The same pack is not offered again.
        LauncherPrefs.setForceReloadTheme(app, true);
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFragmentHostShowsTheNamedFragmentWithItsTitle() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", "http://mgr.launcher.example/launcher/theme_cover.php?tag=sea");
        args.putString("picture", "file:///sdcard/sea.jpg");
        // "class" names the fragment to show, "bundle" becomes its arguments and "title" fills the
        // header.
        Intent intent = new Intent(app, FragmentWrapperActivity.class).putExtra("class", ThemeListFragment.class)
                .putExtra("bundle", args).putExtra("title", "Sea");
        FragmentWrapperActivity host = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.lyt_content);
        assertTrue(shown instanceof ThemeListFragment);
        assertEquals("file:///sdcard/sea.jpg", shown.getArguments().getString("picture"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.lyt_title).getVisibility());

        // An empty title on a new intent hides the header; the intent is copied so the original
        // extras stay the same.
        host.onNewIntent(new Intent(intent).putExtra("title", ""));
        assertEquals(View.GONE, host.findViewById(R.id.lyt_title).getVisibility());
    }
}

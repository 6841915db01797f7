package app.wd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.wd.launcher.datamode.LauncherProviderTest;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.screen.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import unnamed.ItemInfo;
import unnamed.LauncherPrefs;

/** Drag and drop on the home screen: moving items, the drop target bar, fling to delete. */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private DragLayer dragLayer;
    private TouchDriver finger;

    private void start() throws Exception {
        TestPhone.freshInstall(context);
        startLauncher();
    }

    private void startLauncher() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup();
        TestPhone.idle();
        launcher = controller.get();
        dragLayer = launcher.getDragLayer();
        finger = new TouchDriver(launcher);
    }

    private View item(CellLayout layout, int x, int y) {
        return layout.getShortcutsAndWidgets().getChildAt(x, y);
    }

    private View target(int id) {
        return launcher.findViewById(id);
    }

    private List<String> favorites() throws Exception {
        return LauncherProviderTest.rows(context, "favorites");
    }

    @Test
    public void anIconMovedToTheEdgeGoesToTheNextPageAndItsDropCellIsSaved() throws Exception {
        start();
        Workspace workspace = launcher.getWorkspace();
        View gallery = item(workspace.getLayoutByScreenId(0), 1, 0);
        finger.longPress(gallery);
        // Held at the right edge, the page turns.
        finger.moveTo(new int[]{dragLayer.getWidth() - 2, dragLayer.getHeight() / 2});
        TouchDriver.idleFor(1200);
        workspace.computeScroll();
        workspace.computeScroll();
        assertEquals(1, workspace.getCurrentPage());
        finger.moveTo(finger.cellCentre(workspace.getLayoutByScreenId(1), 2, 3));
        finger.release();
        assertEquals("Email@0,0 Gallery@2,3", LauncherTest.describe(workspace.getLayoutByScreenId(1)));
        assertFalse(LauncherTest.describe(workspace.getLayoutByScreenId(0)).contains("Gallery"));
        assertTrue(favorites().toString(), favorites().contains("3: -100 1 2 3 Gallery .app.GalleryActivity"));
    }

    @Test
    public void aDropOnTheFullDockPutsTheIconBack() throws Exception {
        start();
        CellLayout page = launcher.getWorkspace().getLayoutByScreenId(0);
        finger.longPress(item(page, 2, 0));
        finger.moveTo(finger.cellCentre(launcher.getHotseat().getLayout(), 2, 0));
        finger.release();
        assertEquals("Themes@0,0 Gallery@1,0 Camera@2,0 Settings@3,0 [Tools]@0,1", LauncherTest.describe(page));
        assertEquals(View.VISIBLE, item(page, 2, 0).getVisibility());
        assertTrue(favorites().contains("4: -100 0 2 0 Camera com.android.camera.CameraLauncher"));
    }

    @Test
    public void anIconDroppedIntoTheDockTakesTheFreeDockCell() throws Exception {
        start();
        CellLayout dock = launcher.getHotseat().getLayout();
        // Contacts leaves the dock for the desktop, then Camera takes its dock cell.
        finger.longPress(item(dock, 1, 0));
        finger.moveTo(finger.cellCentre(launcher.getWorkspace().getLayoutByScreenId(0), 3, 3));
        finger.release();
        finger.longPress(item(launcher.getWorkspace().getLayoutByScreenId(0), 2, 0));
        finger.moveTo(finger.cellCentre(dock, 1, 0));
        finger.release();
        assertEquals("Phone@0,0 Camera@1,0 Apps@2,0 Messaging@3,0 Browser@4,0", LauncherTest.describe(dock));
        assertTrue(favorites().toString(), favorites().contains("4: -101 1 1 0 Camera com.android.camera.CameraLauncher"));
    }

    @Test
    public void theDropTargetBarShowsDuringADragAndHidesTheStatusBar() throws Exception {
        start();
        finger.longPress(item(launcher.getWorkspace().getLayoutByScreenId(0), 1, 0));
        int flags = launcher.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(1f, target(R.id.drag_target_bar).getAlpha(), 0.01);
        // A desktop drag has no app info target.
        assertEquals(View.GONE, ((View) target(R.id.info_target_text).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) target(R.id.delete_target_text).getParent()).getVisibility());
        finger.touchAt(finger.centre(target(R.id.cancel_target_text)));
        finger.release();
        assertEquals(0, launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0f, target(R.id.drag_target_bar).getAlpha(), 0.01);
    }

    @Test
    public void cancelPutsTheIconBack() throws Exception {
        start();
        CellLayout page = launcher.getWorkspace().getLayoutByScreenId(0);
        finger.longPress(item(page, 3, 0));
        finger.touchAt(finger.centre(target(R.id.cancel_target_text)));
        finger.release();
        assertEquals("Themes@0,0 Gallery@1,0 Camera@2,0 Settings@3,0 [Tools]@0,1", LauncherTest.describe(page));
        assertEquals(View.VISIBLE, item(page, 3, 0).getVisibility());
    }

    /** Binds an app widget of the clock app to a new widget id, stored on page 1 at 1,1 (2x1). */
    private int addClockWidget() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.android.deskclock", "com.android.alarmclock.AnalogAppWidgetProvider");
        info.initialLayout = R.layout.page_indicator_marker;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = new AppWidgetHost(context, 1024).allocateAppWidgetId();
        shadowOf(manager).addBoundWidget(id, info);
        ContentValues values = new ContentValues();
        values.put("_id", 100);
        values.put("itemType", 3);
        values.put("container", -100);
        values.put("screen", 1);
        values.put("cellX", 1);
        values.put("cellY", 1);
        values.put("spanX", 2);
        values.put("spanY", 1);
        values.put("appWidgetId", id);
        values.put("appWidgetProvider", info.provider.flattenToString());
        context.getContentResolver().insert(Uri.parse("content://app.wd.launcher.settings/favorites"), values);
        return id;
    }

    @Test
    public void deleteRemovesAFolderAndAnAppWidgetFromScreenAndDatabase() throws Exception {
        TestPhone.freshInstall(context);
        addClockWidget();
        startLauncher();
        Workspace workspace = launcher.getWorkspace();
        View widget = item(workspace.getLayoutByScreenId(1), 2, 1);
        assertNotNull(widget);
        assertTrue(((ItemInfo) widget.getTag()).itemType == 3);

        finger.longPress(item(workspace.getLayoutByScreenId(0), 0, 1));
        finger.touchAt(finger.centre(target(R.id.delete_target_text)));
        finger.release();
        assertEquals("Themes@0,0 Gallery@1,0 Camera@2,0 Settings@3,0", LauncherTest.describe(workspace.getLayoutByScreenId(0)));
        for (String row : favorites()) {
            assertFalse(row, row.contains("Tools") || row.contains("Calculator") || row.contains("Clock"));
        }

        workspace.setCurrentPage(1);
        TouchDriver.idleFor(50);
        finger.longPress(widget);
        finger.touchAt(finger.centre(target(R.id.delete_target_text)));
        finger.release();
        assertNull(widget.getParent());
        assertFalse(favorites().toString(), favorites().toString().contains("100:"));
    }

    @Test
    public void aFastFlingUpwardsDeletesTheIcon() throws Exception {
        start();
        CellLayout page = launcher.getWorkspace().getLayoutByScreenId(0);
        View camera = item(page, 2, 0);
        finger.longPress(camera);
        finger.send(MotionEvent.ACTION_MOVE, finger.touch[0], finger.touch[1], 300);
        // 60 px up every 20 ms: 3000 px/s, still moving when the finger lifts.
        for (int i = 1; i <= 3; i++) {
            finger.send(MotionEvent.ACTION_MOVE, finger.touch[0], finger.touch[1] - 60);
        }
        finger.send(MotionEvent.ACTION_UP, finger.touch[0], finger.touch[1] - 60);
        TouchDriver.idleFor(1000);
        TestPhone.idle();
        assertNull(camera.getParent());
        assertFalse(favorites().toString().contains("Camera"));
    }

    @Test
    public void aDrawerAppOnInfoOpensItsDetails() throws Exception {
        start();
        View music = finger.drawerApp("Music");
        finger.longPress(music);
        assertEquals(View.VISIBLE, ((View) target(R.id.info_target_text).getParent()).getVisibility());
        finger.touchAt(finger.centre(target(R.id.info_target_text)));
        finger.release();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.android.music", started.getDataString());
        assertNotNull(music.getParent());
    }

    /** The launcher with an app the user installed (the phone's others are system apps). */
    private void startWithNotesApp() throws Exception {
        TestPhone.installApp(shadowOf(context.getPackageManager()), "com.example.notes", "com.example.notes.Notes",
                "Notes", null, android.R.drawable.ic_menu_edit);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.notes").applicationInfo.flags &= ~android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        start();
    }

    private View dropDrawerAppOnUninstall(String title) throws Exception {
        View app = finger.drawerApp(title);
        finger.longPress(app);
        finger.touchAt(finger.centre(target(R.id.delete_target_text)));
        finger.release();
        return app;
    }

    @Test
    public void aDrawerAppOnUninstallAsksTheSystemAndLeavesWhenItsPackageIsGone() throws Exception {
        startWithNotesApp();
        View notes = dropDrawerAppOnUninstall("Notes");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("com.example.notes", started.getData().getSchemeSpecificPart());
        assertEquals(View.GONE, notes.getVisibility());
        // Back from the system's uninstaller, which removed the app.
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("com.example.notes", "com.example.notes.Notes"));
        shadowOf(context.getPackageManager()).removePackage("com.example.notes");
        controller.pause().resume();
        assertNull(notes.getParent());
    }

    @Test
    public void aCancelledUninstallPutsTheDrawerAppBack() throws Exception {
        startWithNotesApp();
        View notes = dropDrawerAppOnUninstall("Notes");
        controller.pause().resume();
        assertNotNull(notes.getParent());
        assertEquals(View.VISIBLE, notes.getVisibility());
    }

    @Test
    public void inTheListDrawerALongPressDragsTheAppToUninstallToInfoAndOntoTheDesktop() throws Exception {
        LauncherPrefs.setDrawerLayoutType(context, 0);
        startWithNotesApp();
        dropDrawerAppOnUninstall("Notes");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " com.example.notes", started.getAction() + " " + started.getData().getSchemeSpecificPart());
        finger.longPress(finger.drawerApp("Music"));
        finger.touchAt(finger.centre(target(R.id.info_target_text)));
        finger.release();
        assertEquals("package:com.android.music", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        finger.longPress(finger.drawerApp("Music"));
        finger.touchAt(finger.centre(target(R.id.desk_target_text)));
        TouchDriver.idleFor(600);
        CellLayout page = launcher.getWorkspace().getLayoutByScreenId(0);
        finger.moveTo(finger.cellCentre(page, 2, 2));
        finger.release();
        assertEquals("Music", LauncherTest.label(item(page, 2, 2)));
        assertTrue(favorites().toString(), favorites().toString().contains(": -100 0 2 2 Music .MusicBrowserActivity"));
    }

    @Test
    public void aSystemAppIsNotUninstalledAndComesBack() throws Exception {
        start();
        View music = dropDrawerAppOnUninstall("Music");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.VISIBLE, music.getVisibility());
        assertNotNull(music.getParent());
    }
}

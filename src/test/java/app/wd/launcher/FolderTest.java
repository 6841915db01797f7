/*
 * Robolectric tests of desktop folders, the add menu's app, folder and widget pickers, and the
 * RAM-boost icon. start() builds the launcher on a fresh install, attaches a TouchDriver for drags
 * and presses, and keeps screen 0's CellLayout in page. item() reads that page by cell and
 * favorites() reads the provider's favorites table as strings, so each test checks both the views
 * and the stored rows. Pickers are built as separate activities from the intent the launcher
 * started, and their outcome is passed back through the launcher's shadow with receiveResult,
 * standing in for the start-for-result round trip. The boost tests set memory figures on the
 * ActivityManager shadow and read the icon's ring colour from a drawn bitmap.
 */
package app.wd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.wd.launcher.datamode.LauncherProviderTest;
import app.wd.launcher.dropzone.AddFolderOrAppsActivity;
import app.wd.launcher.folder.FolderAddActivity;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.Folder;
import app.wd.launcher.view.ActionIconTextView;
import app.wd.launcher.view.FolderIcon;
import app.wd.launcher.view.GridFolderIcon;
import app.wd.launcher.view.ImgFolderIcon;
import app.wd.launcher.widgetdiy.WidgetActivity;
import app.wd.launcher.widgetdiy.provider.WidgetProvider1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import unnamed.AddWidgetGuide;
import unnamed.AppWidgetInfo;
import unnamed.FolderInfo;

/** Folders, the add menu's app, folder and widget pickers, and the RAM-boost icon. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private TouchDriver finger;
    private CellLayout page;

    /**
     * Must run before the other helpers, since finger and page stay null until it does.
     */
    private void start() throws Exception {
        TestPhone.freshInstall(context);
        controller = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup();
        TestPhone.idle();
        launcher = controller.get();
        finger = new TouchDriver(launcher);
        page = launcher.getWorkspace().getLayoutByScreenId(0);
    }

    /**
     * x is the column and y the row; the deletion test expects null for an empty cell.
     */
    private View item(int x, int y) {
        return page.getShortcutsAndWidgets().getChildAt(x, y);
    }

    /**
     * Each row is one string, so tests look for whole rows with contains, or search the list's
     * toString for a fragment.
     */
    private List<String> favorites() throws Exception {
        return LauncherProviderTest.rows(context, "favorites");
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Titles of the folder's open panel. */
    private static String panel(Folder folder) {
        // Joins the titles with single spaces and no leading space, for example "Camera Gallery".
        StringBuilder titles = new StringBuilder();
        for (View v : folder.getItemsInReadingOrder()) {
            titles.append(titles.length() > 0 ? " " : "").append(((TextView) v).getText());
        }
        return titles.toString();
    }

    @Test
    public void twoIconsDroppedTogetherMakeASavedFolder() throws Exception {
        start();
        // Dropping Gallery from 1,0 onto Camera at 2,0 makes a folder in Camera's cell and leaves
        // 1,0 empty.
        finger.drag(item(1, 0), finger.cellCentre(page, 2, 0));
        assertEquals("Themes@0,0 [Folder]@2,0 Settings@3,0 [Tools]@0,1", LauncherTest.describe(page));
        FolderInfo folder = (FolderInfo) item(2, 0).getTag();
        assertEquals("Camera Gallery", panel(((FolderIcon) item(2, 0)).getFolder()));
        List<String> rows = favorites();
        // Besides the folder's own row, each member's row gives the folder's id in place of the
        // desktop fields, with -1 cells.
        assertTrue(rows.toString(), rows.contains(folder.id + ": -100 0 2 0 Folder"));
        assertTrue(rows.toString(), rows.contains("3: " + folder.id + " 0 -1 -1 Gallery .app.GalleryActivity"));
        assertTrue(rows.toString(), rows.contains("4: " + folder.id + " 0 -1 -1 Camera com.android.camera.CameraLauncher"));
    }

    @Test
    public void anIconDroppedOnAFolderJoinsIt() throws Exception {
        start();
        // Settings from 3,0 joins the Tools folder at 0,1 and is appended after its three apps.
        finger.drag(item(3, 0), finger.cellCentre(page, 0, 1));
        assertEquals("Themes@0,0 Gallery@1,0 Camera@2,0 [Tools]@0,1", LauncherTest.describe(page));
        assertEquals("Calculator Clock Calendar Settings", panel(((FolderIcon) item(0, 1)).getFolder()));
        // The container field 6 is the Tools folder's id, as its own row in the rename test shows.
        assertTrue(favorites().toString(), favorites().contains("5: 6 0 -1 -1 Settings .Settings"));
    }

    @Test
    public void aTapOpensTheFolderWhereItIsRenamed() throws Exception {
        start();
        FolderIcon tools = (FolderIcon) item(0, 1);
        tools.performClick();
        Folder folder = tools.getFolder();
        assertTrue(folder.isOpen());
        assertEquals("Calculator Clock Calendar", panel(folder));
        EditText name = (EditText) folder.findViewById(R.id.folder_name);
        name.setText("Work");
        // IME_ACTION_DONE commits the name, and idle lets the database write finish before the row
        // is read.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestPhone.idle();
        assertEquals("Work", tools.getFolderName());
        assertTrue(favorites().contains("6: -100 0 0 1 Work"));
        // BACK closes it.
        launcher.onBackPressed();
        assertFalse(folder.isOpen());
    }

    @Test
    public void theAddCellChoosesTheFolderAppsInFolderAddActivity() throws Exception {
        start();
        FolderIcon tools = (FolderIcon) item(0, 1);
        tools.performClick();
        ViewGroup content = (ViewGroup) tools.getFolder().findViewById(R.id.folder_content);
        // The last child of the folder's content is the add cell, which starts FolderAddActivity.
        content.getChildAt(content.getChildCount() - 1).performClick();
        Intent intent = nextStarted();
        assertEquals(FolderAddActivity.class.getName(), intent.getComponent().getClassName());

        Activity add = Robolectric.buildActivity(FolderAddActivity.class, intent).setup().get();
        GridView grid = (GridView) add.findViewById(R.id.grid_apps);
        // populateItems makes the GridView create its child views so they can be clicked.
        shadowOf(grid).populateItems();
        // The folder's three apps come checked and first; Clock leaves, Music joins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView icon = (TextView) grid.getChildAt(i).findViewById(R.id.folder_add_icon);
            String title = String.valueOf(icon.getText());
            // Clock is checked on entry and Music is not, so one click removes Clock and one adds
            // Music.
            if (title.equals("Clock") || title.equals("Music")) {
                icon.performClick();
            }
        }
        add.findViewById(R.id.folder_add_ok).performClick();
        assertTrue(add.isFinishing());
        // The launcher's own request intent is passed back as the result, with no data.
        shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
        TestPhone.idle();
        assertEquals("Calculator Calendar Music", panel(tools.getFolder()));
        String rows = favorites().toString();
        // Music's row now names the Tools folder, id 6, as its container, and no row for Clock
        // remains.
        assertTrue(rows, rows.contains(": 6 -1 -1 -1 Music .MusicBrowserActivity"));
        assertFalse(rows, rows.contains("Clock"));
    }

    @Test
    public void anAppDraggedOutOfTheFolderLandsOnTheDesktop() throws Exception {
        start();
        FolderIcon tools = (FolderIcon) item(0, 1);
        tools.performClick();
        // Index 0 is Calculator, the first app in the panel's reading order.
        View calculator = tools.getFolder().getItemAt(0);
        finger.drag(calculator, finger.cellCentre(page, 2, 2));
        // Dragging an item out closes the folder.
        assertFalse(tools.getFolder().isOpen());
        assertEquals("Clock Calendar", panel(tools.getFolder()));
        assertEquals("Themes@0,0 Gallery@1,0 Camera@2,0 Settings@3,0 [Tools]@0,1 Calculator@2,2", LauncherTest.describe(page));
        assertTrue(favorites().toString(), favorites().contains("7: -100 0 2 2 Calculator .Calculator"));
    }

    /** Long-presses the free space of the page and picks one of the add menu's entries. */
    private Intent addMenu(int which) {
        // The long press lands on free space; asserting true makes the test fail early if the
        // press was not handled.
        assertTrue(page.performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Index 0 opens the app picker, 1 the folder picker and 2 the widget picker, as the tests
        // below use them.
        shadowOf(menu).clickOnItem(which);
        return nextStarted();
    }

    /**
     * Building from the launcher's intent passes its extras, such as ":args_maxnum", to the
     * picker.
     */
    private Activity picker(Intent intent) {
        return Robolectric.buildActivity(AddFolderOrAppsActivity.class, intent).setup().get();
    }

    /**
     * Clicks every grid icon whose title matches one of the given titles; titles with no icon in
     * the grid are ignored.
     */
    private void check(Activity picker, String... titles) {
        GridView grid = (GridView) picker.findViewById(R.id.grid_items);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView icon = (TextView) grid.getChildAt(i).findViewById(R.id.folder_add_icon);
            for (String title : titles) {
                if (title.equals(String.valueOf(icon.getText()))) {
                    icon.performClick();
                }
            }
        }
    }

    @Test
    public void theAppPickerPutsTheChosenAppsAndTheBoostIconOnThePage() throws Exception {
        start();
        Intent intent = addMenu(0);
        assertEquals(AddFolderOrAppsActivity.class.getName(), intent.getComponent().getClassName());
        // 4 x 5 cells, 5 of them taken.
        assertEquals(15, intent.getIntExtra(":args_maxnum", 0));
        Activity picker = picker(intent);
        check(picker, "Music", "Browser", "Boost");
        ((AddFolderOrAppsActivity) picker).onClickOk(null);
        shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
        TestPhone.idle();
        // The new items fill the free cells from 1,1 in the order Browser, Music, Boost, not in
        // the order they were checked.
        assertEquals("Themes@0,0 Gallery@1,0 Camera@2,0 Settings@3,0 [Tools]@0,1 Browser@1,1 Music@2,1 Boost@3,1",
                LauncherTest.describe(page));
        String rows = favorites().toString();
        assertTrue(rows, rows.contains(": -100 0 2 1 Music .MusicBrowserActivity"));
        assertTrue(rows, rows.contains(": -100 0 3 1 Boost"));
    }

    @Test
    public void aPickedWidgetIsSetUpThenPlacedWhileTheHintShowsOverThePicker() throws Exception {
        start();
        Intent pick = addMenu(2);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        assertTrue(AddWidgetGuide.getInstance().isShowing());
        // The system's picker binds the chosen widget, a DIY widget of 2 x 1 cells, to the id given.
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WidgetProvider1.class);
        info.configure = new ComponentName(context, WidgetActivity.class);
        // One pixel wider than a cell forces two columns, while the height fits one row, giving
        // the 2 x 1 widget.
        info.minWidth = page.getCellWidth() + 1;
        info.minHeight = page.getCellHeight();
        info.initialLayout = R.layout.widget_element_host;
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
        // The result data carries the bound id back, as the system picker would.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertFalse(AddWidgetGuide.getInstance().isShowing());

        // Because info.configure is set, the launcher starts that activity with the same widget id
        // before placing the widget.
        Intent configure = nextStarted();
        assertEquals(info.configure, configure.getComponent());
        assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        shadowOf(launcher).receiveResult(configure, Activity.RESULT_OK, null);
        TestPhone.idle();
        // Beside the folder, the nearest free place of 2 x 1 cells to the top left; kept after a restart.
        controller.pause().stop().destroy();
        launcher = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup().get();
        TestPhone.idle();
        page = launcher.getWorkspace().getLayoutByScreenId(0);
        assertEquals(id, ((AppWidgetInfo) item(1, 1).getTag()).appWidgetId);
        // The same view fills both cells, so the widget spans 1,1 and 2,1.
        assertTrue(item(2, 1) == item(1, 1));
    }

    @Test
    public void theAppPickerTakesNoMoreAppsThanThePageHasRoomFor() throws Exception {
        start();
        // Overrides the limit to one so that the second check below exceeds it.
        Intent intent = addMenu(0).putExtra(":args_maxnum", 1);
        Activity picker = picker(intent);
        check(picker, "Music", "Browser");
        // The second pick is refused with the out-of-space toast and the counter stays at 1/1.
        assertEquals(context.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        assertEquals("Chosen: 1/1", ((TextView) picker.findViewById(R.id.selected_num)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFolderPickerMakesANamedFolderOfAtLeastTwoApps() throws Exception {
        start();
        Intent intent = addMenu(1);
        Activity picker = picker(intent);
        check(picker, "Music");
        ((AddFolderOrAppsActivity) picker).onClickOk(null);
        // A single app is refused with the select-more toast and the picker stays open.
        assertEquals(context.getString(R.string.select_more), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        check(picker, "Phone");
        ((EditText) picker.findViewById(R.id.title_name)).setText("Fun");
        // Requires a contrast ratio of at least 3 between the name field's text and its
        // background.
        assertTrue(HiddenAppsTest.contrast((TextView) picker.findViewById(R.id.title_name)) >= 3);
        ((AddFolderOrAppsActivity) picker).onClickOk(null);
        assertTrue(picker.isFinishing());
        shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
        TestPhone.idle();
        FolderIcon fun = (FolderIcon) item(1, 1);
        assertEquals("Fun", fun.getFolderName());
        assertEquals("Music Phone", panel(fun.getFolder()));
        assertTrue(favorites().toString(), favorites().contains(((FolderInfo) fun.getTag()).id + ": -100 0 1 1 Fun"));
    }

    /**
     * Total memory is 1000 and free memory 1000 - 10 * percent; for 85 that leaves 150 free, so
     * 850 of 1000, 85 %, is in use.
     */
    private void setMemoryInUse(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 1000;
        info.availMem = 1000 - percent * 10;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** The colour the desktop shows where the boost icon's ring (radius 16.8 dp) passes left of the icon's centre. */
    private int ringColour(ActionIconTextView boost) {
        // Advances the clock by 50 before drawing, so the icon's pending updates are drawn.
        TouchDriver.idleFor(50);
        Bitmap shot = Bitmap.createBitmap(launcher.getDragLayer().getWidth(), launcher.getDragLayer().getHeight(),
                Bitmap.Config.ARGB_8888);
        launcher.getDragLayer().draw(new Canvas(shot));
        int[] c = finger.centre(boost);
        // x is 16.8 dp left of the icon's centre, which at density 1 rounds to 17 px; y is the
        // icon's top plus its top padding plus half the top drawable's height, the drawable's
        // vertical centre.
        return shot.getPixel(c[0] - Math.round(16.8f * boost.getResources().getDisplayMetrics().density),
                c[1] - boost.getHeight() / 2 + boost.getPaddingTop() + boost.getCompoundDrawables()[1].getBounds().height() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBoostIconShowsTheMemoryInUseAndATapFreesMemory() throws Exception {
        start();
        setMemoryInUse(85);
        Intent intent = addMenu(0);
        Activity picker = picker(intent);
        check(picker, "Boost");
        ((AddFolderOrAppsActivity) picker).onClickOk(null);
        shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
        ActionIconTextView boost = (ActionIconTextView) item(1, 1);
        assertEquals(85, boost.getProgress());
        // red from 80 %, green below 70 %
        assertEquals(Integer.toHexString(0xFFFA8077), Integer.toHexString(ringColour(boost)));

        // A cached background process of the Music package, the one that a tap on the icon should
        // end.
        ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo("com.android.music", 42,
                new String[]{"com.android.music"});
        music.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(music));
        // What the system reports once the app's processes have ended.
        setMemoryInUse(60);
        // The tap ends background processes, and the shadow records the last package ended this
        // way.
        boost.performClick();
        assertEquals("com.android.music", shadowOf(am).getBackgroundPackage());
        // The icon re-reads memory after the tap, so it shows the 60 % set above.
        assertEquals(60, boost.getProgress());
        assertEquals(Integer.toHexString(0xFF18DECA), Integer.toHexString(ringColour(boost)));
    }

    @Test
    public void deletingTheBoostIconTellsHowToAddItAgainOnce() throws Exception {
        start();
        // Runs twice: adding and deleting the icon shows the tip only on the first deletion.
        for (int i = 0; i < 2; i++) {
            Intent intent = addMenu(0);
            Activity picker = picker(intent);
            check(picker, "Boost");
            ((AddFolderOrAppsActivity) picker).onClickOk(null);
            shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null);
            // Clears earlier toasts, so a null latest toast means none was shown in this round.
            ShadowToast.reset();
            // Long-presses the icon, moves onto the delete target and releases there, deleting it.
            finger.longPress(item(1, 1));
            finger.touchAt(finger.centre(launcher.findViewById(R.id.delete_target_text)));
            finger.release();
            assertNull(item(1, 1));
            assertEquals(i == 0 ? context.getString(R.string.ram_boost_add_tip) : null, ShadowToast.getTextOfLatestToast());
        }
        // After both deletions no Boost row is left in the table.
        assertFalse(favorites().toString().contains("Boost"));
    }

    @Test
    public void theFolderIconTakesTheStyleTheThemeNames() throws Exception {
        // The theme manager is a singleton: this app's, not an earlier test's.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.wd.launcher.theme.ThemeManager.class, "sSelf", null);
        start();
        // The default theme gives the grid-style folder icon.
        assertTrue(item(0, 1) instanceof GridFolderIcon);
        // Destroys the first launcher before the second start rebuilds one on the new theme.
        controller.pause().stop().destroy();
        // A theme of the theme folder whose folders show the icon pack's folder picture.
        java.io.File dir = new java.io.File(context.getFilesDir(), "theme/folder_sample");
        dir.mkdirs();
        java.io.FileWriter config = new java.io.FileWriter(new java.io.File(dir, "theme_config.xml"));
        // folder_style image selects the icon pack's folder picture.
        config.write("<resources><string name=\"folder_style\">image</string></resources>");
        config.close();
        unnamed.LauncherPrefs.setCurrentThemeId(context, "folder_sample");
        // Reset again so that the next start creates a new manager, which reads the newly selected
        // theme.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.wd.launcher.theme.ThemeManager.class, "sSelf", null);
        start();
        assertTrue(item(0, 1) instanceof ImgFolderIcon);
    }
}

package app.wd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import app.wd.launcher.datamode.LauncherProviderTest;
import app.wd.launcher.drawer.AllAppsIndexBar;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.DrawerWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.AppDrawerAdapter;
import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;

/** The app drawer (pages and list), its menu, the app search, the dock toggle and the settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<Launcher> controller;

    private Launcher start() throws Exception {
        TestPhone.freshInstall(context);
        controller = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup();
        TestPhone.idle();
        return controller.get();
    }

    private static void click(Launcher launcher, int id) {
        launcher.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openDrawer(Launcher launcher) {
        launcher.getHotseat().getAllAppsButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Labels of the drawer pages' apps, page by page (the page of the most used apps left out). */
    static String drawerPages(Launcher launcher) {
        DrawerWorkspace pages = (DrawerWorkspace) launcher.findViewById(R.id.drawer_workspace);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pages.getPageCount(); i++) {
            if (pages.getScreenIdForPage(i) != -301L) {
                out.add(LauncherTest.describe((CellLayout) pages.getPageAt(i)));
            }
        }
        return String.join(" | ", out);
    }

    private static ListView list(Launcher launcher) {
        return (ListView) launcher.findViewById(R.id.drawer_apps_list);
    }

    /** The search runs its filter on a thread of its own: waits for the grid to show `expected` apps. */
    private static List<String> searchFor(Launcher launcher, String text, int expected) throws Exception {
        ((EditText) launcher.findViewById(R.id.search_edit)).setText(text);
        GridView grid = (GridView) launcher.findViewById(R.id.search_result_grid);
        for (int i = 0; i < 200 && grid.getAdapter().getCount() != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((AppInfo) grid.getAdapter().getItem(i)).title));
        }
        return titles;
    }

    @Test
    public void theAllAppsButtonOpensTheDrawerPagesAndBackClosesIt() throws Exception {
        Launcher launcher = start();
        openDrawer(launcher);
        assertTrue(launcher.isAppsViewVisible());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.all_apps_page_lyt).getVisibility());
        String pages = drawerPages(launcher);
        for (Object[] app : TestPhone.APPS) {
            assertTrue(pages, pages.contains((String) app[2]));
        }
        GridView mostUsed = (GridView) launcher.findViewById(R.id.recent_apps_grid);
        assertTrue(mostUsed.getAdapter().getCount() > 0);

        launcher.onBackPressed();
        assertFalse(launcher.isAppsViewVisible());
    }

    @Test
    public void theLoadingDialogShowsUntilTheAppsAreLoaded() throws Exception {
        TestPhone.freshInstall(context);
        // The model's worker is busy a while.
        final CountDownLatch busy = new CountDownLatch(1);
        LauncherApp.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            }
        });
        Launcher launcher = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup().get();
        openDrawer(launcher);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        busy.countDown();
        TestPhone.idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void theMenuSwitchesToTheListWhoseIndexBarJumpsToALetter() throws Exception {
        Launcher launcher = start();
        openDrawer(launcher);
        click(launcher, R.id.menu_button);
        click(launcher, R.id.menu_change_layout_lyt);
        assertEquals(0, LauncherPrefs.getDrawerLayoutType(launcher));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.drawer_apps).getVisibility());
        AppDrawerAdapter adapter = (AppDrawerAdapter) list(launcher).getAdapter();
        assertEquals(Arrays.asList("\"", "B", "C", "D", "E", "G", "M", "P", "S", "T"), Arrays.asList(adapter.getSections()));

        AllAppsIndexBar bar = (AllAppsIndexBar) launcher.findViewById(R.id.drawer_index_bar);
        float y = bar.getHeight() * 6.5f / 10;
        bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(adapter.getPositionForSection(6), list(launcher).getSelectedItemPosition());

        // A tap on an app in the list opens it.
        View row = adapter.getView(adapter.getPositionForSection(6), null, list(launcher));
        row.findViewById(R.id.app0_tv).performClick();
        assertEquals(new ComponentName("com.android.messaging", "com.android.messaging.ui.conversationlist.ConversationListActivity"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void theMenuSortsThePagesByTitle() throws Exception {
        Launcher launcher = start();
        openDrawer(launcher);
        click(launcher, R.id.menu_button);
        click(launcher, R.id.menu_sort_apps);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        String pages = drawerPages(launcher);
        assertTrue(pages, pages.startsWith("Browser@0,0 Calculator@1,0 Calendar@2,0 Camera@3,0 Clock@0,1"));
        // The page of the most used apps stays first.
        DrawerWorkspace drawer = (DrawerWorkspace) launcher.findViewById(R.id.drawer_workspace);
        assertEquals(-301L, drawer.getScreenIdForPage(0));
    }

    @Test
    public void searchFindsAnAppByPartOfItsTitleAndOpensIt() throws Exception {
        Launcher launcher = start();
        openDrawer(launcher);
        click(launcher, R.id.search_img);
        assertFalse(launcher.isAppsViewVisible());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.app_search).getVisibility());
        assertEquals(Arrays.asList("Camera"), searchFor(launcher, "came", 1));
        GridView grid = (GridView) launcher.findViewById(R.id.search_result_grid);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.application_icon).performClick();
        assertEquals(new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertEquals(View.GONE, launcher.findViewById(R.id.app_search).getVisibility());

        // The search widgets' intent opens the search too.
        controller.pause().newIntent(new Intent(launcher, Launcher.class).setAction("action_open_search")).resume();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.app_search).getVisibility());
    }

    @Test
    public void searchMatchesThePinyinOfChineseTitlesOrdersByMatchPositionAndAnEmptyTextShowsAll() throws Exception {
        TestPhone.installApp(shadowOf(context.getPackageManager()), "com.example.chat", "com.example.chat.Main",
                "微信", null, android.R.drawable.sym_action_chat);
        Launcher launcher = start();
        launcher.hideAppsForSearch();
        assertEquals(Arrays.asList("微信"), searchFor(launcher, "weixin", 1));
        assertEquals(Arrays.asList("Camera", "Gallery", "Browser"), searchFor(launcher, "er", 3));
        // the phone's apps, the new one and the launcher's own three entries (DIY theme, Templates, Theme from my photo)
        int all = TestPhone.APPS.length + 4;
        assertEquals(all, searchFor(launcher, "", all).size());
        // An app installed while the search is open is found.
        TestPhone.installApp(shadowOf(context.getPackageManager()), "com.example.notes", "com.example.notes.Notes",
                "Notes", null, android.R.drawable.ic_menu_edit);
        AppRegistry.getInstance().getModel().onReceive(context,
                new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.notes")));
        TestPhone.idle();
        assertEquals(Arrays.asList("Notes"), searchFor(launcher, "notes", 1));
        // Capitals and spaces around the text order the same way.
        assertEquals(Arrays.asList("Camera", "Gallery", "Browser"), searchFor(launcher, " ER ", 3));
    }

    @Test
    public void aLongPressOnTheAllAppsButtonTogglesTheDockApps() throws Exception {
        Launcher launcher = start();
        View phone = launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(0, 0);
        launcher.getHotseat().getAllAppsButton().performLongClick();
        assertEquals(View.GONE, phone.getVisibility());
        assertEquals(View.VISIBLE, launcher.getHotseat().getAllAppsButton().getVisibility());
        assertEquals(1, LauncherPrefs.getShowDockApp(launcher));

        // The next start keeps them hidden; another long press shows them.
        controller.pause().stop().destroy();
        launcher = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup().get();
        TestPhone.idle();
        phone = launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(0, 0);
        assertEquals(View.GONE, phone.getVisibility());
        launcher.getHotseat().getAllAppsButton().performLongClick();
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(0, LauncherPrefs.getShowDockApp(launcher));
    }

    @Test
    public void aSettingChangedInTheSettingsChangesTheDrawer() throws Exception {
        LauncherPrefs.setDrawerLayoutType(context, 0);
        Launcher launcher = start();
        openDrawer(launcher);
        AppDrawerAdapter adapter = (AppDrawerAdapter) list(launcher).getAdapter();
        assertEquals("\"", adapter.getSections()[0]);

        click(launcher, R.id.menu_button);
        click(launcher, R.id.settngs_item);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(context, SettingsActivity.class), intent.getComponent());
        controller.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ((CheckBoxPreference) settings.get().findPreference("hide_recent_section")).setChecked(true);
        settings.pause().stop().destroy();
        controller.resume();

        assertEquals("B", adapter.getSections()[0]);
    }

    @Test
    public void anAppHeldOverTheDeskTargetLandsOnTheDesktopAndStaysInTheDrawer() throws Exception {
        Launcher launcher = start();
        TouchDriver finger = new TouchDriver(launcher);
        List<String> drawers = LauncherProviderTest.rows(context, "drawers");
        View music = finger.drawerApp("Music");
        finger.longPress(music);
        View desk = launcher.findViewById(R.id.desk_target_text);
        assertTrue(desk.isShown());
        finger.touchAt(finger.centre(desk));
        TouchDriver.idleFor(600);
        assertFalse(launcher.isAppsViewVisible());

        CellLayout page = launcher.getWorkspace().getLayoutByScreenId(0);
        finger.moveTo(finger.cellCentre(page, 2, 2));
        finger.release();
        assertEquals("Music", String.valueOf(((ItemInfo) page.getShortcutsAndWidgets().getChildAt(2, 2).getTag()).title));
        String favorites = LauncherProviderTest.rows(context, "favorites").toString();
        assertTrue(favorites, favorites.contains(": -100 0 2 2 Music .MusicBrowserActivity"));
        assertEquals(drawers, LauncherProviderTest.rows(context, "drawers"));
        assertNotNull(music.getParent());
    }

    @Test
    public void anAppDraggedWithinTheDrawerMovesThereAndNotToTheDesktop() throws Exception {
        Launcher launcher = start();
        TouchDriver finger = new TouchDriver(launcher);
        List<String> favorites = LauncherProviderTest.rows(context, "favorites");
        View music = finger.drawerApp("Music");
        CellLayout page = (CellLayout) music.getParent().getParent();
        int[] cell = new int[2];
        assertTrue(page.findNearestVacantCell(page.getCountX() / 2, page.getCountY() / 2, 1, 1, cell));
        finger.drag(music, finger.cellCentre(page, cell[0], cell[1]));

        assertEquals(music, page.getShortcutsAndWidgets().getChildAt(cell[0], cell[1]));
        String drawers = LauncherProviderTest.rows(context, "drawers").toString();
        assertTrue(drawers, drawers.contains(": -102 " + ((ItemInfo) music.getTag()).screenId + " " + cell[0] + " " + cell[1] + " Music"));
        assertEquals(favorites, LauncherProviderTest.rows(context, "favorites"));
    }
}

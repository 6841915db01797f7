/*
 * Robolectric tests of the home screen on a freshly installed phone: the pages, cells and dock the
 * HOME intent shows, how items stored in the same cell are spread out, what a tap opens and
 * records in the favorites table, and how dock cells are filled when apps are missing. Layouts are
 * compared as strings built by describe, which HiddenAppsTest and HomeScreenStart use too, along
 * with home. Rows are checked through the launcher's content provider to show that changes are
 * saved.
 */
package app.wd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.Workspace;
import app.wd.launcher.view.FolderIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppRegistry;
import unnamed.ItemInfo;

/** The home screen: what the HOME intent shows, and a tap that opens an app. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept by start so a test can drive the launcher's lifecycle later, as the HOME-again test
     * does.
     */
    private ActivityController<Launcher> controller;

    static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /**
     * Each package named in skip is passed to TestPhone.freshInstall, and the tests that use it
     * expect the launcher to start without those apps.
     */
    private Launcher start(String... skip) throws Exception {
        TestPhone.freshInstall(context, skip);
        controller = Robolectric.buildActivity(Launcher.class, home()).setup();
        TestPhone.idle();
        return controller.get();
    }

    /** "label@x,y" of each item of the page, in reading order. */
    static String describe(CellLayout layout) {
        List<String> items = new ArrayList<>();
        for (int y = 0; y < layout.getCountY(); y++) {
            for (int x = 0; x < layout.getCountX(); x++) {
                View v = layout.getShortcutsAndWidgets().getChildAt(x, y);
                if (v != null && !items.contains(label(v) + "@" + x + "," + y)) {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                    if (lp.cellX == x && lp.cellY == y) items.add(label(v) + "@" + x + "," + y);
                }
            }
        }
        return String.join(" ", items);
    }

    static String label(View v) {
        // Folders appear as their title in brackets. Any other view must be a TextView, or the
        // cast fails.
        if (v instanceof FolderIcon) return "[" + ((ItemInfo) v.getTag()).title + "]";
        return String.valueOf(((TextView) v).getText());
    }

    @Test
    public void homeShowsTheDefaultDesktopAndDock() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        // The default layout fills two desktop pages, and the page indicator must show one marker
        // for each.
        assertEquals(2, workspace.getPageCount());
        assertEquals("Themes@0,0 Gallery@1,0 Camera@2,0 Settings@3,0 [Tools]@0,1", describe(workspace.getLayoutByScreenId(0)));
        assertEquals("Email@0,0", describe(workspace.getLayoutByScreenId(1)));
        assertEquals("Phone@0,0 Contacts@1,0 Apps@2,0 Messaging@3,0 Browser@4,0", describe(launcher.getHotseat().getLayout()));
        TextView camera = (TextView) workspace.getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(2, 0);
        // Index 1 of the compound drawables is the top one, where an app's icon is drawn above its
        // label.
        assertNotNull(camera.getCompoundDrawables()[1]);
        assertEquals(2, launcher.getPageIndicator().getMarkersCount());
    }

    @Test
    public void itemsSharingACellAreSpreadToFreeCellsAndSaved() throws Exception {
        // StockLauncherProvider.install is called before start so the launcher loads its rows, in
        // which several items share a cell.
        app.wd.launcher.datamode.StockLauncherProvider.install(context);
        Launcher launcher = start();
        assertEquals("Music@0,0 Gallery@1,0 Camera@2,0 Settings@3,0 [Tools]@0,1 [Fun]@1,1 Themes@2,1",
                describe(launcher.getWorkspace().getLayoutByScreenId(0)));
        // The idle lets the spread-out cells be written before the favorites rows are read.
        TestPhone.idle();
        assertTrue(app.wd.launcher.datamode.LauncherProviderTest.rows(context, "favorites")
                .contains("6: -100 0 2 1 Themes .mvplist.ThemesActivity"));
    }

    @Test
    public void aTapOpensTheAppAndCountsTheLaunch() throws Exception {
        Launcher launcher = start();
        // Gallery is the item at cell 1,0 of the first page in the default layout.
        View gallery = launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(1, 0);
        gallery.performClick();
        // The tap must start Gallery's own component.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"), started.getComponent());
        TestPhone.idle();
        // The same tap must add one to calledNums and set lastCalledTime; the idle before the
        // query lets that write finish.
        Cursor c = context.getContentResolver().query(Uri.parse("content://app.wd.launcher.settings/favorites"),
                new String[]{"calledNums", "lastCalledTime"}, "title = 'Gallery'", null, null);
        c.moveToNext();
        assertEquals(1, c.getInt(0));
        assertTrue(c.getLong(1) > 0);
        c.close();
    }

    @Test
    public void homeOnAnotherPageGoesBackToTheFirst() throws Exception {
        Launcher launcher = start();
        // Moves to the second page with setCurrentPage, the state a new HOME intent should undo.
        launcher.getWorkspace().setCurrentPage(1);
        // The phone pauses the activity around a new intent.
        controller.pause().newIntent(home()).resume();
        assertEquals(0, launcher.getWorkspace().getCurrentPage());
    }

    @Test
    public void dockCellsWithoutAnAppOfTheirKindTakeTheFallbacksAndThenThePlaceholder() throws Exception {
        // Camera and settings are gone too: the phone cell takes the email fallback, and none is left for contacts.
        Launcher launcher = start("com.android.dialer", "com.android.contacts", "com.android.camera2", "com.android.settings");
        assertEquals("Email@0,0 Choose an app@1,0 Apps@2,0 Messaging@3,0 Browser@4,0", describe(launcher.getHotseat().getLayout()));
    }

    @Test
    public void aDockPlaceholderLetsTheUserPickAnAppOfItsKind() throws Exception {
        // Without messaging, camera, settings and email at start, the messaging cell of the dock
        // starts as the placeholder.
        Launcher launcher = start("com.android.messaging", "com.android.camera2", "com.android.settings", "com.android.email");
        // The user installs a messaging app later.
        TestPhone.installApp(shadowOf(context.getPackageManager()), "com.android.messaging",
                "com.android.messaging.ui.conversationlist.ConversationListActivity", "Messaging",
                "android.intent.category.APP_MESSAGING", android.R.drawable.sym_action_chat);
        // The new app is announced by calling the model's receiver directly with PACKAGE_ADDED for
        // that package.
        AppRegistry.getInstance().getModel().onReceive(context,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.messaging")));
        TestPhone.idle();

        // Dock cell 3 holds the placeholder; tapping it opens ReplaceAppActivity.
        launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(3, 0).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(context, ReplaceAppActivity.class), pick.getComponent());
        ReplaceAppActivity chooser = Robolectric.buildActivity(ReplaceAppActivity.class, pick).setup().get();
        GridView grid = (GridView) chooser.findViewById(android.R.id.list);
        // populateItems makes the grid create its children, so getChildAt(0) gives the first
        // choice to click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(chooser.isFinishing());
        TestPhone.idle();
        // Choosing the app fills the placeholder cell and leaves the other dock cells as they
        // were.
        assertEquals("Phone@0,0 Contacts@1,0 Apps@2,0 Messaging@3,0 Browser@4,0", describe(launcher.getHotseat().getLayout()));
        // The choice must also be saved: the dock row at cellX 3, container -101, must now launch
        // the messaging package.
        Cursor c = context.getContentResolver().query(Uri.parse("content://app.wd.launcher.settings/favorites"),
                new String[]{"intent"}, "container = -101 AND cellX = 3", null, null);
        c.moveToNext();
        assertEquals("com.android.messaging", Intent.parseUri(c.getString(0), 0).getComponent().getPackageName());
        c.close();
    }
}

/*
 * Checks LauncherModel against a launcher database freshly built from the test phone's apps.
 * Before each test, freshInstall rebuilds the database, the model's loader runs with callbacks
 * that collect every bound item into bound, and TestPhone.idle lets the worker and main threads
 * finish. Tests then change items through the model's static methods (persistItems, updateItem,
 * deleteItem, onReceive), idle again, and read the tables back through the provider with
 * LauncherProviderTest.rows or a direct query. A table is only read after an idle, so the queued
 * work has finished by then.
 */
package app.wd.launcher.datamode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.wd.launcher.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.FolderInfo;
import unnamed.ItemInfo;

/** LauncherModel: the rows as items, and their changes written back. */
@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LauncherModel model;
    /**
     * Every item the loader bound, in bind order; find searches it, so a title bound twice
     * resolves to its first item.
     */
    private final List<ItemInfo> bound = new ArrayList<>();
    private LauncherModel.Callbacks callbacks;

    @Before
    public void load() throws Exception {
        TestPhone.freshInstall(context);
        model = AppRegistry.getInstance().getModel();
        // A field: the model holds its callbacks weakly.
        callbacks = new LauncherModel.Callbacks() {
            public void bindItems(ArrayList<ItemInfo> items) {
                bound.addAll(items);
            }

            public void bindAllApps() {
            }
        };
        // The loader hands its items to bindItems; the idle that follows fills bound before any
        // test body runs.
        model.startLoader(callbacks, true);
        TestPhone.idle();
    }

    /**
     * A linear search by title over bound that returns the first match or null, so a caller that
     * reads fields of the result fails on a title that was never bound.
     */
    private ItemInfo find(String title) {
        for (ItemInfo item : bound) {
            if (title.equals(String.valueOf(item.title))) return item;
        }
        return null;
    }

    @Test
    public void loadsTheRowsIntoItemsAndWritesAMoveBack() throws Exception {
        AppInfo gallery = (AppInfo) find("Gallery");
        // Gallery is favorites row 3, "-100 0 1 0" in LauncherProviderTest, so container -100,
        // screen 0, cell (1, 0).
        assertEquals(Arrays.asList(-100L, 0L, 1, 0), Arrays.asList(gallery.container, gallery.screenId, gallery.cellX, gallery.cellY));
        assertEquals(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"), gallery.componentName);
        assertNotNull(gallery.iconBitmap);
        FolderInfo tools = (FolderInfo) find("Tools");
        assertEquals("[Calculator, Clock, Calendar]", titles(tools.contents));
        // Phone is favorites row 11, whose container -101 is the dock's in the expected rows.
        assertEquals(-101L, find("Phone").container);
        // 15 = the 12 installed apps plus the launcher's own 3 (DIY theme, Templates, Theme from
        // my photo).
        assertEquals(15, model.allApps.allApps.size());

        gallery.screenId = 1;
        gallery.cellX = 2;
        gallery.cellY = 3;
        // persistItems writes the new position and updateItem writes launchCount; both land on
        // Gallery's row 3.
        LauncherModel.persistItems(context, new ArrayList<>(Arrays.asList(gallery)));
        gallery.launchCount = 5;
        LauncherModel.updateItem(context, gallery, "test");
        TestPhone.idle();
        // Row 3 now reads screen 1, cell (2, 3) where it read screen 0, cell (1, 0).
        assertTrue(LauncherProviderTest.rows(context, "favorites").contains("3: -100 1 2 3 Gallery .app.GalleryActivity"));
        // launchCount is stored in the calledNums column, read from row 3 by its own uri.
        android.database.Cursor c = context.getContentResolver().query(Uri.parse("content://app.wd.launcher.settings/favorites/3"),
                new String[]{"calledNums"}, null, null, null);
        c.moveToNext();
        assertEquals(5, c.getInt(0));
        c.close();
    }

    private static String titles(List<AppInfo> apps) {
        List<String> t = new ArrayList<>();
        for (AppInfo a : apps) t.add(String.valueOf(a.title));
        return t.toString();
    }

    @Test
    public void aDrawerAppIsWrittenToTheDrawersTable() throws Exception {
        AppInfo music = null;
        for (AppInfo app : model.allApps.allApps) {
            if ("Music".equals(String.valueOf(app.title))) music = app;
        }
        // hidden is stored as isHide = 1 on Music's row in the drawers table, found by the item's
        // id.
        music.hidden = true;
        LauncherModel.persistItems(context, new ArrayList<>(Arrays.asList(music)));
        TestPhone.idle();
        android.database.Cursor c = context.getContentResolver().query(Uri.parse("content://app.wd.launcher.settings/drawers/" + music.id),
                new String[]{"isHide", "title"}, null, null, null);
        c.moveToNext();
        assertEquals("Music", c.getString(1));
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void deletingAFolderDeletesItsApps() throws Exception {
        // Tools is favorites row 6, and rows 7, 8 and 9 (Calculator, Clock, Calendar) have
        // container 6, so all four rows must go.
        LauncherModel.deleteItem(context, find("Tools"));
        TestPhone.idle();
        for (String row : LauncherProviderTest.rows(context, "favorites")) {
            assertTrue(row, !row.contains("Tools") && !row.startsWith("7:") && !row.startsWith("8:") && !row.startsWith("9:"));
        }
        assertNull(LauncherModel.workspaceItems.contains(find("Tools")) ? "still listed" : null);
    }

    @Test
    public void theNextVacantDrawerCellSkipsTakenCellsButNotHiddenAppsAndGoesOnToTheNextPage() {
        // 15 apps fill screen 0 up to (2, 3); hiding Phone at (3, 2) frees its cell.
        int[] xy = {0, 0};
        // With four cells to a row, the 15 apps take (0, 0) through (2, 3), so the first vacant
        // cell on page 0 is (3, 3).
        assertEquals(0, LauncherModel.findNextVacantCell(0, xy));
        assertEquals("[3, 3]", Arrays.toString(xy));
        // Phone sits at (3, 2) in the drawer; once it is hidden its cell counts as vacant and
        // comes before (3, 3).
        for (ItemInfo item : LauncherModel.extraItems) {
            if ("Phone".equals(String.valueOf(item.title))) item.hidden = true;
        }
        xy = new int[]{0, 0};
        LauncherModel.findNextVacantCell(0, xy);
        assertEquals("[3, 2]", Arrays.toString(xy));
        xy = new int[]{3, 4};
        // The first extra item is moved to (3, 4) and the search starts there; the assertions show
        // that page 0 has no vacant cell from that point on, so the search goes on to page 1 at
        // (0, 0).
        LauncherModel.extraItems.get(0).cellX = 3;
        LauncherModel.extraItems.get(0).cellY = 4;
        assertEquals(1, LauncherModel.findNextVacantCell(0, xy));
        assertEquals("[0, 0]", Arrays.toString(xy));
    }

    @Test
    public void filterItemsOffersFolderAppsWithTheirFolder() {
        final List<String> seen = new ArrayList<>();
        // The filter returns false for every item, so it sees them all; seen records each as
        // "folder/title:package", leaving out the parts that are null.
        LauncherModel.filterItems(bound, new LauncherModel.ItemFilter() {
            public boolean accept(ItemInfo parent, ItemInfo item, ComponentName cn) {
                seen.add((parent == null ? "" : parent.title + "/") + item.title + (cn == null ? "" : ":" + cn.getPackageName()));
                return false;
            }
        });
        // A folder's app is offered with the folder as parent: Clock comes with Tools.
        assertTrue(seen.toString(), seen.contains("Tools/Clock:com.android.deskclock"));
        assertTrue(seen.toString(), seen.contains("Gallery:com.android.gallery3d"));
        assertTrue(seen.toString(), seen.contains("Messaging:com.android.messaging"));
    }

    @Test
    public void anInstalledAppGetsADrawerCellAndARemovedOneLeavesTheDesktop() throws Exception {
        TestPhone.installApp(org.robolectric.Shadows.shadowOf(context.getPackageManager()), "com.example.notes",
                "com.example.notes.Notes", "Notes", null, android.R.drawable.ic_menu_edit);
        // The broadcast goes straight to the model, as the system would deliver it for a new
        // package.
        model.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        TestPhone.idle();
        // A second idle runs any work the first pass posts back to the worker thread before the
        // drawers table is read.
        TestPhone.idle();
        // Notes gets id 16 and cell (3, 3) on page 0, the first vacant drawer cell after the 15
        // apps.
        assertTrue(LauncherProviderTest.rows(context, "drawers").contains("16: -102 0 3 3 Notes .Notes"));

        // The package is removed before the broadcast, so the model sees it gone from the package
        // manager.
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).removePackage("com.android.gallery3d");
        model.onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.gallery3d")));
        TestPhone.idle();
        TestPhone.idle();
        for (String row : LauncherProviderTest.rows(context, "favorites")) {
            assertTrue(row, !row.contains("Gallery"));
        }
        // Fails only if Gallery is still bound and still in workspaceItems.
        assertSame(null, find("Gallery") != null && LauncherModel.workspaceItems.contains(find("Gallery")) ? "listed" : null);
    }
}

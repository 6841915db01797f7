/*
 * Checks the tables LauncherProvider writes on a first start: favorites from the default
 * workspace, with its dock fallbacks and imports, and drawers from the installed apps. Each test
 * calls freshInstall, sometimes leaving packages out, and compares the tables as rendered by rows,
 * one string per row. LauncherModelTest uses the same rows helper to read its writes back.
 */
package app.wd.launcher.datamode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.wd.launcher.ReplaceAppActivity;
import app.wd.launcher.TestPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher database on the first start: favorites from default_workspace.xml, drawers from the installed apps. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** "container screen x y title component" per row of the table, in _id order. */
    public static List<String> rows(Context context, String table) throws Exception {
        List<String> rows = new ArrayList<>();
        // Rows are sorted by _id, so the expected lists depend on insertion order as well as
        // content.
        Cursor c = context.getContentResolver().query(
                android.net.Uri.parse("content://app.wd.launcher.settings/" + table), null, null, null, "_id");
        while (c.moveToNext()) {
            String uri = c.getString(c.getColumnIndex("intent"));
            // A row without an intent, such as a folder, ends at its title; a row with a null
            // title shows "null".
            ComponentName cn = uri == null ? null : Intent.parseUri(uri, 0).getComponent();
            // getShortClassName drops the package prefix only when the class lies inside the
            // package: Gallery's becomes ".app.GalleryActivity", while Camera's class in
            // com.android.camera2 keeps its full name, com.android.camera.CameraLauncher.
            rows.add(c.getLong(c.getColumnIndex("_id")) + ": " + c.getLong(c.getColumnIndex("container")) + " "
                    + c.getInt(c.getColumnIndex("screen")) + " " + c.getInt(c.getColumnIndex("cellX")) + " "
                    + c.getInt(c.getColumnIndex("cellY")) + " " + c.getString(c.getColumnIndex("title"))
                    + (cn == null ? "" : " " + cn.getShortClassName()));
        }
        c.close();
        return rows;
    }

    @Test
    public void firstStartWritesTheDefaultWorkspaceAndTheDrawer() throws Exception {
        TestPhone.freshInstall(context);
        // Desktop rows have container -100 and dock rows -101; the three apps with container 6 sit
        // inside the Tools folder, row 6.
        assertEquals(Arrays.asList(
                "2: -100 0 0 0 Themes .mvplist.ThemesActivity",
                "3: -100 0 1 0 Gallery .app.GalleryActivity",
                "4: -100 0 2 0 Camera com.android.camera.CameraLauncher",
                "5: -100 0 3 0 Settings .Settings",
                "6: -100 0 0 1 Tools",
                "7: 6 0 0 0 Calculator .Calculator",
                "8: 6 0 0 0 Clock .DeskClock",
                "9: 6 0 0 0 Calendar .AllInOneActivity",
                "10: -100 1 0 0 Email .activity.Welcome",
                "11: -101 0 0 0 Phone .DialtactsActivity",
                "12: -101 1 1 0 Contacts .activities.PeopleActivity",
                "13: -101 3 3 0 Messaging .ui.conversationlist.ConversationListActivity",
                "14: -101 4 4 0 Browser .BrowserActivity"), rows(context, "favorites"));
        // Every launchable app, by label, four to a row (the launcher's own DIY theme, Templates and Theme from my photo too).
        assertEquals(Arrays.asList(
                "1: -102 0 0 0 Browser .BrowserActivity", "2: -102 0 1 0 Calculator .Calculator",
                "3: -102 0 2 0 Calendar .AllInOneActivity", "4: -102 0 3 0 Camera com.android.camera.CameraLauncher",
                "5: -102 0 0 1 Clock .DeskClock", "6: -102 0 1 1 Contacts .activities.PeopleActivity",
                "7: -102 0 2 1 DIY theme .widgetdiy.DiyActivity", "8: -102 0 3 1 Email .activity.Welcome",
                "9: -102 0 0 2 Gallery .app.GalleryActivity", "10: -102 0 1 2 Messaging .ui.conversationlist.ConversationListActivity",
                "11: -102 0 2 2 Music .MusicBrowserActivity", "12: -102 0 3 2 Phone .DialtactsActivity",
                "13: -102 0 0 3 Settings .Settings", "14: -102 0 1 3 Templates .widgetdiy.SelectTemplateActivity",
                "15: -102 0 2 3 Theme from my photo .widgetdiy.PictureActivity"),
                rows(context, "drawers"));
    }

    @Test
    public void aDockCellWithoutItsKindOfAppTakesTheFirstFallback() throws Exception {
        // Without Messaging, dock cell 3 (row 13) goes to Camera, the first fallback that is
        // installed.
        TestPhone.freshInstall(context, "com.android.messaging");
        assertTrue(rows(context, "favorites").contains("13: -101 3 3 0 Camera com.android.camera.CameraLauncher"));
    }

    @Test
    public void aDockCellWithoutAnyFittingAppGetsAPlaceholderThatOpensTheAppChoice() throws Exception {
        // The four packages left out are Messaging and every fallback this dock cell may take, so
        // none of them can fill it.
        TestPhone.freshInstall(context, "com.android.messaging", "com.android.camera2", "com.android.settings",
                "com.android.email");
        Cursor c = context.getContentResolver().query(android.net.Uri.parse("content://app.wd.launcher.settings/favorites"),
                new String[]{"intent", "title"}, "container = -101 AND cellX = 3", null, null);
        assertTrue(c.moveToNext());
        Intent placeholder = Intent.parseUri(c.getString(0), 0);
        // The placeholder's intent opens ReplaceAppActivity with the extra "type" set to 3, and
        // its row has no title.
        assertEquals(new ComponentName(context, ReplaceAppActivity.class), placeholder.getComponent());
        assertEquals(3, placeholder.getIntExtra("type", 0));
        assertNull(c.getString(1));
        c.close();
    }

    @Test
    public void theStockLauncherDesktopIsImportedBeforeTheDefaults() throws Exception {
        // The stock launcher is installed before freshInstall, so its provider is in place when
        // the launcher database is first made.
        StockLauncherProvider.install(context);
        TestPhone.freshInstall(context);
        // The imported rows come first, as ids 2 to 5: the stock folder Fun, _id 2 with children
        // in container 2, becomes row 3 with children in container 3, and each stock cell (1, 1)
        // becomes (0, 0).
        assertEquals(Arrays.asList("2: -100 0 0 0 Music .MusicBrowserActivity", "3: -100 0 0 0 Fun",
                "4: 3 0 0 0 Calculator .Calculator", "5: 3 0 0 0 Clock .DeskClock", "6: -100 0 0 0 Themes .mvplist.ThemesActivity"),
                rows(context, "favorites").subList(0, 5));
    }

    @Test
    public void aFolderLeftWithOneAppIsNotKept() throws Exception {
        // With Calculator and Clock gone, Tools would hold only Calendar; neither the folder nor a
        // Calendar row stays in favorites.
        TestPhone.freshInstall(context, "com.android.calculator2", "com.android.deskclock");
        for (String row : rows(context, "favorites")) {
            assertTrue(row, !row.contains("Tools") && !row.contains("Calendar"));
        }
    }
}

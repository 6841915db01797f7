/*
 * Robolectric tests that drive the launcher's hidden-apps feature through its screens: open it
 * from the drawer menu, hide apps on the add screen, unhide them with the delete flags, and set,
 * check, change and clear its PIN. Most tests start from TestPhone.freshInstall and a launcher
 * built with the HOME intent, then open HidenAppsActivity from the intent the launcher asked to
 * start. Activities built separately by Robolectric do not pass results to each other, so back()
 * hands the hidden screen's result to the launcher by hand. Each change is checked in several
 * places: the hidden grid, the drawer pages, InfoListHelper's hidden list and the container and
 * isHide columns of the app's drawer row.
 */
package app.wd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.drawer.HidenAppsActivity;
import app.wd.launcher.drawer.HidenPasswordSettingActivity;
import app.wd.launcher.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.FolderInfo;
import unnamed.ItemInfo;
import unnamed.LauncherContract;
import unnamed.AppPrefs;
import unnamed.InfoListHelper;

/** Hidden apps, opened from the drawer's menu, and their password. */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {
    /**
     * The Robolectric application, used for setup, for content resolver queries in row and for
     * AppPrefs reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Needs no state from earlier tests: the phone is installed afresh before the launcher is
     * built, and the idle lets queued loading finish before the drawer is read.
     */
    private Launcher start() throws Exception {
        TestPhone.freshInstall(context);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup().get();
        TestPhone.idle();
        return launcher;
    }

    /** The drawer's menu item opens the hidden apps for result 13; this starts what it asked for. */
    private static HidenAppsActivity openHiddenApps(Launcher launcher) {
        // The three clicks must come in this order, because each one opens the screen that holds
        // the next button.
        launcher.getHotseat().getAllAppsButton().performClick();
        launcher.findViewById(R.id.menu_button).performClick();
        launcher.findViewById(R.id.menu_hide).performClick();
        // Takes the request the launcher made, so the request code and target class can be checked
        // before the activity is built from that same intent.
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(13, started.requestCode);
        assertEquals(HidenAppsActivity.class.getName(), started.intent.getComponent().getClassName());
        HidenAppsActivity hidden = Robolectric.buildActivity(HidenAppsActivity.class, started.intent).setup().get();
        TouchDriver.idleFor(0);
        return hidden;
    }

    /** BACK on the hidden apps, and its result handed to the launcher as the system does. */
    private static void back(Launcher launcher, HidenAppsActivity hidden) throws Exception {
        hidden.onBackPressed();
        // BACK must finish the screen, or there would be no result code or data to pass to the
        // launcher.
        assertTrue(hidden.isFinishing());
        ShadowActivity shadow = shadowOf(hidden);
        // receiveResult calls the launcher's onActivityResult with the code and data the finishing
        // screen set, which is how the launcher learns what was hidden.
        shadowOf(launcher).receiveResult(new Intent(launcher, HidenAppsActivity.class), shadow.getResultCode(),
                shadow.getResultIntent());
        TestPhone.idle();
    }

    /**
     * Depth-first search that returns the first view of the type whose text equals text, or the
     * first view of the type when text is null. When text is given, the matched view is cast to
     * TextView, so type must be a TextView class or the cast fails. Texts are compared as strings,
     * so a styled CharSequence still matches plain text.
     */
    private static <T extends View> T find(View root, Class<T> type, CharSequence text) {
        if (type.isInstance(root) && (text == null || text.toString().equals(String.valueOf(((TextView) root).getText())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cell of the grid whose app has this title (the add cell for null). */
    private static View cell(Activity activity, int gridId, int iconId, String title) {
        GridView grid = (GridView) activity.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Asks the adapter for a new view at each position instead of reading the grid's
            // children, so the result does not depend on which cells the grid has laid out.
            View v = grid.getAdapter().getView(i, null, grid);
            View icon = v.findViewById(iconId);
            // Because && binds tighter than ||, a null title matches any cell with no icon view,
            // or the last cell when its icon is not visible. With Camera, Music and the add cell,
            // count is 3, so only index 2 can match on the visibility branch.
            if (title == null ? icon == null || icon.getVisibility() != View.VISIBLE && i == grid.getAdapter().getCount() - 1
                    : icon != null && title.equals(String.valueOf(((TextView) icon).getText()))) {
                return v;
            }
        }
        return null;
    }

    /** Contrast (WCAG, 1 to 21) of the view's text colour with the colour most of its place on the screen shows. */
    static double contrast(TextView view) {
        View root = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        screen.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        Map<Integer, Integer> counts = new HashMap<>();
        int back = 0;
        for (int pixel : pixels) {
            // Finds the most frequent colour in one pass: back changes whenever a pixel's new
            // count passes the count of the current leader, and a tie keeps the older leader. For
            // pixels A, B, B: A takes the lead at 1 over 0, B at 1 does not pass 1, then B at 2
            // takes it.
            if (counts.merge(pixel, 1, Integer::sum) > counts.getOrDefault(back, 0)) {
                back = pixel;
            }
        }
        // The 0.05 added to both luminances keeps the ratio finite: black on white gives 1.05 /
        // 0.05 = 21, and equal colours give 1.
        double text = luminance(view.getCurrentTextColor()) + 0.05;
        double field = luminance(back) + 0.05;
        // Max over min makes the result the same whichever colour is lighter.
        return Math.max(text, field) / Math.min(text, field);
    }

    /**
     * Relative luminance of an sRGB colour; alpha is ignored. Step i shifts by 16, 8, then 0 bits,
     * so it reads red, green, then blue. Each channel is converted to linear light before
     * weighting, so grey 0x80 gives c = 0.502, then ((0.502 + 0.055) / 1.055)^2.4 ≈ 0.216.
     */
    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = (color >> (16 - 8 * i) & 0xFF) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /**
     * Titles of the hidden apps in grid order. The loop stops one short of the count to skip the
     * add cell, which is always the last cell; with only the add cell the list is empty. Every
     * other item must be an AppInfo.
     */
    private static List<String> hiddenGrid(HidenAppsActivity hidden) {
        GridView grid = (GridView) hidden.findViewById(R.id.hiden_apps_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            titles.add(String.valueOf(((AppInfo) grid.getAdapter().getItem(i)).title));
        }
        return titles;
    }

    /** Hides the apps through the add screen: add cell, a tap on each, OK. */
    private static void hide(HidenAppsActivity hidden, String... titles) {
        openAdd(hidden);
        tick(hidden, titles);
    }

    private static void openAdd(HidenAppsActivity hidden) {
        GridView grid = (GridView) hidden.findViewById(R.id.hiden_apps_grid);
        // The add cell's view is built by the adapter, and the click goes to its add_item child.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.add_item).performClick();
        TouchDriver.idleFor(0);
    }

    private static void tick(HidenAppsActivity hidden, String... titles) {
        for (String title : titles) {
            // Each title clicks that app's icon once, so a title given twice is clicked twice.
            cell(hidden, R.id.grid_apps, R.id.folder_add_icon, title).findViewById(R.id.folder_add_icon).performClick();
        }
        // OK is found by its text anywhere under the window, and confirms the ticks made on the
        // add screen.
        find(hidden.getWindow().getDecorView(), android.widget.Button.class, hidden.getString(R.string.btn_ok)).performClick();
        TouchDriver.idleFor(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoAppsHiddenThroughTheDrawerMenuLeaveTheDrawerAndComeBackWhenUnhidden() throws Exception {
        Launcher launcher = start();
        HidenAppsActivity hidden = openHiddenApps(launcher);
        // A fresh install starts with nothing hidden.
        assertEquals(new ArrayList<String>(), hiddenGrid(hidden));
        // The title and the add cell can be read.
        assertTrue(contrast((TextView) hidden.findViewById(R.id.hiden_apps_title)) >= 3);
        assertTrue(contrast((TextView) hidden.findViewById(R.id.add_item)) >= 3);
        // Both apps are ticked once and confirmed with OK.
        hide(hidden, "Camera", "Music");
        assertEquals(java.util.Arrays.asList("Camera", "Music"), hiddenGrid(hidden));
        back(launcher, hidden);

        // The launcher reloads its drawer only after the result reaches it, so the drawer is read
        // after back().
        String pages = DrawerTest.drawerPages(launcher);
        assertFalse(pages, pages.contains("Camera") || pages.contains("Music"));
        assertTrue(pages, pages.contains("Calculator"));
        assertEquals(2, InfoListHelper.getHiddenItems().size());
        // A hidden app keeps its container, -102 as before, and only its isHide column becomes 1.
        assertEquals("-102 1", row("Camera"));

        // Long-press shows the delete flags; each removes its app from the hidden ones.
        hidden = openHiddenApps(launcher);
        // One long press is enough: the loop below expects the delete flag on Music's cell too.
        cell(hidden, R.id.hiden_apps_grid, R.id.application_icon, "Camera").findViewById(R.id.application_icon).performLongClick();
        for (String title : new String[] {"Camera", "Music"}) {
            View cell = cell(hidden, R.id.hiden_apps_grid, R.id.application_icon, title);
            assertEquals(View.VISIBLE, cell.findViewById(R.id.delete_flag_img).getVisibility());
            cell.findViewById(R.id.delete_flag_img).performClick();
        }
        // Each delete-flag click removes its app from the grid at once, before BACK.
        assertEquals(new ArrayList<String>(), hiddenGrid(hidden));
        back(launcher, hidden);

        pages = DrawerTest.drawerPages(launcher);
        assertTrue(pages, pages.contains("Camera") && pages.contains("Music"));
        assertEquals(0, InfoListHelper.getHiddenItems().size());
        // Unhiding sets isHide back to 0 and leaves the container as it was.
        assertEquals("-102 0", row("Camera"));
    }

    /** Types the digits one by one, then waits for the screen's check. */
    private static void type(PasswordView view, String pin, long wait) {
        for (char digit : pin.toCharArray()) {
            view.append(String.valueOf(digit));
            // The 50 ms pause after each digit lets the view handle one digit before the next
            // arrives.
            TouchDriver.idleFor(50);
        }
        // wait counts from the last digit; a call with 0 lets the screen act on the full PIN only
        // after the caller's next step.
        TouchDriver.idleFor(wait);
    }

    private static HidenPasswordSettingActivity openPasswordSettings(HidenAppsActivity hidden) {
        // The password settings are started with an ordinary startActivity, not for a result, so
        // they are taken with getNextStartedActivity.
        hidden.findViewById(R.id.hiden_add_edit).performClick();
        Intent started = shadowOf(hidden).getNextStartedActivity();
        return Robolectric.buildActivity(HidenPasswordSettingActivity.class, started).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePasswordIsSetAskedForRefusedWhenWrongChangedAndTurnedOff() throws Exception {
        Launcher launcher = start();
        HidenAppsActivity hidden = openHiddenApps(launcher);

        // Create: enter and confirm.
        HidenPasswordSettingActivity settings = openPasswordSettings(hidden);
        assertEquals(settings.getString(R.string.create_password), text(settings, R.id.password_title));
        PasswordView pin = (PasswordView) settings.findViewById(R.id.password);
        assertTrue(contrast(pin) >= 3);
        // After four digits the screen asks for the same PIN again and clears the field, as the
        // next two checks show.
        type(pin, "1234", 200);
        assertEquals(settings.getString(R.string.confirm_password), text(settings, R.id.password_des));
        assertEquals("", pin.getText().toString());
        type(pin, "1234", 200);
        // A confirmation that matches saves the PIN and closes the settings screen.
        assertTrue(settings.isFinishing());
        assertEquals("1234", AppPrefs.getHiddenPassword(context));
        back(launcher, hidden);

        // Asked for: a wrong one is refused and cleared, the right one opens the hidden apps.
        hidden = openHiddenApps(launcher);
        // Once a PIN is set, the hidden screen shows a PIN pad and no grid, so findViewById
        // returns null.
        assertNull(hidden.findViewById(R.id.hiden_apps_grid));
        pin = (PasswordView) hidden.findViewById(R.id.password);
        assertTrue(contrast(pin) >= 3);
        // 300 ms after the last digit the wrong PIN is marked; 700 ms more clears the field, and
        // the grid stays hidden.
        type(pin, "9999", 300);
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.incorrect).getVisibility());
        TouchDriver.idleFor(700);
        assertEquals("", pin.getText().toString());
        assertNull(hidden.findViewById(R.id.hiden_apps_grid));
        // Left within 300 ms of the whole PIN: the screen goes without the check.
        ActivityController<HidenAppsActivity> left = Robolectric.buildActivity(HidenAppsActivity.class, hidden.getIntent()).setup();
        type((PasswordView) left.get().findViewById(R.id.password), "1234", 0);
        left.pause().stop().destroy();
        // This 300 ms wait runs any check the destroyed instance still had queued. The first
        // instance then still takes the right PIN and shows its grid.
        TouchDriver.idleFor(300);
        type(pin, "1234", 300);
        assertNotNull(hidden.findViewById(R.id.hiden_apps_grid));

        // Change: current, new, confirm.
        settings = openPasswordSettings(hidden);
        assertEquals(settings.getString(R.string.change_password), text(settings, R.id.password_title));
        pin = (PasswordView) settings.findViewById(R.id.password);
        type(pin, "1234", 200);
        type(pin, "5678", 200);
        type(pin, "5678", 200);
        assertTrue(settings.isFinishing());
        assertEquals("5678", AppPrefs.getHiddenPassword(context));

        // Turn off: after the current password, the open lock asks and clears it.
        settings = openPasswordSettings(hidden);
        pin = (PasswordView) settings.findViewById(R.id.password);
        // The open lock stays hidden until the current PIN has been entered.
        assertEquals(View.GONE, settings.findViewById(R.id.img_unhiden).getVisibility());
        type(pin, "5678", 200);
        settings.findViewById(R.id.img_unhiden).performClick();
        // The confirmation dialog's positive button clears the PIN and closes the settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(settings.isFinishing());
        // After the PIN is turned off it reads as an empty string, not null; with either value the
        // hidden grid opens without a PIN, as the last step shows.
        assertEquals("", AppPrefs.getHiddenPassword(context));
        back(launcher, hidden);
        assertNotNull(openHiddenApps(launcher).findViewById(R.id.hiden_apps_grid));
    }

    @Test
    public void anAppHiddenFromADrawerFolderLeavesItAndStaysHiddenWhenTheDrawerIsLoadedAgain() throws Exception {
        // The drawer rows are changed before the launcher is built, so the launcher loads them on
        // its first start. Calling start() here would install the phone afresh after these
        // changes.
        TestPhone.freshInstall(context);
        // A drawer folder holding Camera and Music, in Camera's cell.
        Uri drawers = LauncherContract.FavoritesContract.DRAWERS_SILENT_URI;
        // The folder takes Camera's screen, cell and span, so it sits where Camera was.
        Cursor c = context.getContentResolver().query(drawers, null, "title='Camera'", null, null);
        assertTrue(c.moveToFirst());
        ContentValues folder = new ContentValues();
        // A fixed _id lets the update below point the two apps at this folder through container
        // 500.
        folder.put("_id", 500);
        folder.put("title", "Tools");
        folder.put("itemType", 2);
        folder.put("container", -102);
        for (String column : new String[] {"screen", "cellX", "cellY", "spanX", "spanY"}) {
            folder.put(column, c.getInt(c.getColumnIndex(column)));
        }
        c.close();
        context.getContentResolver().insert(drawers, folder);
        ContentValues inFolder = new ContentValues();
        inFolder.put("container", 500);
        context.getContentResolver().update(drawers, inFolder, "title IN ('Camera','Music')", null);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, LauncherTest.home()).setup().get();
        TestPhone.idle();
        // The folder loaded from the rows holds both apps in the order shown.
        assertEquals("[Camera, Music]", folderApps());

        HidenAppsActivity hidden = openHiddenApps(launcher);
        hide(hidden, "Camera");
        back(launcher, hidden);
        assertEquals("[Music]", folderApps());
        // Hiding Camera takes it out of the folder: its row goes back to container -102 with
        // isHide 1.
        assertEquals("-102 1", row("Camera"));

        // Reloads the whole model from the database to show that the hidden state and the smaller
        // folder were both saved.
        AppRegistry.getInstance().getModel().startLoader(launcher, true);
        TestPhone.idle();
        assertEquals("[Music]", folderApps());
        assertFalse(DrawerTest.drawerPages(launcher).contains("Camera"));
        assertEquals(1, InfoListHelper.getHiddenItems().size());
    }

    /**
     * Titles of the first folder in LauncherModel.extraItems, in content order, or null when there
     * is no folder.
     */
    private static String folderApps() {
        for (ItemInfo item : LauncherModel.extraItems) {
            if (item instanceof FolderInfo) {
                List<String> titles = new ArrayList<>();
                for (AppInfo app : ((FolderInfo) item).contents) {
                    titles.add(String.valueOf(app.title));
                }
                return titles.toString();
            }
        }
        return null;
    }

    /** "container isHide" of the app's drawer row. */
    private String row(String title) {
        Cursor c = context.getContentResolver().query(LauncherContract.FavoritesContract.DRAWERS_SILENT_URI, null,
                "title=?", new String[] {title}, null);
        try {
            c.moveToFirst();
            return c.getLong(c.getColumnIndex("container")) + " " + c.getInt(c.getColumnIndex("isHide"));
        } finally {
            c.close();
        }
    }

    @Test
    public void theAddScreenHidesOnlyAppsTickedAnOddNumberOfTimesOnOkAndUntickingShowsAnAppAgain() throws Exception {
        Launcher launcher = start();
        HidenAppsActivity hidden = openHiddenApps(launcher);
        // Cancel keeps nothing.
        openAdd(hidden);
        // Ticking Music and then pressing Cancel must leave the hidden list unchanged.
        cell(hidden, R.id.grid_apps, R.id.folder_add_icon, "Music").findViewById(R.id.folder_add_icon).performClick();
        find(hidden.getWindow().getDecorView(), android.widget.Button.class, hidden.getString(R.string.btn_cancel)).performClick();
        TouchDriver.idleFor(0);
        assertEquals(new ArrayList<String>(), hiddenGrid(hidden));
        // Ticked twice: not hidden.
        hide(hidden, "Camera", "Music", "Camera");
        assertEquals(java.util.Arrays.asList("Music"), hiddenGrid(hidden));
        back(launcher, hidden);
        assertTrue(DrawerTest.drawerPages(launcher).contains("Camera"));
        assertEquals("-102 1", row("Music"));

        // The hidden apps come ticked first; unticking one shows it again.
        hidden = openHiddenApps(launcher);
        openAdd(hidden);
        GridView apps = (GridView) hidden.findViewById(R.id.grid_apps);
        // When the add screen reopens, the apps already hidden come first and already ticked.
        assertEquals("Music", String.valueOf(((AppInfo) apps.getAdapter().getItem(0)).title));
        // Tapping Music again unticks it, and OK then unhides it.
        tick(hidden, "Music");
        assertEquals(new ArrayList<String>(), hiddenGrid(hidden));
        back(launcher, hidden);
        assertEquals("-102 0", row("Music"));
        assertTrue(DrawerTest.drawerPages(launcher).contains("Music"));
    }

    @Test
    public void aMismatchedConfirmationOrAWrongCurrentPasswordSavesNothingAndBackStepsBack() throws Exception {
        // Built with no intent and no launcher; the screen works only from the stored PIN, and at
        // this point none is stored.
        HidenPasswordSettingActivity settings = Robolectric.buildActivity(HidenPasswordSettingActivity.class).setup().get();
        PasswordView pin = (PasswordView) settings.findViewById(R.id.password);
        type(pin, "1111", 200);
        type(pin, "2222", 200);
        // A confirmation that differs makes the view with id correct visible; 800 ms later the
        // field is cleared and nothing has been saved.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.correct).getVisibility());
        TouchDriver.idleFor(800);
        assertEquals("", pin.getText().toString());
        assertNull(AppPrefs.getHiddenPassword(context));
        // Back from the confirm step returns to the first entry step, where 3333 twice is saved.
        settings.onClickBack(null);
        assertEquals(settings.getString(R.string.enter_password), text(settings, R.id.password_des));
        type(pin, "3333", 200);
        type(pin, "3333", 200);
        assertEquals("3333", AppPrefs.getHiddenPassword(context));

        // A new instance now finds a PIN stored and first asks for the current one.
        settings = Robolectric.buildActivity(HidenPasswordSettingActivity.class).setup().get();
        pin = (PasswordView) settings.findViewById(R.id.password);
        // A wrong current PIN is refused, and the lock stays hidden.
        type(pin, "0000", 200);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.correct).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.img_unhiden).getVisibility());
        TouchDriver.idleFor(800);
        // The right current PIN moves on to the new-PIN step and shows the lock.
        type(pin, "3333", 200);
        assertEquals(settings.getString(R.string.new_password), text(settings, R.id.password_des));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_unhiden).getVisibility());
        // Back from the new-PIN step returns to the current-PIN step, hides the lock again, and
        // leaves the stored PIN unchanged.
        settings.onClickBack(null);
        assertEquals(settings.getString(R.string.current_password), text(settings, R.id.password_des));
        assertEquals(View.GONE, settings.findViewById(R.id.img_unhiden).getVisibility());
        assertEquals("3333", AppPrefs.getHiddenPassword(context));
    }

    /**
     * The id must belong to a TextView in the activity, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}

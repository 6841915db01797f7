/*
 * Drives the theme store's screens end to end under Robolectric, with every list, preview, search
 * result and APK served by a stub server started once for the class. Each test starts a screen
 * through its full lifecycle and waits for asynchronous loads by polling while it moves the main
 * looper's clock forward. It then reads adapters and views and checks the intents the screen
 * starts next. Shared helpers build a ThemeInfo from lenient JSON and flatten a list of rows into
 * the theme titles the rows show. The stub server must be up before any test runs, and setUp binds
 * the remote service before each one.
 */
package app.wd.launcher.mvplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.TestPhone;
import app.wd.launcher.mvplist.Installed.InstalledActivity;
import app.wd.launcher.mvplist.detail.ThemeDetailActivity;
import app.wd.launcher.theme.ThemePackages;
import app.wd.launcher.theme.ui.ThemeSearchActivity;
import app.wd.launcher.theme.ui.ThemeShareActivity;
import app.wd.launcher.theme.ui.WallpaperDetailsActivity;
import stubs.StubServer;
import unnamed.AppConfig;
import unnamed.LauncherPrefs;
import unnamed.ThemePaths;

/** The theme store (home, detail, search, share sheet, installed themes, wallpaper detail). */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /**
     * Package of the theme the detail test downloads; the download lands as OCEAN + ".apk" in the
     * theme directory and is compared with the stub server's copy under themes/OCEAN/.
     */
    private static final String OCEAN = "app.wd.launcher.theme.ocean";
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started in @BeforeClass, so every test shares one server instead of starting one per
        // test.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Done before each test because Robolectric gives each test a new Application, so a
        // binding from an earlier test is not carried over.
        TestPhone.bindRemoteService(app);
    }

    /**
     * Each round sleeps 5 ms of real time and then advances the main looper's clock by 10 ms, so
     * posted and delayed messages run. The deadline is 10 seconds of wall time, not looper time;
     * for example, a result the image loader posts 30 ms late is seen after about three rounds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            // Checked before idling, so a condition that never turns true fails here with "timed
            // out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the phone's clock moves on (the image loader delivers its results in delayed batches)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * The tests write the JSON with unquoted keys and single quotes, which Gson's fromJson
     * accepts.
     */
    private static ThemeInfo theme(String json) {
        return new Gson().fromJson(json, ThemeInfo.class);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces any component already in the intent, so the given type is what starts.
        // setup() runs the lifecycle through resume, so views exist and loads have begun when this
        // returns.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Titles of the themes a row list shows, row by row. */
    private static List<String> titles(ListView list) {
        // Walks the adapter row by row; each theme row is a ViewGroup of cells, and each filled
        // cell's first child holds the title.
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            // Rows whose item is not a ThemeInfo yield no titles and are skipped.
            if (adapter.getItem(row) instanceof ThemeInfo) {
                ViewGroup cells = (ViewGroup) adapter.getView(row, null, list);
                for (int i = 0; i < cells.getChildCount(); i++) {
                    ViewGroup cell = (ViewGroup) cells.getChildAt(i);
                    // A cell with no children is an empty slot, such as the unused end of a last
                    // row that is not full, and adds no title.
                    if (cell.getChildCount() > 0) {
                        titles.add(((TextView) cell.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
                    }
                }
            }
        }
        return titles;
    }

    @Test
    public void theThemesShortcutOnTheDesktopOpensTheStore() throws Exception {
        // A fresh install's default layout puts the Themes shortcut in cell (0,0) of screen 0,
        // which the next lines read.
        TestPhone.freshInstall(app);
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        TestPhone.idle();
        TextView themes = (TextView) launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(0, 0);
        assertEquals(app.getString(R.string.title_themes), themes.getText().toString());
        themes.performClick();
        // The click is recorded on the application's shadow, not the launcher's, and must start
        // the store's home screen.
        assertEquals(ThemesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeHomeListsTheStoreAndOpensDetailSearchAndInstalled() throws Exception {
        ThemesActivity activity = start(ThemesActivity.class, new Intent());
        final ListView list = (ListView) activity.findViewById(R.id.lv_themes);
        // The list stays empty until the stub server's answer arrives.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Titles come back in the server's order across all rows.
        assertEquals("[Forest, Ocean Blue, Sunset Ocean]", titles(list).toString());

        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getParcelableExtra("theme_info"));

        // Each click's intent is taken off the queue before the next click, so each assertion sees
        // only its own intent.
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals(ThemeSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_installed).performClick();
        assertEquals(InstalledActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsPreviewsDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        // Ocean Blue is not installed, so the detail screen offers a download.
        ThemeDetailActivity activity = start(ThemeDetailActivity.class, new Intent().putExtra("theme_info",
                theme("{id:1,vc:'3',pkg:'" + OCEAN + "',t:'Ocean Blue',gp:0}")));
        final LinearLayout previews = (LinearLayout) activity.findViewById(R.id.lyt_previews);
        // The screen makes three preview views at once; waiting for the third one's drawable means
        // the image loads have finished.
        assertEquals(3, previews.getChildCount());
        waitFor(() -> ((ImageView) previews.getChildAt(2)).getDrawable() != null);
        final ListView recommended = (ListView) activity.findViewById(R.id.lv_recommend);
        // Waits for more than one row, not just any row; titles() then counts only the theme rows.
        waitFor(() -> recommended.getAdapter().getCount() > 1);
        // Ocean Blue is left out of its own recommendations.
        assertEquals("[Forest, Sunset Ocean]", titles(recommended).toString());

        activity.findViewById(R.id.download_btn).performClick();
        final File apk = new File(ThemePaths.getThemeDir(), OCEAN + ".apk");
        // peek leaves the intent queued so the next line can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // After a finished download, the button offers to apply the theme.
        assertEquals("Apply", ((TextView) activity.findViewById(R.id.download_btn)).getText().toString());
        // The downloaded file must match the stub server's file byte for byte.
        assertEquals(new String(Files.readAllBytes(new File(StubServer.dir("themes"), OCEAN + "/" + OCEAN + ".apk").toPath())),
                new String(Files.readAllBytes(apk.toPath())));

        // Back from the installer without installing: the downloaded APK goes to the installer again.
        activity.findViewById(R.id.download_btn).performClick();
        // Read without waiting: the second click sends the existing file straight to the
        // installer.
        assertEquals(apk.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());

        // A package whose md5 differs from the store's is deleted, not installed.
        apk.delete();
        // With the APK deleted, the new screen must download again; its theme states an md5 that
        // differs from the file the server sends.
        ThemeDetailActivity other = start(ThemeDetailActivity.class, new Intent().putExtra("theme_info",
                theme("{id:1,vc:'3',pkg:'" + OCEAN + "',t:'Ocean Blue',gp:0,md5:'00000000000000000000000000000000'}")));
        other.findViewById(R.id.download_btn).performClick();
        // The failed check is reported with the no-network toast text.
        waitFor(() -> app.getString(R.string.no_network_toast_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(other).getNextStartedActivity());
        // The bad file is gone and the button offers a download again.
        assertFalse(apk.exists());
        assertEquals("Download", ((TextView) other.findViewById(R.id.download_btn)).getText().toString());
    }

    @Test
    public void detailAppliesAnInstalledThemeSendsStoreOnlyThemesToTheStoreAndShares() throws Exception {
        // With the sample theme installed, the detail button reads as "set theme" instead of
        // "download".
        ThemePackages.install("theme-apk", ThemePackages.THEME);
        ThemeDetailActivity activity = start(ThemeDetailActivity.class, new Intent().putExtra("theme_info",
                theme("{id:9,vc:'1',pkg:'" + ThemePackages.THEME + "',t:'Sample',gp:0}")));
        TextView button = (TextView) activity.findViewById(R.id.download_btn);
        assertEquals(activity.getString(R.string.setter_theme), button.getText().toString());
        // Runs the posts the screen queued during setup before the click.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        // Applying stores the theme as current and returns to the launcher through its MAIN
        // action.
        assertEquals(ThemePackages.THEME, LauncherPrefs.getCurrentThemeId(app));
        assertEquals("app.wd.launcher.action.MAIN", shadowOf(activity).getNextStartedActivity().getAction());

        ThemeDetailActivity storeOnly = start(ThemeDetailActivity.class, new Intent().putExtra("theme_info",
                theme("{id:3,vc:'2',pkg:'app.wd.launcher.theme.sunset',t:'Sunset Ocean',gp:1}")));
        storeOnly.findViewById(R.id.download_btn).performClick();
        assertEquals("market://details?id=app.wd.launcher.theme.sunset&referrer=utm_source%3Dapp_folder",
                shadowOf(app).getNextStartedActivity().getDataString());

        // The share link is made asynchronously, so the test waits for the share screen's intent.
        storeOnly.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        waitFor(() -> shadowOf(storeOnly).peekNextStartedActivity() != null);
        Intent share = shadowOf(storeOnly).getNextStartedActivity();
        assertEquals(ThemeShareActivity.class.getName(), share.getComponent().getClassName());
        // Only the link's prefix is fixed; the rest varies.
        assertTrue(share.getStringExtra(ThemeShareActivity.EXTRA_SHARE_THEME_LINK).startsWith("https://www.googleapis.com/s/"));
    }

    @Test
    public void searchFindsByPartOfTheNameAndSaysWhenNothingMatches() throws Exception {
        // The flipper shows child 1 while a search runs and child 0 when it has finished.
        ThemeSearchActivity activity = start(ThemeSearchActivity.class, new Intent());
        final ListView list = (ListView) activity.findViewById(R.id.lv_search);
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.vf_content);
        View error = activity.findViewById(R.id.tv_error);
        EditText text = (EditText) activity.findViewById(R.id.et_text);

        // The query "OCEAN" matches "Ocean Blue" and "Sunset Ocean", so the search ignores case
        // and matches any part of a name.
        text.setText("OCEAN");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The loading child is shown at once, before the answer arrives.
        assertEquals(1, flipper.getDisplayedChild());
        waitFor(() -> flipper.getDisplayedChild() == 0);
        assertEquals("[Ocean Blue, Sunset Ocean]", titles(list).toString());
        assertEquals(View.GONE, error.getVisibility());
        list.getAdapter().getView(1, null, list);
        ((ViewGroup) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(ThemeDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With no match, the list child comes back and the error text is shown.
        text.setText("nothing like it");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> flipper.getDisplayedChild() == 0);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void searchOfflineAnswersFromTheCacheAndSaysWhenItCannot() throws Exception {
        // A first search made online stores the "forest" answer in the cache.
        ThemeSearchActivity activity = start(ThemeSearchActivity.class, new Intent());
        final ListView list = (ListView) activity.findViewById(R.id.lv_search);
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.vf_content);
        EditText text = (EditText) activity.findViewById(R.id.et_text);
        text.setText("forest");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> flipper.getDisplayedChild() == 0);

        // With no active network, the next screen's searches take the offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ThemeSearchActivity offline = start(ThemeSearchActivity.class, new Intent());
        final ListView offlineList = (ListView) offline.findViewById(R.id.lv_search);
        final ViewFlipper offlineFlipper = (ViewFlipper) offline.findViewById(R.id.vf_content);
        EditText offlineText = (EditText) offline.findViewById(R.id.et_text);
        offlineText.setText("forest");
        offlineText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> offlineFlipper.getDisplayedChild() == 0);
        // The offline answer is the cached one from the online search above.
        assertEquals("[Forest]", titles(offlineList).toString());

        // "ocean" was never searched online in this test, so the cache has no answer and the error
        // text shows.
        offlineText.setText("ocean");
        offlineText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> offlineFlipper.getDisplayedChild() == 0);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_error).getVisibility());
    }

    /**
     * Builds a share target for the given package; its label is the part after the last dot, e.g.
     * "com.example.mail" gives "mail", and its activity is pkg + ".Share".
     */
    private static ResolveInfo shareTarget(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        return info;
    }

    @Test
    public void shareSheetShowsTargetsAndSendsThePictureAndLink() {
        // Host part: the apps on the phone that take an image.
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        // Registered for the same action, category and type that the share sheet queries, so it
        // finds all three targets.
        for (String pkg : new String[] {"com.example.mail", "com.twitter.android", "com.facebook.katana"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, shareTarget(pkg));
        }
        android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/7");
        ThemeShareActivity activity = start(ThemeShareActivity.class, new Intent()
                .putExtra(ThemeShareActivity.EXTRA_SHARE_TYPE, ThemeShareActivity.SHARE_TYPE_APK_THEME)
                .putExtra(ThemeShareActivity.EXTRA_SHARE_THEME_LINK, "https://www.googleapis.com/s/0")
                .putExtra(ThemeShareActivity.EXTRA_SHARE_THEME_PREVIEW_PATH, picture));
        GridView grid = (GridView) activity.findViewById(R.id.grd_share);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString());
        }
        // The grid lists the targets in the reverse of the order they were registered.
        assertEquals("[katana, android, mail]", labels.toString());

        // The target at position 0 finishes the sheet without starting a recorded activity.
        grid.performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Reopened with the same extras, because the first sheet has finished.
        ThemeShareActivity again = start(ThemeShareActivity.class, activity.getIntent());
        GridView grid2 = (GridView) again.findViewById(R.id.grd_share);
        // Position 2 is the mail target; the sheet sends ACTION_SEND to its package with the
        // picture as the stream and the link after a blank line.
        grid2.performItemClick(null, 2, 2);
        Intent sent = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://www.googleapis.com/s/0"));
    }

    /**
     * Creates a theme directory holding the two XML files that make it count as an installed
     * custom theme.
     */
    private static void diyTheme(String name) throws Exception {
        File dir = new File(ThemePaths.getInternalThemeDir(), name);
        dir.mkdirs();
        for (String file : new String[] {"theme_config.xml", "theme_favorites.xml"}) {
            Files.write(new File(dir, file).toPath(), "<resources />".getBytes());
        }
    }

    @Test
    public void installedListsAppliesAndDeletesDiyThemes() throws Exception {
        diyTheme("diy_20260101010101");
        diyTheme("diy_20260202020202");
        // A directory without those files, which the list leaves out: the count below stays at 2.
        new File(ThemePaths.getInternalThemeDir(), "diy_icons").mkdirs();
        InstalledActivity activity = start(InstalledActivity.class, new Intent());
        // The list loads in a post, so the looper is idled before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.grd_themes);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("diy_20260101010101", grid.getAdapter().getItem(0));

        // Clicking position 1 applies that theme and starts the launcher's MAIN action from the
        // application.
        grid.performItemClick(null, 1, 1);
        assertEquals("diy_20260202020202", LauncherPrefs.getCurrentThemeId(app));
        assertEquals("app.wd.launcher.action.MAIN", shadowOf(app).getNextStartedActivity().getAction());

        // The first delete action only switches to selection mode and shows a checkbox on every
        // item.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete)));
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, item.findViewById(R.id.cb_delete).getVisibility());
        // In selection mode a click checks the item instead of applying it.
        grid.performItemClick(null, 0, 0);
        assertTrue(((android.widget.CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_delete)).isChecked());
        // The second delete action removes the checked directories and leaves selection mode, so
        // one item remains without a checkbox.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertFalse(new File(ThemePaths.getInternalThemeDir(), "diy_20260101010101").exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_delete).getVisibility());
    }

    @Test
    public void wallpaperDetailSavesAndAppliesTheWallpaper() throws Exception {
        // The parent of the wallpaper directory is created so the save has somewhere to write.
        new File(AppConfig.wallpaperDir).getParentFile().mkdirs();
        // The file name at the end of the URL becomes the saved file's name.
        String url = "http://themes.example/theme/" + OCEAN + "/preview02_540.jpg";
        final WallpaperDetailsActivity activity = start(WallpaperDetailsActivity.class, new Intent().putExtra("url", url));
        // A hidden progress bar means the image has loaded.
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        final File saved = new File(AppConfig.wallpaperDir, "preview02_540.jpg");
        activity.findViewById(R.id.btn_download).performClick();
        // The save is asynchronous; waits until the file has content.
        waitFor(() -> saved.length() > 0);

        // Applying starts the launcher with its wallpaper action and sets the system wallpaper
        // asynchronously, so the test then waits for the bitmap.
        activity.findViewById(R.id.btn_apply).performClick();
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals("app.wd.launcher.APPLY_WALLPAPER_ACTION", launcher.getAction());
        final android.app.WallpaperManager wallpapers = android.app.WallpaperManager.getInstance(app);
        waitFor(() -> shadowOf(wallpapers).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM) != null);
    }
}

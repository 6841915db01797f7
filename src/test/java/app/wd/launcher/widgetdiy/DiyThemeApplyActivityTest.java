/*
 * Robolectric tests for DiyThemeApplyActivity and the downloader behind it. The activity is opened
 * either by a VIEW link, whose scheme is read from the activity's own source, or by an intent that
 * carries a "from" code and the theme as JSON in "theme_info_data". Each test clears the process
 * singletons first. It then drives the page by clicking its views and uses waitFor to pump the
 * main looper until background work shows up. Results are read from the started-activity and
 * started-service queues, the launcher's saved theme id, the internal theme directories and the
 * files under StubServer's uploads directory.
 */
package app.wd.launcher.widgetdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.TestPhone;
import app.wd.launcher.WebActivity;
import app.wd.launcher.service.LauncherIntentService;
import app.wd.launcher.theme.service.ServiceConnector;
import app.wd.launcher.theme.ui.ThemeShareActivity;
import stubs.StubServer;
import unnamed.AppConfig;
import unnamed.DiyThemeDownloader;
import unnamed.DiyThemeInfo;
import unnamed.DownloadManager2;
import unnamed.LauncherPrefs;
import unnamed.ThemePaths;

/** The theme pages opened from links (APK and DIY themes) and the DIY theme upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyThemeApplyActivityTest {

    /**
     * Package name of the APK theme: it serves as the theme id after applying and as the key for
     * the downloaded APK file.
     */
    private static final String FOREST = "app.wd.launcher.theme.forest";
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so its files persist from test to test; the upload
        // tests therefore count or search the uploads directory rather than expect it to be empty.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Host part: each test is a fresh start of the app.
        ReflectionHelpers.setStaticField(ServiceConnector.class, "sSelf", null);
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        // Host part: the phone's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestPhone.bindRemoteService(app);
    }

    /** The link scheme, as DiyThemeApplyActivity's code names it. */
    private static String scheme() throws Exception {
        // The path is relative to the test's working directory, and the file is read again on
        // every call to link.
        String code = new String(Files.readAllBytes(new File(
                "src/main/java/app/wd/launcher/widgetdiy/DiyThemeApplyActivity.java").toPath()), StandardCharsets.UTF_8);
        // Captures the string literal compared with intent.getScheme(); for code such as
        // "abc".equals(intent.getScheme()) group 1 is abc. The test fails at the assertTrue if no
        // such comparison exists.
        Matcher m = Pattern.compile("\"([^\"]+)\"\\.equals\\(intent\\.getScheme\\(\\)\\)").matcher(code);
        assertTrue(m.find());
        return m.group(1);
    }

    private static Intent link(String path, String theme) throws Exception {
        // For example, link("/diy/", "Aurora") gives <scheme>://theme/diy/?theme=Aurora; a null
        // theme adds no query.
        Uri.Builder uri = new Uri.Builder().scheme(scheme()).authority("theme").path(path);
        if (theme != null) {
            uri.appendQueryParameter("theme", theme);
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    private static Intent page(int from, DiyThemeInfo info) {
        // Such an intent has no data, so open skips the manifest check for it; the tests pass
        // "from" values 1, 2 and 5.
        return new Intent().putExtra("from", from).putExtra("theme_info_data", DiyThemeInfo.toJson(info));
    }

    private ActivityController<DiyThemeApplyActivity> open(Intent intent) {
        // Only link intents are resolved. If no intent filter matches, resolveActivity returns
        // null and the lookup throws, which fails the test.
        if (intent.getData() != null) {
            // A link from another app reaches the page through the manifest's filter.
            assertEquals(DiyThemeApplyActivity.class.getName(),
                    app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        // The explicit class is set only after resolution, so it cannot hide a missing filter.
        // setup() takes the activity through create, start, resume and visible. The caller's
        // intent is changed in place.
        return Robolectric.buildActivity(DiyThemeApplyActivity.class,
                intent.setClass(app, DiyThemeApplyActivity.class)).setup();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before any idling, so one already true returns at once. Each
        // round runs 10 ms of main-looper time and sleeps 5 ms of real time so background threads
        // can progress. The wall-clock limit is 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Host part: the system runs the services the app started (uploads) until they are done. */
    private void runStartedServices() throws InterruptedException {
        // Drains the whole started-service queue. Only LauncherIntentService intents are run, each
        // to completion through startCommand; any other intents are discarded.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && LauncherIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(LauncherIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Reads the whole response body as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static DiyThemeInfo info(String query) throws Exception {
        // For example, info("theme=Aurora") fetches and parses the share-site entry for Aurora.
        return DiyThemeInfo.parse(get("http://m.share-site.example/api/getsharethemeinfo.php?" + query));
    }

    /** The started activity with this component or action, skipping the others. */
    private Intent started(String name) {
        // Intents ahead of the match are consumed and lost. Looking for one name can therefore
        // drop an intent a later call would want. Returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (name.equals(intent.getAction()) || intent.getComponent() != null
                    && name.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String uploadedWallpaper() {
        // list() gives null when the uploads directory does not exist yet; that case is treated as
        // having no files.
        String[] names = new File(StubServer.dir("diythemes"), "uploads").list();
        for (String name : names == null ? new String[0] : names) {
            if (name.startsWith("wallpaper_") && name.endsWith(".jpg")) {
                return name;
            }
        }
        return null;
    }

    private File themeDir(String name) {
        return new File(ThemePaths.getInternalThemeDir(), name);
    }

    @Test
    public void apkThemePageDownloadsInstallsAndApplies() throws Exception {
        ActivityController<DiyThemeApplyActivity> page = open(link("/apk/" + FOREST, null));
        final Button button = (Button) page.get().findViewById(R.id.download_btn);
        final LinearLayout previews = (LinearLayout) page.get().findViewById(R.id.lyt_previews);
        // The APK theme page shows three previews once its info has loaded.
        waitFor(() -> previews.getChildCount() == 3);
        assertEquals("Download", button.getText().toString());

        button.performClick();
        // The install intent is read only after the APK file exists on disk.
        waitFor(() -> DownloadManager2.getInstance(app).getApkFile(FOREST).exists());
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(DownloadManager2.getInstance(app).getApkFile(FOREST).getPath(), install.getData().getPath());

        // Host part: the installer installs the theme, and the user comes back to the page.
        PackageInfo installed = new PackageInfo();
        installed.packageName = FOREST;
        // Registering the package and then pausing and resuming the page lets it recheck the
        // installed state, so the button label changes to Apply.
        shadowOf(app.getPackageManager()).installPackage(installed);
        page.pause().resume();
        assertEquals("Apply", button.getText().toString());
        button.performClick();
        assertEquals(FOREST, LauncherPrefs.getCurrentThemeId(app));
        assertNotNull(started("app.wd.launcher.action.MAIN"));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void diyThemePageDownloadsImportsAppliesSharesRenamesAndDeletes() throws Exception {
        ActivityController<DiyThemeApplyActivity> page = open(link("/diy/", "Aurora"));
        final LinearLayout previews = (LinearLayout) page.get().findViewById(R.id.lyt_previews);
        // The DIY theme Aurora has two previews, while the APK theme has three.
        waitFor(() -> previews.getChildCount() == 2);

        // terms
        page.get().findViewById(R.id.upload_tv).performClick();
        Intent terms = started(WebActivity.class.getName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, terms).setup().get();
        // The WebView is expected to be the first child of the content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://terms.example/term.html", shadowOf(view).getLastLoadedUrl());

        // share: the preview goes to the server and a short link to the share sheet
        page.get().findViewById(R.id.share_btn).performClick();
        // One-element array so the lambda can store the intent it found.
        final Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = started(ThemeShareActivity.class.getName())) != null);
        String shortLink = share[0].getStringExtra(ThemeShareActivity.EXTRA_SHARE_THEME_LINK);
        assertTrue(shortLink, shortLink.startsWith("https://www.googleapis.com/s/"));
        HttpURLConnection expand = (HttpURLConnection) new URL(shortLink).openConnection();
        // Redirects are not followed, so the short link's Location header can be read; it holds
        // the long link with the theme and preview parameters.
        expand.setInstanceFollowRedirects(false);
        Uri shared = Uri.parse(expand.getHeaderField("Location"));
        assertEquals("Aurora", shared.getQueryParameter("theme"));
        // The preview parameter names the file the share uploaded.
        assertTrue(new File(StubServer.dir("diythemes"), "uploads/" + shared.getQueryParameter("preview")).isFile());

        // download, import and apply
        page.get().findViewById(R.id.download_btn).performClick();
        waitFor(() -> page.get().isFinishing());
        String applied = LauncherPrefs.getCurrentThemeId(app);
        // An imported DIY theme's id is its name, an underscore and 13 digits.
        assertTrue(applied, applied.matches("Aurora_\\d{13}"));
        assertTrue(new File(themeDir(applied), "theme_config.xml").isFile());
        assertTrue(new File(themeDir(applied), "wallpaper.jpg").isFile());
        assertNotNull(started("app.wd.launcher.action.MAIN"));

        // the installed theme's page: its button renames and applies it
        DiyThemeInfo local = new DiyThemeInfo();
        local.themeName = applied;
        local.previews = new String[]{Uri.fromFile(new File(themeDir(applied), "preview0.jpg")).toString()};
        // from = 5 with a file-URI preview opens the page of a theme already installed; the delete
        // button stays hidden while that theme is applied.
        DiyThemeApplyActivity installed = open(page(5, local)).get();
        assertFalse(installed.findViewById(R.id.delete_btn).isShown());
        installed.findViewById(R.id.download_btn).performClick();
        String renamed = LauncherPrefs.getCurrentThemeId(app);
        // Applying an installed theme again gives it a new id and moves its files: the old
        // directory is gone and the wallpaper sits under the new one.
        assertTrue(renamed, renamed.matches("Aurora_\\d{13}") && !renamed.equals(applied));
        assertFalse(themeDir(applied).exists());
        assertTrue(new File(themeDir(renamed), "wallpaper.jpg").isFile());

        // once another theme is applied, it can be deleted
        DiyThemeInfo builtIn = new DiyThemeInfo();
        builtIn.themeName = "app.wd.launcher";
        builtIn.previews = new String[0];
        // The built-in launcher theme goes through the same button and makes the DIY theme no
        // longer current, which allows deleting it.
        open(page(5, builtIn)).get().findViewById(R.id.download_btn).performClick();
        assertEquals("app.wd.launcher", LauncherPrefs.getCurrentThemeId(app));
        local.themeName = renamed;
        installed = open(page(5, local)).get();
        installed.findViewById(R.id.delete_btn).performClick();
        // The delete only happens after the confirmation dialog's positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(themeDir(renamed).exists());
        assertTrue(installed.isFinishing());
    }

    @Test
    public void uploadCheckboxSendsTheWallpaperToTheServer() throws Exception {
        DiyThemeInfo theme = info("theme=Aurora");
        File picture = new File(app.getFilesDir(), "my_picture.jpg");
        // The wallpaper is copied into app storage so the theme points at a local file: URI, the
        // case where the checkbox uploads it.
        Files.copy(new File(StubServer.dir("diythemes"), "Aurora/wallpaper.jpg").toPath(), picture.toPath());
        theme.wallpaper = Uri.fromFile(picture).toString();
        ActivityController<DiyThemeApplyActivity> page = open(page(2, theme));
        ((CheckBox) page.get().findViewById(R.id.upload_checkbox)).setChecked(true);

        page.get().findViewById(R.id.download_btn).performClick();
        waitFor(() -> page.get().isFinishing());
        // The upload runs in a started service, so it can only happen after the page has finished
        // and the queued services have been run.
        runStartedServices();
        final String[] uploaded = new String[1];
        waitFor(() -> (uploaded[0] = uploadedWallpaper()) != null);
        // the server lists it: a link with the uploaded wallpaper shows the theme over it
        assertEquals("http://m.share-site.example/diy/uploads/" + uploaded[0],
                info("theme=Aurora&wp_upload=" + uploaded[0]).wallpaper);
    }

    /** A theme without a wallpaper is shared; a stored theme whose data can't be read opens empty. */
    @Test
    public void themeWithoutWallpaperIsSharedAndUnreadableDataOpensAnEmptyPage() throws Exception {
        DiyThemeInfo theme = info("theme=Aurora");
        theme.wallpaper = null;
        // from = 1 with a null wallpaper: the share must still reach ThemeShareActivity.
        open(page(1, theme)).get().findViewById(R.id.share_btn).performClick();
        final Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = started(ThemeShareActivity.class.getName())) != null);

        // "{" is not valid JSON. The page still opens, and clicking download leaves it open.
        DiyThemeApplyActivity unreadable = open(new Intent().putExtra("from", 5).putExtra("theme_info_data", "{")).get();
        unreadable.findViewById(R.id.download_btn).performClick();
        assertFalse(unreadable.isFinishing());
    }

    /** Left before the theme info or the share link arrives, the page opens nothing afterwards. */
    @Test
    public void pageLeftBeforeTheServerAnswersOpensNothing() throws Exception {
        final boolean[] finished = new boolean[1];
        // Marks when the theme-info request for the destroyed page has completed, so the test
        // knows its response has been handled.
        LauncherApp.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("getsharethemeinfo")) {
                finished[0] = true;
            }
        });
        // Destroyed right after setup, before the server answers; reaching the next step without a
        // crash is what this part checks.
        open(link("/diy/", "Aurora")).destroy();
        waitFor(() -> finished[0]);

        // The share goes on to the server, but no share screen opens.
        ActivityController<DiyThemeApplyActivity> page = open(page(1, info("theme=Aurora")));
        Fragment fragment = page.get().getSupportFragmentManager().findFragmentById(R.id.container);
        final LinearLayout previews = (LinearLayout) page.get().findViewById(R.id.lyt_previews);
        // Also waits for the fragment's pendingImageLoads counter to reach 0, so the previews the
        // share sends have finished loading.
        waitFor(() -> previews.getChildCount() == 2
                && ReflectionHelpers.<AtomicInteger>getField(fragment, "pendingImageLoads").get() == 0);
        File uploads = new File(StubServer.dir("diythemes"), "uploads");
        // The count before sharing, because files from earlier tests stay in the directory.
        int before = uploads.list() == null ? 0 : uploads.list().length;
        page.get().findViewById(R.id.share_btn).performClick();
        page.destroy();
        waitFor(() -> uploads.list() != null && uploads.list().length == before + 1);
        // The share's link comes through the main thread: it runs while the tasks are awaited.
        final boolean[] tasksDone = new boolean[1];
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker runs, every task
        // queued before it has finished; idling the looper afterwards delivers their results to
        // the main thread.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> tasksDone[0] = true);
        waitFor(() -> tasksDone[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(ThemeShareActivity.class.getName()));
    }

    /** A stale zip whose md5 differs is fetched again; a theme without previews still completes. */
    @Test
    public void downloaderRefetchesStaleZipAndToleratesMissingPreviews() throws Exception {
        DiyThemeInfo theme = info("theme=Aurora");
        // With previews set to null, the download must still complete.
        theme.previews = null;
        File zip = new File(AppConfig.downloadThemeDir, "Aurora.zip");
        zip.getParentFile().mkdirs();
        // A file already exists at the downloader's path with content whose md5 cannot match the
        // theme's, so it has to be downloaded again.
        Files.write(zip.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        final Boolean[] result = new Boolean[1];
        new DiyThemeDownloader(app).downloadTheme(theme, new DiyThemeDownloader.DiyThemeDownloaderListener() {
            public void onStart() {
            }

            public void onProgress(int percent) {
            }

            public void onComplete(boolean success) {
                result[0] = success;
            }
        });
        waitFor(() -> result[0] != null);
        assertTrue(result[0]);
        // After the new download, the zip's md5 equals the one the server reported.
        assertEquals(theme.md5, unnamed.FileUtils.getFileMd5(zip));
    }

    /** Importing a theme that has no wallpaper next to an earlier import still reports. */
    @Test
    public void importWithoutWallpaperReports() throws Exception {
        // Creates only the Bare directory; theme_config.xml itself is not written, and there is no
        // wallpaper.
        new File(new File(AppConfig.downloadThemeDir, "Bare"), "theme_config.xml").getParentFile().mkdirs();
        // An earlier import of the same theme already exists beside the new target.
        themeDir("Bare_1700000000000").mkdirs();
        final Boolean[] result = new Boolean[1];
        new DiyThemeDownloader(app).importTheme("Bare", "Bare_1800000000000", success -> result[0] = success);
        waitFor(() -> result[0] != null);
        assertTrue(result[0]);
        assertTrue(themeDir("Bare_1800000000000").isDirectory());
    }
}

/*
 * Runs the app's DownloadManager under Robolectric against StubServer, which starts once for the
 * class. Each test clears the singletons, registers a listener that records every callback as a
 * string, then starts the queued DownloadService intents and advances the main looper until the
 * expected event appears. The tests check that an archive lands in the DIY widget folder with the
 * server file's MD5 and progress inside 0 to 100, and that a missing archive fails and leaves no
 * file in the no-media theme folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.wd.download.providers.DownloadService;
import stubs.StubServer;

/** The app's download manager over the downloads provider and DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final String ZIP = "http://m.share-site.example/diy/Aurora/Aurora.zip";
    private Application app;
    /**
     * Callbacks are stored as "progress id percent", "success id path" or "failed id reason", and
     * the tests wait for these exact strings; JUnit creates a new instance for each test, so the
     * list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Host part: the phone's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Host part: each test is a fresh start of the app.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
    }

    /**
     * Each test calls this once and keeps the id it gets back, because the event strings carry
     * that id.
     */
    private DownloadManager manager() {
        DownloadManager manager = DownloadManager.getInstance(app);
        manager.addDownloadListener(new DownloadManager.DownloadListener2() {
            public void onDownloadProgress(long id, int progress) {
                events.add("progress " + id + " " + progress);
            }

            public void onDownloadSuccess(long id, String filePath) {
                events.add("success " + id + " " + filePath);
            }

            public void onDownloadFailed(long id, String filePath, String reason) {
                events.add("failed " + id + " " + reason);
            }
        });
        return manager;
    }

    /** Host part: the system runs the download service the app started, and the phone's clock moves. */
    private void runDownloads(BooleanSupplier done) throws InterruptedException {
        // Drains every service start the app has requested so far and runs only the
        // DownloadService ones, with flags 0 and start id 1; other intents are dropped, and
        // services requested after this loop are not run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
        // Polls for up to 10 s of real time; each pass advances the main looper's fake clock by 10
        // ms and then sleeps 5 ms so background threads can progress, and a timeout fails with the
        // events recorded so far.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void archiveDownloadCompletesIntoItsFile() throws Exception {
        long id = manager().downloadArchive(ZIP, "Aurora.zip");
        File file = new File(ThemePaths.getDiyWidgetDir(), "Aurora.zip");
        // The success event carries the absolute path, so the string built for the wait below only
        // matches if this path is absolute.
        assertTrue(file.isAbsolute());
        runDownloads(() -> events.contains("success " + id + " " + file.getAbsolutePath()));
        assertEquals(FileUtils.getFileMd5(new File(StubServer.dir("diythemes"), "Aurora/Aurora.zip")), FileUtils.getFileMd5(file));
        // progress was polled while it ran, never past 100 and never negative
        for (String event : events) {
            if (event.startsWith("progress ")) {
                // The percent is the last space-separated token, for example "progress 3 45" gives
                // 45.
                int progress = Integer.parseInt(event.substring(event.lastIndexOf(' ') + 1));
                assertTrue(event, progress >= 0 && progress <= 100);
            }
        }
    }

    @Test
    public void missingFileFailsAndLeavesNoFile() throws Exception {
        long id = manager().downloadArchiveToCache("http://m.share-site.example/diy/none.zip", "none.zip");
        // The reason must be exactly "Download failed"; any other reason runs into the 10 s
        // timeout.
        runDownloads(() -> events.contains("failed " + id + " Download failed"));
        assertFalse(new File(ThemePaths.getNoMediaThemeDir(), "none.zip").exists());
    }
}

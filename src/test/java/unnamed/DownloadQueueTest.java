/*
 * Runs the download queue created by ThemeManagerFactory against a local HttpServer that is
 * started for each test. The server serves a 50 000-byte body at /theme.apk and answers a Range
 * header from its starting offset with 206. Each test queues one task under id 7 with a Recorder,
 * waits up to about 5 s for it to finish, then flushes the main looper so callbacks posted there
 * are recorded. The tests check a full download, a resume from an existing .tmp file, and an error
 * that leaves no file for an unknown path.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download queue that LauncherApp initialises and the theme detail screen uses. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final byte[] body = new byte[50000];
    /**
     * One entry per request; String.valueOf turns a missing header into "null", so a plain GET
     * records "null".
     */
    private final List<String> ranges = new ArrayList<>();
    private String base;

    @Before
    public void startServer() throws Exception {
        // Every byte depends on its index, so bytes written at a wrong offset would not match the
        // body.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/theme.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // All non-digits are stripped, so "bytes=1234-" gives 1234 and the reply is a 206 with
            // the remaining 48 766 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Must run before createTask and ThemeManagerHolder.getInstance are used in the tests.
        ThemeManagerFactory.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Only start, 100 %, cancel, complete and error are recorded; intermediate percentages are
     * dropped, so the expected lists do not depend on how the body is split into chunks.
     */
    private static class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();
        String file;

        public void onStart(int id, boolean done, long completed, DownloadInfo info, long total) {
            events.add("start " + id + " " + completed + "/" + total);
        }
        public void onProgress(int id, int percent, long completed) {
            if (percent == 100) events.add("100%");
        }
        public void onCancel(int id) { events.add("cancel"); }
        public void onComplete(int id, String path) { events.add("complete " + id); file = path; }
        public void onError(int id, Exception e) { events.add("error " + id); }
    }

    /**
     * The wait does not fail on its own after 500 × 10 ms; a task that has not finished is caught
     * by the assertions that follow.
     */
    private Recorder run(DownloadHandle task) throws Exception {
        Recorder r = new Recorder();
        ThemeManagerHolder.getInstance().addTask(7, task, r);
        for (int i = 0; i < 500 && !task.isFinished(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    @Test
    public void downloadsTheFileAndReportsProgress() throws Exception {
        String dir = tmp.getRoot().getPath();
        DownloadHandle task = ThemeManagerFactory.createTask(base + "/theme.apk", dir, "a.apk", true, true);
        Recorder r = run(task);
        assertTrue(task.isStarted() && task.isFinished());
        // In "0/50000" the first number is the bytes already present and the second is the total
        // length.
        assertEquals(Arrays.asList("start 7 0/50000", "100%", "complete 7"), r.events);
        assertArrayEquals(body, Files.readAllBytes(new File(r.file).toPath()));
    }

    @Test
    public void continuesAPartialDownloadWithARangeRequest() throws Exception {
        File dir = tmp.getRoot();
        // The first 1234 bytes are placed in b.apk.tmp so the queue has a partial download to
        // continue.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "b.apk.tmp"))) {
            out.write(body, 0, 1234);
        }
        Recorder r = run(ThemeManagerFactory.createTask(base + "/theme.apk", dir.getPath(), "b.apk", true, true));
        // Exactly one request was made, and it asked only for the missing tail.
        assertEquals(Arrays.asList("bytes=1234-"), ranges);
        assertEquals("start 7 1234/50000", r.events.get(0));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "b.apk").toPath()));
    }

    @Test
    public void aMissingFileIsAnErrorAndLeavesNoFile() throws Exception {
        // No context is registered for /none.apk, so HttpServer answers 404.
        DownloadHandle task = ThemeManagerFactory.createTask(base + "/none.apk", tmp.getRoot().getPath(), "c.apk", true, true);
        Recorder r = run(task);
        // No start event is expected, only the error.
        assertEquals(Arrays.asList("error 7"), r.events);
        assertFalse(new File(tmp.getRoot(), "c.apk").exists());
    }
}

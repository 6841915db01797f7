/*
 * Sends the app's Volley and loopj requests to the hosts the app names; StubServer, started once
 * for the class, answers them. Volley delivers results on the main looper, so await idles the
 * Robolectric main looper while it polls a future, and the loopj test polls a status flag the same
 * way. The first test chains two requests: theme info by GET, then a POST whose JSON body carries
 * the apkUrl from the first reply. The second test downloads a theme APK into DownloadManager2's
 * temp file and compares it byte for byte with the file StubServer serves.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.wd.launcher.theme.bean.ShortUrlInfo;

import com.android.volley.RequestQueue;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.mytoolbox.PostGsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The app's online requests, by the hosts the code names, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRequestsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Has no timeout, so a request that never completes blocks the test; future.get rethrows a
     * request error wrapped in an ExecutionException.
     */
    private static <T> T await(Future<T> future) throws Exception {
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get();
    }

    /** Theme info (http) as ThemeApplyFragment asks for it, then a short URL (https) as sharing does. */
    @Test
    public void volleyReadsThemeInfoAndShortUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue queue = Volley.newRequestQueue(context);
        RequestFuture<ApkThemeInfo> info = RequestFuture.newFuture();
        // The future acts as both the success listener and the error listener, so either outcome
        // completes it.
        queue.add(new GsonRequest<>("http://m.share-site.example/api/getTheme.php?themepkg=app.wd.launcher.theme.ocean"
                + DeviceInfo.buildBaseQuery(context, false), ApkThemeInfo.class, null, info, info));
        ApkThemeInfo theme = await(info);
        assertEquals("Ocean Blue", theme.name);
        assertEquals(1, theme.downloads);
        assertEquals("http://themes.example/theme/app.wd.launcher.theme.ocean/app.wd.launcher.theme.ocean.apk", theme.apkUrl);
        assertEquals(3, theme.previews.length);

        RequestFuture<ShortUrlInfo> shortUrl = RequestFuture.newFuture();
        // The long URL in the body is the apkUrl just read, so the echoed longUrl checked below
        // must equal it.
        queue.add(new PostGsonRequest<>("https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY", ShortUrlInfo.class,
                "{\"longUrl\":\"" + theme.apkUrl + "\"}", Collections.singletonMap("Content-Type", "application/json"), shortUrl, shortUrl));
        ShortUrlInfo answer = await(shortUrl);
        assertEquals(theme.apkUrl, answer.longUrl);
        // Only the prefix of the generated id is checked.
        assertTrue(answer.id.startsWith("https://www.googleapis.com/"));
    }

    /** A theme APK fetched by loopj as ThemeApplyFragment's download does. */
    @Test
    public void loopjDownloadsThemeApk() throws Exception {
        String pkg = "app.wd.launcher.theme.forest";
        DownloadManager2 manager = DownloadManager2.getInstance(RuntimeEnvironment.getApplication());
        File tempFile = manager.getTempFile(pkg);
        FileUtils.prepareFile(tempFile);
        // A one-element array lets the anonymous handler write the result: 0 while waiting, the
        // HTTP status on success, -1 on failure.
        final int[] status = {0};
        manager.download("http://themes.example/theme/" + pkg + "/" + pkg + ".apk", new FileAsyncHttpResponseHandler(tempFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                status[0] = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                status[0] = -1;
            }
        });
        // This loop has no timeout, and a failure stops it with -1, which the next assertion
        // rejects.
        while (status[0] == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(200, status[0]);
        assertArrayEquals(Files.readAllBytes(new File(StubServer.dir("themes"), pkg + "/" + pkg + ".apk").toPath()),
                Files.readAllBytes(tempFile.toPath()));
    }
}

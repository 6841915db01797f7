/*
 * Keeps one shared downloader that starts HTTP GETs through a single AsyncHttpClient and records
 * each URL's RequestHandle. Callers use these handles to ask whether a URL is still downloading or
 * to cancel it. It also picks where downloads are saved: a folder on external storage when that is
 * mounted, otherwise a folder under the app's files dir. Inside that folder it builds the .apk and
 * temporary file names.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.HashMap;

public class DownloadManager2 {
    private static final String TAG = DownloadManager2.class.getSimpleName();

    private static final String DOWNLOAD_PATH = "wunderlauncher" + File.separator + "download";

    private static DownloadManager2 instance;

    /**
     * Created on the first call and kept; later calls ignore their context argument.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2(context);
        }
        return instance;
    }

    private Context appContext;
    private HashMap<String, RequestHandle> requestHandles;
    private AsyncHttpClient httpClient;


    private DownloadManager2(Context context) {
        // Holds only the application context, so the shared instance does not keep an activity
        // alive.
        appContext = context.getApplicationContext();
        httpClient = new AsyncHttpClient();
        httpClient.setMaxConnections(10);
        // Allows at most one retry, with 8000 ms as the library's timeout value; redirects are
        // followed, and up to 10 connections run at once.
        httpClient.setMaxRetriesAndTimeout(1, 8000);
        httpClient.setEnableRedirects(true);
        requestHandles = new HashMap<String, RequestHandle>();
    }

    public void download(String url, FileAsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle = httpClient.get(appContext, url, responseHandler);
        // Downloading the same URL again replaces the stored handle, so later checks see only the
        // newest request.
        requestHandles.put(url, requestHandle);
    }

    public boolean isDownloading(String url) {
        RequestHandle requestHandle = requestHandles.get(url);
        // False for unknown URLs and for handles that finished or were cancelled.
        if (requestHandle != null && !requestHandle.isFinished() && !requestHandle.isCancelled()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean cancelDownload(String url) {
        boolean cancelled = false;

        RequestHandle requestHandle = requestHandles.get(url);
        // Only a running request is cancelled and dropped from the map; finished entries stay. The
        // return value is what RequestHandle.cancel reports.
        if (requestHandle != null && !requestHandle.isCancelled() && !requestHandle.isFinished()) {
            cancelled = requestHandle.cancel(true);
            requestHandles.remove(url);
        }
        return cancelled;
    }

    /**
     * Download directory on external storage, or in the app's files dir when storage is not mounted.
     */
    public File getDownloadDir() {
        File dir;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_PATH);
        } else {
            dir = new File(appContext.getFilesDir(), "download");

            if (!dir.isDirectory() &&
                    !(dir.getParentFile().isDirectory() || dir.getParentFile().mkdirs())) {
                // Failed to create app specific dir in filesDir for some reason.
                // Fall back to external directory
                dir = new File(Environment.getExternalStorageDirectory(),
                        Environment.DIRECTORY_DOWNLOADS);
            }

            FileUtils.ensureDirectory(dir);
        }

        return dir;
    }

    public File getApkFile(String path) {
        File dir = getDownloadDir();
        // Example: path "game" gives <download dir>/game.apk, and getTempFile gives game.apk.temp
        // in the same folder. Each call runs getDownloadDir again.
        return new File(dir.getAbsolutePath() + File.separator + path + ".apk");
    }

    public File getTempFile(String path) {
        File dir = getDownloadDir();
        return new File(dir.getAbsolutePath() + File.separator + path + ".apk" + ".temp");
    }
}

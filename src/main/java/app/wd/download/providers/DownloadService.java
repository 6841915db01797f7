/*
 * Drains the pending rows of the downloads table in _id order, one transfer at a time. Each pass
 * claims a row by switching it from pending to running in one conditional update, then streams the
 * HTTP body into the row's file. Progress writes use the same status check, so a row deleted or
 * reset by DownloadProvider makes the next write fail and the transfer stop. The first intent in a
 * process first returns rows left running to pending. A retry puts the row back to pending, and
 * the provider then sends a new start.
 */
package app.wd.download.providers;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.FileUtils;
import unnamed.IoUtils;
import unnamed.Logger;
import unnamed.NetworkUtils;

/**
 * Fetches the pending rows of the downloads table one after the other into their files, keeps
 * their byte counts up to date and broadcasts the outcome of each: DOWNLOAD_COMPLETE,
 * DOWNLOAD_FAILED, DOWNLOAD_NET_ERROR, or DOWNLOAD_RETRY before another try.
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";
    /**
     * A row gets this many extra attempts after I/O errors while the network is up, three attempts
     * in all.
     */
    private static final int MAX_RETRIES = 2;

    /**
     * Static, so running rows are reset once per process, not once per intent.
     */
    private static boolean staleRowsReset;

    private Uri contentUri;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        contentUri = DownloadContentProvider.contentUri(getPackageName());
        // Held by every worker, so none takes a row before the reset is done.
        synchronized (DownloadService.class) {
            if (!staleRowsReset) {
                // Rows still running were left by a process that was killed; they start again.
                staleRowsReset = true;
                ContentValues stale = new ContentValues();
                stale.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
                stale.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
                getContentResolver().update(contentUri, stale, "status=?",
                        new String[]{String.valueOf(DownloadManager.STATUS_RUNNING)});
            }
        }
        String[] columns = {"_id", DownloadContentProvider.COLUMN_URI, DownloadContentProvider.COLUMN_FILE,
                DownloadContentProvider.COLUMN_FAILED};
        while (true) {
            Cursor cursor = getContentResolver().query(contentUri, columns, "status=?",
                    new String[]{String.valueOf(DownloadManager.STATUS_PENDING)}, "_id");
            if (cursor == null) {
                return;
            }
            try {
                // With no pending row left the intent is done; a later insert or restart sends a
                // new one.
                if (!cursor.moveToFirst()) {
                    return;
                }
                long id = cursor.getLong(0);
                // The claim only works if the row is still pending. If it changed since the query,
                // the loop queries again instead of fetching it.
                if (setStatus(id, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, null)) {
                    download(id, cursor.getString(1), cursor.getString(2), cursor.getInt(3));
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void download(long id, String url, String path, int failed) {
        File file = new File(path);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                ContentValues values = new ContentValues();
                // The HTTP code goes into reason, e.g. 404, and no file is written.
                values.put(DownloadManager.COLUMN_REASON, code);
                finish(id, path, DownloadManager.STATUS_FAILED, values, "android.intent.action.DOWNLOAD_FAILED");
                return;
            }
            // getContentLength gives -1 when the server sends no length, which keeps the total
            // unknown.
            long total = connection.getContentLength();
            ContentValues values = new ContentValues();
            values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
            update(id, values);
            in = connection.getInputStream();
            out = FileUtils.openOutputStream(file);
            byte[] buffer = new byte[8192];
            long bytes = 0;
            long reported = 0;
            // The loop ends when read returns -1 at the end of the stream; each chunk goes
            // straight to the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                bytes += n;
                // Progress is written every 64 KB; a row that was removed or restarted meanwhile
                // stops this transfer.
                if (bytes - reported >= 65536) {
                    // With full 8192-byte reads, the first progress write comes at 65536 bytes,
                    // after eight chunks, and the next at 131072.
                    reported = bytes;
                    values = new ContentValues();
                    values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
                    if (!update(id, values)) {
                        IoUtils.closeQuietly(out);
                        file.delete();
                        return;
                    }
                }
            }
            out.close();
            values = new ContentValues();
            values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
            // The total becomes the number of bytes actually received, which also replaces -1 when
            // no length was sent.
            values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, bytes);
            finish(id, path, DownloadManager.STATUS_SUCCESSFUL, values, "android.intent.action.DOWNLOAD_COMPLETE");
        } catch (IOException e) {
            Logger.logVerbose(TAG, "download " + id + " failed: " + e.getMessage());
            IoUtils.closeQuietly(out);
            file.delete();
            ContentValues values = new ContentValues();
            // Without a network the row fails at once, and its retry count stays as it was.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                finish(id, path, DownloadManager.STATUS_FAILED, values, "android.intent.action.DOWNLOAD_NET_ERROR");
            } else if (failed < MAX_RETRIES) {
                values.put(DownloadContentProvider.COLUMN_FAILED, failed + 1);
                values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
                finish(id, path, DownloadManager.STATUS_PENDING, values, "android.intent.action.DOWNLOAD_RETRY");
            } else {
                finish(id, path, DownloadManager.STATUS_FAILED, values, "android.intent.action.DOWNLOAD_FAILED");
            }
        } finally {
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Updates a running row; false when it is no longer running.
     */
    private boolean update(long id, ContentValues values) {
        // Running to running keeps the status and only writes the values. Zero rows changed means
        // the row was deleted or reset to pending.
        return setStatus(id, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_RUNNING, values);
    }

    private boolean setStatus(long id, int from, int to, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        // The status goes into the caller's ContentValues. The WHERE clause on the old status
        // makes the change apply only to a row still in that status.
        values.put(DownloadManager.COLUMN_STATUS, to);
        return getContentResolver().update(contentUri, values, "_id=? AND status=?",
                new String[]{String.valueOf(id), String.valueOf(from)}) > 0;
    }

    private void finish(long id, String path, int status, ContentValues values, String action) {
        if (setStatus(id, DownloadManager.STATUS_RUNNING, status, values)) {
            Intent intent = new Intent(action);
            // The broadcast is limited to this app's package and carries the download id and the
            // file path.
            intent.setPackage(getPackageName());
            intent.putExtra("extra_download_id", id);
            intent.putExtra("extra_download_file", path);
            sendBroadcast(intent);
        } else {
            // removed or restarted meanwhile
            new File(path).delete();
        }
    }
}

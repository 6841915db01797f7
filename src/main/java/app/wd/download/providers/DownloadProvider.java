/*
 * Turns download requests into rows of the downloads table through a ContentResolver and reads
 * back their progress. enqueue inserts a row built by DownloadRequest, and the provider then
 * starts DownloadService. remove deletes rows and restart resets them to pending. The service
 * notices either change on its next write that checks the status. getDownloadBytes polls the byte
 * columns of one row.
 */
package app.wd.download.providers;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Client of the downloads table: queues, removes and restarts downloads and reads their progress.
 */
public class DownloadProvider {

    private final ContentResolver resolver;
    private final Uri contentUri;

    public DownloadProvider(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.contentUri = DownloadContentProvider.contentUri(packageName);
    }

    /**
     * Queues the request; DownloadService fetches it. Returns the download id.
     */
    public long enqueue(DownloadRequest request) {
        // The id is the last path segment of the uri that the provider's insert returns.
        return ContentUris.parseId(resolver.insert(contentUri, request.toContentValues()));
    }

    /**
     * Forgets the downloads; a running one stops and its file is deleted.
     */
    public void remove(long... ids) {
        // Each id gets its own delete. If the service is fetching that row, its next progress or
        // final write fails and it deletes the file.
        for (long id : ids) {
            resolver.delete(contentUri, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Fetches the downloads again from the start.
     */
    public void restart(long... ids) {
        ContentValues values = new ContentValues();
        // Resets every counter the service keeps, so the row looks newly queued. Setting pending
        // makes the provider start the service, and a transfer still running on the row loses its
        // claim and stops.
        values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
        values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
        values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, -1);
        values.put(DownloadContentProvider.COLUMN_FAILED, 0);
        for (long id : ids) {
            resolver.update(contentUri, values, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * {bytes so far, total bytes}; the total is -1 while unknown, and {0, -1} for an unknown id.
     */
    public int[] getDownloadBytes(long id) {
        int[] bytes = {0, -1};
        Cursor cursor = resolver.query(contentUri, new String[]{DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES}, "_id=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Both columns are read as int, in projection order: bytes so far, then the total.
                bytes[0] = cursor.getInt(0);
                bytes[1] = cursor.getInt(1);
            }
            cursor.close();
        }
        return bytes;
    }

    public static class DownloadRequest {
        private final Uri uri;
        private String destination;
        private String mimeType;
        private int downloadType;

        public DownloadRequest(Uri uri) {
            this.uri = uri;
        }

        public void setDestination(String dir, String fileName) {
            // getAbsolutePath stores a path that does not depend on the working directory.
            // toContentValues needs this call first, since new File(null) throws
            // NullPointerException.
            destination = new File(dir, fileName).getAbsolutePath();
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * 0 for an APK, 1 for an archive.
         */
        public void setDownloadType(int downloadType) {
            this.downloadType = downloadType;
        }

        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(DownloadContentProvider.COLUMN_URI, uri.toString());
            // The title is the last name of the destination path, e.g. /dir/app.apk gives app.apk.
            values.put(DownloadManager.COLUMN_TITLE, new File(destination).getName());
            values.put(DownloadContentProvider.COLUMN_FILE, destination);
            values.put(DownloadManager.COLUMN_MEDIA_TYPE, mimeType);
            values.put(DownloadContentProvider.COLUMN_TYPE, downloadType);
            return values;
        }
    }
}

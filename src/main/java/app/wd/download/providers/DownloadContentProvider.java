/*
 * Stores downloads in one SQLite table behind a content provider and starts DownloadService
 * whenever a row becomes pending. Clients build the address with contentUri. Every inserted row is
 * forced to pending. The service claims and updates rows through update, matching on the status it
 * expects. Each insert or update stamps last_modified_timestamp. Only an insert, or an update that
 * sets status to pending and changes at least one row, sends the start intent.
 */
package app.wd.download.providers;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The downloads table (content://<package>.downloads/downloads), with the column names and status
 * values of android.app.DownloadManager. A new or restarted row starts DownloadService.
 */
public class DownloadContentProvider extends ContentProvider {

    static final String TABLE = "downloads";
    static final String COLUMN_URI = "uri";
    static final String COLUMN_FILE = "local_filename";
    static final String COLUMN_TYPE = "download_type";
    static final String COLUMN_FAILED = "num_failed";

    private SQLiteOpenHelper helper;

    static Uri contentUri(String packageName) {
        return Uri.parse("content://" + packageName + ".downloads/" + TABLE);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The defaults give a new row reason 0, bytes_so_far 0, num_failed 0 and
                // total_size -1. Readers treat -1 as a size that is not yet known.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_URI + " TEXT, title TEXT, " + COLUMN_FILE + " TEXT, media_type TEXT, "
                        + COLUMN_TYPE + " INTEGER, status INTEGER, reason INTEGER DEFAULT 0, "
                        + "total_size INTEGER DEFAULT -1, bytes_so_far INTEGER DEFAULT 0, "
                        + COLUMN_FAILED + " INTEGER DEFAULT 0, last_modified_timestamp INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is not read: selection and its arguments alone pick the rows, across the whole
        // table.
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any status the caller passed is replaced, so every new row waits for the service to
        // claim it.
        values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        startDownloads();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        Integer status = values.getAsInteger(DownloadManager.COLUMN_STATUS);
        // Only a switch to pending wakes the service, for a restart or a retry of an existing row.
        // The service's own progress writes and final statuses do not start it again.
        if (count > 0 && status != null && status == DownloadManager.STATUS_PENDING) {
            startDownloads();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void startDownloads() {
        getContext().startService(new Intent(getContext(), DownloadService.class));
    }
}

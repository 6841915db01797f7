package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns image Uris (file:// or content://) into files that can be uploaded.
 */
public class FileShareUtils {
    private static final String TAG = "FileShareUtils";

    /**
     * The file behind the Uri: the path of a file Uri, the MediaStore file of a content Uri, or
     * else a copy made by createShareFile. Null for a null Uri.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            Logger.logVerbose(TAG, "no file column for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return createShareFile(context, uri);
    }

    /**
     * Copies the Uri's content to a file in the cache folder and returns its path; null when the
     * Uri is null or cannot be read.
     */
    public static String createShareFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "share" + File.separator + uri.getLastPathSegment() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            IoUtils.copyToFile(in, file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logVerbose(TAG, "cannot copy " + uri + ": " + e.getMessage());
            return null;
        }
    }
}

/*
 * Loads bitmaps and input streams from the app's packaged assets and copies assets, including
 * whole asset folders, to the file system. Each method catches IOException and prints its stack
 * trace instead of throwing, so callers get null, or nothing copied, and must check for that.
 * Copying treats a name that cannot be opened as a stream (FileNotFoundException) as a folder,
 * then lists it and recurses into each child.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Decodes straight from the asset stream and returns null when opening fails or the data
     * cannot be decoded; options may be null for default decoding.
     */
    public static Bitmap decodeAssetBitmap(AssetManager am, String name, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(name);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Default decoding: delegates with null options.
     */
    public static Bitmap decodeAsset(Context ctx, String name) {
        return decodeAssetWithOptions(ctx, name, null);
    }

    /**
     * Same as decodeAssetBitmap, but the AssetManager comes from the context's resources.
     */
    public static Bitmap decodeAssetWithOptions(Context ctx, String name, BitmapFactory.Options options) {
        android.content.res.Resources res = ctx.getResources();
        android.content.res.AssetManager am = res.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(name);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns an open stream that the caller must close, or null when the asset cannot be opened.
     */
    public static InputStream openAsset(Context ctx, String name) {
        android.content.res.Resources res = ctx.getResources();
        android.content.res.AssetManager am = res.getAssets();
        InputStream is = null;
        try {
            is = am.open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    // Copies an asset file, or recursively an asset directory, to the given location.
    public static void copyAssetToFile(Context ctx, String name, File dir) {
        AssetManager am = ctx.getAssets();
        try {
            InputStream is = am.open(name);
            IoUtils.copyToFile(is, dir);
        } catch (FileNotFoundException e) {
            // Creates the target folder first so each child copy lands inside it. Example: name
            // "themes" listing "a.png" copies "themes/a.png" to new File(dir, "a.png").
            dir.mkdirs();
            try {
                String[] files = am.list(name);
                for (String file : files) {
                    copyAssetToFile(ctx, name + '/' + file, new File(dir, file));
                }
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Do not leave a partially written file behind.
            dir.delete();
        }
    }

    /**
     * The path names the copy target itself, not its parent folder.
     */
    public static void copyAssetToPath(Context ctx, String name, String path) {
        File dir = new File(path);
        copyAssetToFile(ctx, name, dir);
    }
}

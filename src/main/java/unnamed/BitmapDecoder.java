/*
 * Decoding goes through two paths. Unsized decoders pass straight to BitmapFactory with options
 * built by createOptions. The sized decoder reads the stream fully into memory, measures the
 * image, picks inSampleSize with sampleSize and decodes again. The other helpers scale, create,
 * capture, recycle and save bitmaps, and they log failures rather than throw them. One ImageCache
 * is shared through getImageCache and is built on first request.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Null-safe bitmap helpers: a null source gives null, and running out of memory gives null
 * instead of an error. The boolean "opaque" of the decoders picks RGB_565 (no alpha) over
 * ARGB_8888.
 */
public class BitmapDecoder {

    /**
     * Built on first call of getImageCache, under the class lock, so concurrent callers get the
     * same cache.
     */
    private static ImageLoader.ImageCache sImageCache;

    /**
     * The stream is not closed here; the caller that opened it closes it.
     */
    public static Bitmap decode(InputStream is, BitmapFactory.Options options) {
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } catch (OutOfMemoryError e) {
            Logger.logWarning("BitmapDecoder", "decode: " + e);
            return null;
        }
    }

    public static Bitmap decodeStream(InputStream is, BitmapFactory.Options options) {
        return decode(is, options);
    }

    public static Bitmap decode(InputStream is, boolean opaque) {
        return decode(is, createOptions(opaque));
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers width x height.
     */
    public static Bitmap decode(InputStream is, int width, int height, boolean opaque) {
        if (is == null) {
            return null;
        }
        try {
            // The whole stream is copied to a byte array because it can be read only once, while
            // the image is decoded twice.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            IoUtils.copy(is, bytes);
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = createOptions(opaque);
            // This first pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Example: a 1000x800 image with a 200x150 target gets sample 4 and decodes to
            // 250x200.
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            Logger.logWarning("BitmapDecoder", "decode: " + e);
            return null;
        }
    }

    public static Bitmap decodeScaled(InputStream is, int width, int height, boolean opaque) {
        return decode(is, width, height, opaque);
    }

    public static Bitmap decodeFile(File file, int width, int height, boolean opaque) {
        InputStream is = null;
        try {
            is = FileUtils.openInputStream(file);
            // The stream opened here is closed in finally, whether decoding works, fails or
            // returns null.
            return decode(is, width, height, opaque);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * No sampling here: the file is decoded at full size.
     */
    public static Bitmap decodeFile(String path, boolean opaque) {
        try {
            return BitmapFactory.decodeFile(path, createOptions(opaque));
        } catch (OutOfMemoryError e) {
            Logger.logWarning("BitmapDecoder", "decodeFile: " + e);
            return null;
        }
    }

    /**
     * The bitmap scaled to width x height (filter smooths it); the source is kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        // A null bitmap or a size of zero or less returns the source unchanged; only running out
        // of memory gives null.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, filter);
        } catch (OutOfMemoryError e) {
            Logger.logWarning("BitmapDecoder", "scaleBitmap: " + e);
            return null;
        }
    }

    public static void recycle(Bitmap bitmap) {
        // The isRecycled check makes a second call on the same bitmap do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        recycle(bitmap);
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Logger.logWarning("BitmapDecoder", "createBitmap: " + e);
            return null;
        }
    }

    /**
     * The view as drawn at its current size, or null before it is laid out.
     */
    public static Bitmap captureView(View view) {
        // Width and height stay 0 until the view is laid out, and a bitmap cannot be created with
        // size 0.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps the transparent parts of the view transparent.
        Bitmap bitmap = createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * A new image cache for a Volley ImageLoader.
     */
    public static ImageLoader.ImageCache create() {
        return new LruBitmapCache();
    }

    /**
     * The image cache shared by the app's ImageLoaders.
     */
    public static synchronized ImageLoader.ImageCache getImageCache() {
        if (sImageCache == null) {
            sImageCache = create();
        }
        return sImageCache;
    }

    /**
     * Writes the bitmap as dir/name; the format follows the name's extension (PNG, WEBP, else JPEG).
     */
    public static void saveBitmap(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Lowercasing lets ".PNG" or ".Webp" pick their format too.
        String lower = name.toLowerCase();
        // Example: "icon.Png" gives PNG, "a.webp" gives WEBP, and "photo" or "x.jpg" gives JPEG.
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = FileUtils.openOutputStream(new File(dir, name));
            // Quality 90 affects JPEG and WEBP; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Logger.logWarning("BitmapDecoder", "saveBitmap: " + e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Copies the image resource's file as it is into file.
     */
    public static void saveResourceToFile(Context context, int resId, File file) {
        try {
            // The resource's bytes are copied without decoding. Any exception, including a missing
            // resource, is only logged.
            IoUtils.copyToFile(context.getResources().openRawResource(resId), file);
        } catch (Exception e) {
            Logger.logWarning("BitmapDecoder", "saveResourceToFile: " + e);
        }
    }

    public static void saveResourceToPath(Context context, int resId, String path) {
        saveResourceToFile(context, resId, new File(path));
    }

    private static BitmapFactory.Options createOptions(boolean opaque) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, but it has no alpha.
        options.inPreferredConfig = opaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * The result is 1, meaning full size, when either target is 0 or less.
     */
    static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample doubles only while both halved dimensions still reach the target. A
            // sampled bitmap is therefore never smaller than requested, unless the image already
            // was.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Brightness and blur for the DIY wallpaper editor. loadImage keeps the decoded picture as the
 * source; applyEffects draws it again, with the current brightness and blur, into the one bitmap
 * that getBitmap returns, so a view showing that bitmap only needs to be invalidated.
 */
public class ImageEffector {
    private Bitmap source;
    private Bitmap bitmap;
    private float brightness;
    private int blurRadius;

    /**
     * Decodes the picture at path to at most about width x height, sampled down by sampling
     * (the blur works on the smaller copy, and the preview is scaled up again).
     */
    public void loadImage(String path, int width, int height, int sampling) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = BitmapDecoder.sampleSize(options, width / sampling, height / sampling);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            source = null;
            bitmap = null;
            return;
        }
        source = decoded.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** -1 black, 0 as it is, 1 white. */
    public void setBrightness(float brightness) {
        this.brightness = Math.max(-1f, Math.min(1f, brightness));
    }

    public void setBlurRadius(int radius) {
        blurRadius = Math.max(0, radius);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void applyEffects() {
        if (source == null) {
            return;
        }
        float offset = brightness * 255;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, paint);
        canvas.setBitmap(null);
        if (blurRadius > 0) {
            blur(bitmap, blurRadius);
        }
    }

    /**
     * Box blur, one pass along the rows and one along the columns, written back into bitmap.
     */
    private static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blurLines(pixels, temp, w, h, 1, w, radius);
        blurLines(temp, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each pixel of count lines of length pixels (step apart inside a line, lineStep
     * apart between lines) over the pixels within radius, clamped at the line's ends.
     */
    private static void blurLines(int[] in, int[] out, int length, int count, int step, int lineStep, int radius) {
        int window = radius * 2 + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + Math.max(i - radius, 0) * step];
                int entering = in[start + Math.min(i + radius + 1, length - 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}

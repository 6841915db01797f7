package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws a glow and an inner shadow around the opaque shape of a bitmap. The one shared instance
 * changes its paints on every call, so draw calls must not run at the same time on different
 * threads.
 */
public class BlurShadowHelper
{
    static BlurShadowHelper instance;
    public int largeOffset;
    public int smallOffset;
    private BlurMaskFilter blurNormal2;
    private BlurMaskFilter blurNormal4;
    private BlurMaskFilter blurNormal6;
    private final Paint clearPaint = new Paint();
    private final Paint colorPaint = new Paint();
    private final Paint maskPaint = new Paint();
    private BlurMaskFilter blurOuter12;
    private BlurMaskFilter blurOuter2;
    private BlurMaskFilter blurOuter6;
    private BlurMaskFilter blurOuter1;

    private BlurShadowHelper(Context context)
    {
        // All blur radii and offsets scale with density. At a scale of 2.0, smallOffset is 2 and
        // largeOffset is 24 pixels.
        float f = AppRegistry.getInstance().getDensityScale();
        smallOffset = (int)(1.0F * f);
        largeOffset = (int)(12F * f);
        int i = 12;
        blurOuter12 = new BlurMaskFilter(f * (float)i, android.graphics.BlurMaskFilter.Blur.OUTER);
        i = 6;
        blurOuter6 = new BlurMaskFilter(f * (float)i, android.graphics.BlurMaskFilter.Blur.OUTER);
        i = 2;
        blurOuter2 = new BlurMaskFilter(f * (float)i, android.graphics.BlurMaskFilter.Blur.OUTER);
        blurOuter1 = new BlurMaskFilter(f, android.graphics.BlurMaskFilter.Blur.OUTER);
        blurNormal6 = new BlurMaskFilter(f * (float)(i = 6), android.graphics.BlurMaskFilter.Blur.NORMAL);
        blurNormal4 = new BlurMaskFilter(f * (float)(i = 4), android.graphics.BlurMaskFilter.Blur.NORMAL);
        blurNormal2 = new BlurMaskFilter(f * (float)(i = 2), android.graphics.BlurMaskFilter.Blur.NORMAL);
        colorPaint.setFilterBitmap(true);
        colorPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
        clearPaint.setAntiAlias(true);
    }

    /**
     * The instance is created on the first call. Later calls return it whatever context they pass.
     */
    public static BlurShadowHelper getInstance(Context paramContext)
    {
        if (instance == null)
            instance = new BlurShadowHelper(paramContext);
        return instance;
    }

    public void draw(Bitmap paramBitmap, Canvas canvas, int i, int j, int k)
    {
        draw(paramBitmap, canvas, i, j, true, k);
    }

    /**
     * Cuts away faint pixels and uses thickness 2, the widest outer glow.
     */
    public void draw(Bitmap paramBitmap, Canvas canvas, int i, int j)
    {
        draw(paramBitmap, canvas, i, j, 2);
    }

    /**
     * Uses thickness 1, the narrowest outer glow.
     */
    public void draw(Bitmap paramBitmap, Canvas canvas, int i, int j, boolean flag)
    {
        draw(paramBitmap, canvas, i, j, flag, 1);
    }

    /**
     * Replaces all of paramBitmap, which must be mutable, with the effect. Colour i fills the
     * outer glow and the inner shadow, and colour j fills a thin rim drawn on top. k picks the
     * thickness; any value other than 0, 1 or 2 throws.
     */
    public void draw(Bitmap paramBitmap, Canvas canvas, int i, int j, boolean flag, int k)
    {
        if (flag)
        {
            // clear pixels whose alpha is below 188
            int ai[] = new int[paramBitmap.getWidth() * paramBitmap.getHeight()];
            paramBitmap.getPixels(ai, 0, paramBitmap.getWidth(), 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight());
            int l = 0;
            do
            {
                if (l >= ai.length)
                    break;
                // The unsigned shift keeps alpha in 0..255 without sign extension.
                if (ai[l] >>> 24 < 188)
                    ai[l] = 0;
                l++;
            } while (true);
            paramBitmap.setPixels(ai, 0, paramBitmap.getWidth(), 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight());
        }
        Bitmap bitmap = paramBitmap.extractAlpha();
        BlurMaskFilter blurmaskfilter;
        // Thickness does not grow with k: 0 gives radius 6, 1 gives 2 and 2 gives 12, each times
        // density.
        switch (k)
        {
            case 0:
                blurmaskfilter = blurOuter6;
                break;
            case 1:
                blurmaskfilter = blurOuter2;
                break;
            case 2:
                blurmaskfilter = blurOuter12;
                break;
            default:
                throw new RuntimeException("Invalid blur thickness");
        }
        maskPaint.setMaskFilter(blurmaskfilter);
        int ai1[] = new int[2];
        // ai1 receives the offset that lines the larger glow bitmap up with the source.
        Bitmap bitmap1 = bitmap.extractAlpha(maskPaint, ai1);
        BlurMaskFilter blurmaskfilter2;
        if (k == 2)
            blurmaskfilter2 = blurOuter2;
        else
            blurmaskfilter2 = blurOuter1;
        maskPaint.setMaskFilter(blurmaskfilter2);
        int ai2[] = new int[2];
        Bitmap bitmap2 = bitmap.extractAlpha(maskPaint, ai2);
        canvas.setBitmap(bitmap);
        // SRC_OUT inverts the mask so it is opaque wherever the shape was transparent, and the
        // next blur bleeds inward.
        canvas.drawColor(0xff000000, android.graphics.PorterDuff.Mode.SRC_OUT);
        BlurMaskFilter blurmaskfilter1;
        switch (k)
        {
            case 0:
                blurmaskfilter1 = blurNormal4;
                break;
            case 1:
                blurmaskfilter1 = blurNormal2;
                break;
            case 2:
                blurmaskfilter1 = blurNormal6;
                break;
            default:
                throw new RuntimeException("Invalid blur thickness");
        }
        maskPaint.setMaskFilter(blurmaskfilter1);
        int ai3[] = new int[2];
        Bitmap bitmap3 = bitmap.extractAlpha(maskPaint, ai3);
        canvas.setBitmap(bitmap3);
        // DST_OUT erases the blur lying outside the shape, which leaves an inner shadow. It only
        // reaches inside the drawn mask's bounds, so the left and top margins are cleared
        // separately.
        canvas.drawBitmap(bitmap, -ai3[0], -ai3[1], clearPaint);
        canvas.drawRect(0.0F, 0.0F, -ai3[0], bitmap3.getHeight(), clearPaint);
        canvas.drawRect(0.0F, 0.0F, bitmap3.getWidth(), -ai3[1], clearPaint);
        canvas.setBitmap(paramBitmap);
        // The original pixels are dropped; only the effect layers remain.
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
        colorPaint.setColor(i);
        canvas.drawBitmap(bitmap3, ai3[0], ai3[1], colorPaint);
        canvas.drawBitmap(bitmap1, ai1[0], ai1[1], colorPaint);
        colorPaint.setColor(j);
        canvas.drawBitmap(bitmap2, ai2[0], ai2[1], colorPaint);
        // Detached so the canvas keeps no reference to the bitmaps recycled below.
        canvas.setBitmap(null);
        bitmap2.recycle();
        bitmap1.recycle();
        bitmap3.recycle();
        bitmap.recycle();
    }
}

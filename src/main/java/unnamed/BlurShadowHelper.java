/*
 * Turns a bitmap's shape into a coloured glow effect made of an outer blurred glow, a thin outer
 * rim and an inner shadow, all built from the shape's alpha. One shared instance holds the blur
 * filters and three paints. The filters are sized once from the display density. The main draw
 * method changes the paints' state as it goes: maskPaint gets a new mask filter before each alpha
 * extraction, and colorPaint gets a new colour before each layer is painted. The shorter draw
 * overloads only fill in defaults and call the full one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BlurShadowHelper
{
    static BlurShadowHelper instance;
    /**
     * Whole pixels for 12 and 1 density-scaled units, truncated: at density 1.5, largeOffset is 18
     * and smallOffset is 1.
     */
    public int largeOffset;
    public int smallOffset;
    private BlurMaskFilter blurNormal2;
    private BlurMaskFilter blurNormal4;
    private BlurMaskFilter blurNormal6;
    /**
     * clearPaint uses DST_OUT, so whatever it draws erases the destination in proportion to its
     * own alpha.
     */
    private final Paint clearPaint = new Paint();
    private final Paint colorPaint = new Paint();
    private final Paint maskPaint = new Paint();
    private BlurMaskFilter blurOuter12;
    private BlurMaskFilter blurOuter2;
    private BlurMaskFilter blurOuter6;
    private BlurMaskFilter blurOuter1;

    private BlurShadowHelper(Context context)
    {
        // Every blur radius below is a fixed number of units times this scale, so the filters
        // match the density seen when the single instance was built.
        float scale = AppRegistry.getInstance().getDensityScale();
        smallOffset = (int)(1.0F * scale);
        largeOffset = (int)(12F * scale);
        int radius = 12;
        blurOuter12 = new BlurMaskFilter(scale * (float)radius, android.graphics.BlurMaskFilter.Blur.OUTER);
        radius = 6;
        blurOuter6 = new BlurMaskFilter(scale * (float)radius, android.graphics.BlurMaskFilter.Blur.OUTER);
        radius = 2;
        blurOuter2 = new BlurMaskFilter(scale * (float)radius, android.graphics.BlurMaskFilter.Blur.OUTER);
        blurOuter1 = new BlurMaskFilter(scale, android.graphics.BlurMaskFilter.Blur.OUTER);
        blurNormal6 = new BlurMaskFilter(scale * (float)(radius = 6), android.graphics.BlurMaskFilter.Blur.NORMAL);
        blurNormal4 = new BlurMaskFilter(scale * (float)(radius = 4), android.graphics.BlurMaskFilter.Blur.NORMAL);
        blurNormal2 = new BlurMaskFilter(scale * (float)(radius = 2), android.graphics.BlurMaskFilter.Blur.NORMAL);
        colorPaint.setFilterBitmap(true);
        colorPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
        clearPaint.setAntiAlias(true);
    }

    /**
     * Builds the instance on the first call only; later calls get the same object whatever context
     * they pass.
     */
    public static BlurShadowHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new BlurShadowHelper(context);
        return instance;
    }

    public void draw(Bitmap bitmap, Canvas canvas, int glowColor, int rimColor, int thickness)
    {
        draw(bitmap, canvas, glowColor, rimColor, true, thickness);
    }

    /**
     * The defaults differ between overloads: this form cuts faint pixels and uses thickness 2,
     * while the boolean form below uses thickness 1.
     */
    public void draw(Bitmap bitmap, Canvas canvas, int glowColor, int rimColor)
    {
        draw(bitmap, canvas, glowColor, rimColor, 2);
    }

    public void draw(Bitmap bitmap, Canvas canvas, int glowColor, int rimColor, boolean cutFaintPixels)
    {
        draw(bitmap, canvas, glowColor, rimColor, cutFaintPixels, 1);
    }

    /**
     * Replaces all of bitmap, which must be mutable, with the effect. Colour glowColor fills the
     * outer glow and the inner shadow, and colour rimColor fills a thin rim drawn on top.
     * thickness picks the thickness; any value other than 0, 1 or 2 throws.
     */
    public void draw(Bitmap bitmap, Canvas canvas, int glowColor, int rimColor, boolean cutFaintPixels, int thickness)
    {
        if (cutFaintPixels)
        {
            // clear pixels whose alpha is below 188
            int pixels[] = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int index = 0;
            do
            {
                if (index >= pixels.length)
                    break;
                // The unsigned shift reads the alpha as 0 to 255: 0xB0FFFFFF has alpha 176 and is
                // cleared, while 0xC0FFFFFF has 192 and is kept.
                if (pixels[index] >>> 24 < 188)
                    pixels[index] = 0;
                index++;
            } while (true);
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // alphaMask holds only the alpha of the shape after the cut, and every later layer is
        // derived from it.
        Bitmap alphaMask = bitmap.extractAlpha();
        BlurMaskFilter glowFilter;
        // The glow does not grow with thickness: 0 gives radius 6, 1 gives 2 and 2 gives 12, each
        // times density.
        switch (thickness)
        {
            case 0:
                glowFilter = blurOuter6;
                break;
            case 1:
                glowFilter = blurOuter2;
                break;
            case 2:
                glowFilter = blurOuter12;
                break;
            // This throw comes after the faint-pixel pass, so bitmap may already have been altered
            // when it is raised.
            default:
                throw new RuntimeException("Invalid blur thickness");
        }
        // OUTER keeps only the blur lying outside the shape, so the glow surrounds the shape
        // without covering it.
        maskPaint.setMaskFilter(glowFilter);
        int glowOffset[] = new int[2];
        // glowOffset receives the offset that lines the larger glow bitmap up with the source.
        Bitmap glowBitmap = alphaMask.extractAlpha(maskPaint, glowOffset);
        BlurMaskFilter rimFilter;
        // The rim is a narrow band hugging the edge, and it is painted last, over the glow.
        if (thickness == 2)
            rimFilter = blurOuter2;
        else
            rimFilter = blurOuter1;
        maskPaint.setMaskFilter(rimFilter);
        int rimOffset[] = new int[2];
        Bitmap rimBitmap = alphaMask.extractAlpha(maskPaint, rimOffset);
        // SRC_OUT with opaque black inverts the mask in place: pixels inside the shape become
        // transparent and the area around it becomes opaque. This must come after the glow and rim
        // extractions, which need the original mask.
        canvas.setBitmap(alphaMask);
        canvas.drawColor(0xff000000, android.graphics.PorterDuff.Mode.SRC_OUT);
        BlurMaskFilter shadowFilter;
        switch (thickness)
        {
            case 0:
                shadowFilter = blurNormal4;
                break;
            case 1:
                shadowFilter = blurNormal2;
                break;
            case 2:
                shadowFilter = blurNormal6;
                break;
            default:
                throw new RuntimeException("Invalid blur thickness");
        }
        maskPaint.setMaskFilter(shadowFilter);
        int shadowOffset[] = new int[2];
        // A NORMAL blur of the inverted mask spreads from the surrounding area into the shape,
        // which is what forms the inner shadow.
        Bitmap shadowBitmap = alphaMask.extractAlpha(maskPaint, shadowOffset);
        canvas.setBitmap(shadowBitmap);
        // The inverted mask drawn with DST_OUT erases the shadow wherever the surroundings are,
        // leaving only the part inside the shape. It is placed at minus the offset so that it
        // lines up. The rectangles then clear the left and top margins: with shadowOffset (-12,
        // -12), the mask goes at (12, 12) and both strips are 12 pixels wide.
        canvas.drawBitmap(alphaMask, -shadowOffset[0], -shadowOffset[1], clearPaint);
        canvas.drawRect(0.0F, 0.0F, -shadowOffset[0], shadowBitmap.getHeight(), clearPaint);
        canvas.drawRect(0.0F, 0.0F, shadowBitmap.getWidth(), -shadowOffset[1], clearPaint);
        canvas.setBitmap(bitmap);
        // Clearing first stops the original pixels from showing through. colorPaint's colour then
        // tints each alpha-only bitmap, and each layer is drawn at its own offset so that all of
        // them line up with the source.
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
        colorPaint.setColor(glowColor);
        canvas.drawBitmap(shadowBitmap, shadowOffset[0], shadowOffset[1], colorPaint);
        canvas.drawBitmap(glowBitmap, glowOffset[0], glowOffset[1], colorPaint);
        // The rim is drawn last so its colour wins wherever it overlaps the glow or the shadow.
        colorPaint.setColor(rimColor);
        canvas.drawBitmap(rimBitmap, rimOffset[0], rimOffset[1], colorPaint);
        // Detaching the canvas before recycling keeps it from holding a bitmap that is about to be
        // freed.
        canvas.setBitmap(null);
        rimBitmap.recycle();
        glowBitmap.recycle();
        shadowBitmap.recycle();
        alphaMask.recycle();
    }
}

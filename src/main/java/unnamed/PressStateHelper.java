/*
 * Replaces an ImageView's image with a state list of three bitmaps rendered from its current
 * drawable. These are the plain image, a flat holo-blue silhouette for pressed or focused, and a
 * holo-green silhouette for the stateHotwordOn attribute. One Canvas is reused for all rendering.
 * Each instance applies this at most once, and later apply calls return without changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import app.wd.launcher.R;

public class PressStateHelper
{
    private final Canvas canvas;
    private int highlightColor;
    private int hotwordColor;
    private boolean applied;

    public PressStateHelper(Context context)
    {
        canvas = new Canvas();
        Resources resources = context.getResources();
        highlightColor = resources.getColor(android.R.color.holo_blue_light);
        hotwordColor = resources.getColor(android.R.color.holo_green_light);
    }

    private Bitmap renderBitmap(ImageView imageView, Canvas bitmapCanvas)
    {
        Drawable drawable = imageView.getDrawable();
        // Sized from the drawable's intrinsic size, so a drawable reporting -1 or 0 makes
        // createBitmap throw. The drawable draws at its current bounds and is not scaled to fit
        // the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
        bitmapCanvas.save();
        drawable.draw(bitmapCanvas);
        bitmapCanvas.restore();
        // Detaching leaves the returned bitmap free of the shared canvas before it is handed on.
        bitmapCanvas.setBitmap(null);
        return bitmap;
    }

    public void apply(ImageView imageView)
    {
        if (applied || imageView == null)
        {
            return;
        } else
        {
            // The flag is set before rendering, so even if rendering throws, this instance won't
            // try again.
            applied = true;
            Bitmap plainBitmap = renderBitmap(imageView, canvas);
            Bitmap highlightBitmap = renderBitmap(imageView, canvas, highlightColor);
            Bitmap hotwordBitmap = renderBitmap(imageView, canvas, hotwordColor);
            BitmapStateDrawable plainDrawable = new BitmapStateDrawable(plainBitmap);
            BitmapStateDrawable highlightDrawable = new BitmapStateDrawable(highlightBitmap);
            BitmapStateDrawable hotwordDrawable = new BitmapStateDrawable(hotwordBitmap);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so pressed and focused win over the
            // hotword state. The empty set matches anything, so it must stay last.
            stateListDrawable.addState(new int[] {
                android.R.attr.state_pressed
            }, highlightDrawable);
            stateListDrawable.addState(new int[] {
                android.R.attr.state_focused
            }, highlightDrawable);
            stateListDrawable.addState(new int[] {
                R.attr.stateHotwordOn
            }, hotwordDrawable);
            stateListDrawable.addState(new int[0], plainDrawable);
            imageView.setImageDrawable(stateListDrawable);
            return;
        }
    }

    private Bitmap renderBitmap(ImageView imageView, Canvas bitmapCanvas, int tintColor)
    {
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
        bitmapCanvas.save();
        drawable.draw(bitmapCanvas);
        bitmapCanvas.restore();
        // SRC_IN keeps the drawable's alpha but replaces every colour with tintColor, giving a
        // flat silhouette.
        bitmapCanvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
        bitmapCanvas.setBitmap(null);
        return bitmap;
    }
}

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

/**
 * Replaces an ImageView's drawable with a state list of pre-rendered bitmaps. The list shows a
 * blue tint when pressed or focused, green under stateHotwordOn, and the plain image otherwise.
 */
public class PressStateHelper
{
    private final Canvas canvas;
    private int highlightColor;
    private int hotwordColor;
    private boolean applied;

    public PressStateHelper(Context paramContext)
    {
        canvas = new Canvas();
        Resources resources = paramContext.getResources();
        highlightColor = resources.getColor(android.R.color.holo_blue_light);
        hotwordColor = resources.getColor(android.R.color.holo_green_light);
    }

    /**
     * Renders at intrinsic size, so the drawable needs a positive intrinsic width and height or
     * createBitmap throws.
     */
    private Bitmap renderBitmap(ImageView imageview, Canvas canvas1)
    {
        Drawable drawable = imageview.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        canvas1.setBitmap(bitmap);
        canvas1.save();
        drawable.draw(canvas1);
        canvas1.restore();
        canvas1.setBitmap(null);
        return bitmap;
    }

    public void apply(ImageView imageview)
    {
        // Works once per helper. The flag is set before rendering, so a later call does nothing
        // even for another view. A null view returns without setting the flag.
        if (applied || imageview == null)
        {
            return;
        } else
        {
            applied = true;
            Bitmap bitmap1 = renderBitmap(imageview, canvas);
            Bitmap bitmap2 = renderBitmap(imageview, canvas, highlightColor);
            Bitmap bitmap3 = renderBitmap(imageview, canvas, hotwordColor);
            BitmapStateDrawable bitmapstatedrawable = new BitmapStateDrawable(bitmap1);
            BitmapStateDrawable bitmapstatedrawable1 = new BitmapStateDrawable(bitmap2);
            BitmapStateDrawable bitmapstatedrawable2 = new BitmapStateDrawable(bitmap3);
            StateListDrawable statelistdrawable = new StateListDrawable();
            // StateListDrawable takes the first matching entry, so pressed and focused win over
            // hotword. The empty set must stay last as the default.
            statelistdrawable.addState(new int[] {
                android.R.attr.state_pressed
            }, bitmapstatedrawable1);
            statelistdrawable.addState(new int[] {
                android.R.attr.state_focused
            }, bitmapstatedrawable1);
            statelistdrawable.addState(new int[] {
                R.attr.stateHotwordOn
            }, bitmapstatedrawable2);
            statelistdrawable.addState(new int[0], bitmapstatedrawable);
            imageview.setImageDrawable(statelistdrawable);
            return;
        }
    }

    private Bitmap renderBitmap(ImageView imageview, Canvas canvas1, int i)
    {
        Drawable drawable = imageview.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        canvas1.setBitmap(bitmap);
        canvas1.save();
        drawable.draw(canvas1);
        canvas1.restore();
        // SRC_IN keeps the drawable's alpha but replaces every colour with i, giving a flat
        // silhouette.
        canvas1.drawColor(i, PorterDuff.Mode.SRC_IN);
        canvas1.setBitmap(null);
        return bitmap;
    }
}

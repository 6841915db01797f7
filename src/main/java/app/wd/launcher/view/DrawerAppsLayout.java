/*
 * Draws the highlight bitmap of the pressed or focused drawer icon underneath the layout's
 * children. setPressedOrFocusedIcon swaps the icon and invalidates the highlight areas of both the
 * old and the new icon. onDraw paints the bitmap at the icon's top-left corner, shifted up and
 * left by the icon's highlight padding. Icons are expected to be a BubbleTextView or a
 * DrawerADItemImageView; any other view fails the cast in the else branches.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.wd.launcher.view.slidinguppanel.DrawerADItemImageView;

public class DrawerAppsLayout extends LinearLayout {
    /**
     * Null means no highlight is drawn.
     */
    private View pressedOrFocusedIcon;

    public DrawerAppsLayout(Context context) {
        super(context);
    }

    public DrawerAppsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerAppsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pressedOrFocusedIcon != null) {
            int padding;
            Bitmap b;
            if (pressedOrFocusedIcon instanceof BubbleTextView) {
                padding = ((BubbleTextView) pressedOrFocusedIcon).getPressedOrFocusedBackgroundPadding();
                b = ((BubbleTextView) pressedOrFocusedIcon).getPressedOrFocusedBackground();
            }
            else{
                // Any icon that is not a BubbleTextView is cast to DrawerADItemImageView.
                padding = ((DrawerADItemImageView) pressedOrFocusedIcon).getPressedOrFocusedBackgroundPadding();
                b = ((DrawerADItemImageView) pressedOrFocusedIcon).getPressedOrFocusedBackground();
            }
            // A null bitmap draws nothing, though the padding was still read.
            if (b != null) {
                canvas.drawBitmap(b,
                        pressedOrFocusedIcon.getLeft() - padding,
                        pressedOrFocusedIcon.getTop() - padding,
                        null);
            }
        }
        // Children are drawn after onDraw, so the highlight ends up beneath the icon itself.
        super.onDraw(canvas);
    }

    public void setPressedOrFocusedIcon(View icon) {
        View oldIcon = pressedOrFocusedIcon;
        pressedOrFocusedIcon = icon;
        // The old icon's area is invalidated so its stale highlight is erased on the next draw.
        if (oldIcon != null) {
            invalidateIcon(oldIcon);
        }
        if (pressedOrFocusedIcon != null) {
            invalidateIcon(pressedOrFocusedIcon);
        }
    }

    private void invalidateIcon(View icon) {
        int padding;
        if(icon instanceof BubbleTextView){
            padding = ((BubbleTextView) icon).getPressedOrFocusedBackgroundPadding();
        }
        else{
            padding = ((DrawerADItemImageView) icon).getPressedOrFocusedBackgroundPadding();
        }

        // The dirty rectangle is the icon bounds grown by the highlight padding on each side,
        // matching where onDraw paints it. For example, icon left 10 and padding 4
        // give a left edge of 6.
        invalidate(icon.getLeft() - padding,
                icon.getTop() - padding,
                icon.getRight() + padding,
                icon.getBottom() + padding);
    }

}

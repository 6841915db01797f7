/*
 * Grid view that measures all of its rows instead of scrolling, and paints a highlight bitmap
 * behind the icon that is currently pressed or focused. setPressedOrFocusedIcon swaps the
 * highlighted icon and invalidates the padded bounds of both the old and the new icon, so onDraw
 * repaints those areas.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    private PagedViewIcon pressedOrFocusedIcon;
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets the grid take the full height of all rows.
        // The value is shifted right by two because MeasureSpec stores the mode in the top two
        // bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a ViewGroup, onDraw runs before the children are drawn, so this bitmap appears
        // behind the icons.
        if (pressedOrFocusedIcon != null) {
            int padding = pressedOrFocusedIcon.getPressedOrFocusedBackgroundPadding();
            Bitmap b = pressedOrFocusedIcon.getPressedOrFocusedBackground();
            if (b != null) {
                // The bitmap is offset by the padding so it extends that far around the icon on
                // each side.
                canvas.drawBitmap(b, pressedOrFocusedIcon.getLeft()-padding,
                        pressedOrFocusedIcon.getTop()-padding, null);
            }
        }
    }

    public void setPressedOrFocusedIcon(PagedViewIcon icon) {
        PagedViewIcon oldIcon = pressedOrFocusedIcon;
        pressedOrFocusedIcon = icon;
        if (oldIcon != null) {
            invalidateIconBackground(oldIcon);
        }
        if (pressedOrFocusedIcon != null) {
            invalidateIconBackground(pressedOrFocusedIcon);
        }
    }

    private void invalidateIconBackground(PagedViewIcon icon) {
        // Icon left 10 and padding 4 invalidate from x = 6.
        final int padding = icon.getPressedOrFocusedBackgroundPadding();
        invalidate(icon.getLeft()-padding,
                icon.getTop()-padding,
                icon.getRight()+padding,
                icon.getBottom()+padding);
    }
}

/*
 * Places item views on a grid of cells. Each child's CellLayout.LayoutParams give its cell and
 * span. onMeasure calls setup on those params with the cell size from setCellDimensions, then
 * measures the child to exactly lp.width by lp.height. onLayout puts each visible child at lp.x,
 * lp.y with that size. The cell size fields start at 0 until setCellDimensions is called.
 */
package app.wd.launcher.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The children of a CellLayout: each is measured to its cells and placed at them.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
    private int cellWidth;
    private int cellHeight;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    public void setCellDimensions(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * The child that covers the cell, or null.
     */
    public View getChildAt(int cellX, int cellY) {
        // Returns the first child whose span covers the cell, so where spans overlap, the earlier
        // child wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // The span ends are exclusive: with cellX 2 and spanX 2, columns 2 and 3 match but
            // column 4 does not.
            if (lp.cellX <= cellX && cellX < lp.cellX + lp.spanX
                    && lp.cellY <= cellY && cellY < lp.cellY + lp.spanY) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            lp.setup(cellWidth, cellHeight);
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        // The container takes the full size offered by the specs, whatever its children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are still measured above, but they are never placed.
            if (child.getVisibility() != GONE) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed state shows on a child at once instead of waiting to see whether the touch
        // becomes a scroll.
        return false;
    }
}

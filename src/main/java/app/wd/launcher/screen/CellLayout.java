package app.wd.launcher.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.ItemInfo;

/**
 * One page of the desktop or the drawer, or the dock: a grid of countX by countY cells whose
 * items (in ShortcutAndWidgetContainer) each take spanX by spanY cells.
 */
public class CellLayout extends ViewGroup {
    private int countX = 4;
    private int countY = 4;
    private int cellWidth;
    private int cellHeight;
    private boolean[][] occupied = new boolean[countX][countY];
    private boolean isHotseat;
    private final ShortcutAndWidgetContainer shortcutsAndWidgets;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        addView(shortcutsAndWidgets);
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        occupied = new boolean[countX][countY];
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            markCells(shortcutsAndWidgets.getChildAt(i), true);
        }
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setIsHotseat(boolean hotseat) {
        isHotseat = hotseat;
    }

    public boolean isHotseat() {
        return isHotseat;
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    /**
     * Adds the child at the cells of params. Returns false when they lie outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        if (params.cellX < 0 || params.cellY < 0 || params.cellX + params.spanX > countX
                || params.cellY + params.spanY > countY) {
            return false;
        }
        child.setId(childId);
        shortcutsAndWidgets.addView(child, index, params);
        if (markCells) {
            markCells(child, true);
        }
        return true;
    }

    public boolean isOccupied(int x, int y) {
        return x >= 0 && y >= 0 && x < countX && y < countY && occupied[x][y];
    }

    /**
     * Writes the first free cell in reading order to xy; false when every cell is taken.
     */
    public boolean findFirstVacantCell(int[] xy) {
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                if (!occupied[x][y]) {
                    xy[0] = x;
                    xy[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    private void markCells(View child, boolean value) {
        if (!(child.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < countX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < countY; y++) {
                if (x >= 0 && y >= 0) {
                    occupied[x][y] = value;
                }
            }
        }
    }

    /**
     * Dock toggle: in all-apps mode the dock shows only the all-apps button, whose cell can't be
     * reordered.
     */
    public void enterAllAppsMode() {
        setDockAppsVisibility(GONE);
    }

    public void exitAllAppsMode() {
        setDockAppsVisibility(VISIBLE);
    }

    private void setDockAppsVisibility(int visibility) {
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).canReorder) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * The items whose view now sits in other cells than the item records; the item takes the
     * view's cells.
     */
    public ArrayList<ItemInfo> getChangedItems() {
        ArrayList<ItemInfo> changed = new ArrayList<ItemInfo>();
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getTag() instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) child.getTag();
                if (info.cellX != lp.cellX || info.cellY != lp.cellY) {
                    info.cellX = lp.cellX;
                    info.cellY = lp.cellY;
                    changed.add(info);
                }
            }
        }
        return changed;
    }

    @Override
    public void removeAllViews() {
        clearOccupied();
        shortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        clearOccupied();
        shortcutsAndWidgets.removeAllViewsInLayout();
    }

    @Override
    public void removeView(View view) {
        markCells(view, false);
        shortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeViewInLayout(View view) {
        markCells(view, false);
        shortcutsAndWidgets.removeViewInLayout(view);
    }

    private void clearOccupied() {
        occupied = new boolean[countX][countY];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / countX;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / countY;
        shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight);
        shortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        /** False keeps the child in its cell when others are reordered. */
        public boolean canReorder = true;
        /** Pixel position in the page, set when measured. */
        public int x;
        public int y;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        void setup(int cellWidth, int cellHeight) {
            width = spanX * cellWidth - leftMargin - rightMargin;
            height = spanY * cellHeight - topMargin - bottomMargin;
            x = cellX * cellWidth + leftMargin;
            y = cellY * cellHeight + topMargin;
        }
    }
}

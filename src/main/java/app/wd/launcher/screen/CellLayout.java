package app.wd.launcher.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.wd.launcher.view.FolderIcon;

import java.util.ArrayList;

import unnamed.AppRegistry;
import unnamed.DeviceProfile;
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
    /** The rings drawn behind the cells that take a dragged item into a folder. */
    private final ArrayList<FolderIcon.FolderRingAnimator> folderOuterRings = new ArrayList<FolderIcon.FolderRingAnimator>();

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

    public int getVacantCellCount() {
        int count = 0;
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                if (!occupied[x][y]) {
                    count++;
                }
            }
        }
        return count;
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

    /**
     * Marks the child's cells taken (value true) or free, e.g. free while the child is dragged.
     */
    public void markCellsForView(View child, boolean value) {
        markCells(child, value);
    }

    /**
     * The cell at the point (in this layout's coordinates), clamped to the grid, written to xy.
     */
    public void pointToCell(int x, int y, int[] xy) {
        int cw = Math.max(1, cellWidth);
        int ch = Math.max(1, cellHeight);
        xy[0] = Math.max(0, Math.min(countX - 1, (x - getPaddingLeft()) / cw));
        xy[1] = Math.max(0, Math.min(countY - 1, (y - getPaddingTop()) / ch));
    }

    /**
     * The free place of spanX x spanY cells whose top-left lies nearest to the given cell,
     * written to xy; false when there is none.
     */
    public boolean findNearestVacantCell(int cellX, int cellY, int spanX, int spanY, int[] xy) {
        int best = Integer.MAX_VALUE;
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                int distance = (x - cellX) * (x - cellX) + (y - cellY) * (y - cellY);
                if (distance < best && isVacant(x, y, spanX, spanY)) {
                    best = distance;
                    xy[0] = x;
                    xy[1] = y;
                }
            }
        }
        return best != Integer.MAX_VALUE;
    }

    /**
     * Whether every cell of the place lies in the grid and is free.
     */
    public boolean isVacant(int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (x < 0 || y < 0 || x >= countX || y >= countY || occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the ring that tells a drop on its cell goes into a folder.
     */
    public void showFolderAccept(FolderIcon.FolderRingAnimator ring) {
        if (!folderOuterRings.contains(ring)) {
            folderOuterRings.add(ring);
        }
        invalidate();
    }

    public void hideFolderAccept(FolderIcon.FolderRingAnimator ring) {
        folderOuterRings.remove(ring);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
        for (FolderIcon.FolderRingAnimator ring : folderOuterRings) {
            // Centred on the icon of the ring's cell; scale and innerScale are sizes in pixels.
            int cx = getPaddingLeft() + ring.cellX * cellWidth + cellWidth / 2;
            int cy = getPaddingTop() + ring.cellY * cellHeight + grid.iconOffsetTopPx
                    + (int) (grid.iconSizePx * grid.shortcutScale) / 2;
            drawRing(canvas, FolderIcon.ringDrawable, cx, cy, (int) ring.scale);
            drawRing(canvas, FolderIcon.FolderRingAnimator.innerDrawable, cx, cy, (int) ring.getInnerScale());
        }
        super.dispatchDraw(canvas);
    }

    private static void drawRing(Canvas canvas, Drawable d, int cx, int cy, int size) {
        if (d != null && size > 0) {
            d.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            d.draw(canvas);
        }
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

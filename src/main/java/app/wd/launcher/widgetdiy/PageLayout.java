/*
 * Arranges child views on a grid of cells and tracks which cells are taken in the occupancy array,
 * indexed [x][y]. Grid geometry comes from GridMetrics at construction and can be reset through
 * setCellDimensions or setGridSize, which rebuild occupancy from the current children's
 * LayoutParams. During measuring, cell size is recomputed from the available space and each
 * child's LayoutParams turn its cell and span into a pixel size and position, which onLayout then
 * applies with an optional horizontal shift. In delete mode the view draws crosses at grid corners
 * and a placeholder icon in each free cell, and touches record the down point so getClickCell can
 * map it back to a cell.
 */
package app.wd.launcher.widgetdiy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;

import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.layout.PlaceLayout;

import unnamed.DeviceProfile;
import unnamed.Logger;
import unnamed.GridMetrics;

public class PageLayout extends ViewGroup {
    /**
     * Reused output buffer for cellToPixel while drawing, so no array is allocated per cell.
     */
    private final int[] tempCell = new int[2];
    /**
     * Cell occupancy sized cellCountX by cellCountY; setCellDimensions replaces it with a new
     * array, so references held elsewhere go stale then.
     */
    boolean[][] occupancy;
    private int cellWidth;
    private int cellHeight;
    private int gapX;
    private int gapY;
    private int cellCountX;
    private int cellCountY;
    /**
     * While either fixed size is negative, onMeasure derives cell width and height from the
     * measured space.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    /**
     * When true, onLayout adds one shared horizontal offset to every child, computed from the
     * children's combined extent.
     */
    private boolean centerContent;
    /**
     * Delete mode: enables corner crosses in onDraw and placeholder icons in dispatchDraw, and is
     * pushed to PlaceLayout children.
     */
    private boolean childrenDeletable = false;
    // Drawables
    private Drawable fakeIcon;
    private TouchHandler touchHandler;
    /**
     * Half-length of each arm of the cross drawn at grid corners in delete mode.
     */
    private float separatorRadius;
    private float separatorWidth;
    private Paint separatorPaint;

    public PageLayout(Context context) {
        this(context, null);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();
        fakeIcon = resources.getDrawable(R.drawable.ic_fake);
        touchHandler = new TouchHandler(context);
        setAlwaysDrawnWithCacheEnabled(false);
        // onDraw draws the separators in delete mode, with or without a background.
        setWillNotDraw(false);

        // Cell size, gaps, counts and edge margin all come from the shared GridMetrics instance.
        GridMetrics metric = GridMetrics.peekInstance();

        int cellWidth = metric.iconSizeDefault;
        int cellHeight = metric.cellHeight;
        int cellWidthGap = metric.paddingX;
        int cellHeightGap = metric.paddingY;
        int countX = metric.rowCount;
        int countY = metric.columnCount;
        int edgeMargin = metric.edgeMargin;
        // The edge margin is passed as the horizontal padding.
        setCellDimensions(cellWidth, cellHeight, cellWidthGap, cellHeightGap, countX, countY, edgeMargin, 0);

        separatorRadius = resources.getDimension(R.dimen.dynamic_grid_separator_radius);
        separatorWidth = resources.getDimension(R.dimen.dynamic_grid_separator_width);
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setStyle(Paint.Style.STROKE);
        separatorPaint.setStrokeWidth(separatorWidth);
        separatorPaint.setColor(resources.getColor(R.color.white));
    }

    /**
     * Changes only the cell counts, keeping the current cell size and gaps, and sets horizontal
     * padding to zero.
     */
    public void setGridSize(int x, int y) {
        setCellDimensions(cellWidth, cellHeight, gapX, gapY, x, y, 0, 0);
    }

    /**
     * Stores new grid geometry and rebuilds occupancy from an all-false array by marking each
     * attached child's cells from its LayoutParams. Children reaching past the new counts are
     * clipped by fillCells, not rejected. The left padding value is applied to both sides, and top
     * and bottom padding are set to zero.
     */
    public void setCellDimensions(int cellWidth, int cellHeight, int gapX, int gapY, int cellCountX, int cellCountY, int paddingLeft, int paddingTop) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.gapX = gapX;
        this.gapY = gapY;
        this.cellCountX = cellCountX;
        this.cellCountY = cellCountY;
        occupancy = new boolean[this.cellCountX][this.cellCountY];
        for (int i = 0; i < getChildCount(); i++) {
            markViewOccupied(getChildAt(i));
        }
        setPadding(paddingLeft, 0, paddingLeft, 0);
        requestLayout();
    }

    @Override
    public void addView(View child) {
        // Cells are marked after super.addView because markViewCells ignores views whose parent is
        // not yet this layout.
        super.addView(child);
        markViewOccupied(child);
    }

    public boolean isChildrenDeletable() {
        return childrenDeletable;
    }

    /**
     * Frees the cells the view covers per its LayoutParams, then marks the new span. Only
     * occupancy changes; the view's LayoutParams keep their old cells, and any later rebuild of
     * occupancy reads LayoutParams.
     */
    public void placeView(View view, int cellX, int cellY, int spanX, int spanY) {
        clearView(view);
        fillCells(cellX, cellY, spanX, spanY, occupancy, true);
        invalidate();
    }

    public void markViewOccupied(View v) {
        markViewCells(v, occupancy);
    }

    /**
     * Works on whatever array is passed, so callers can mark into a scratch copy; views not
     * attached to this layout are ignored.
     */
    public void markViewCells(View view, boolean[][] occupance) {
        if (view == null || view.getParent() != this) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        fillCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, occupance, true);
    }

    /**
     * Same clipping as fillCells but always on occupancy: a negative origin does nothing and spans
     * past the edge are cut. Example: cellX 3, spanX 2 on a 4-wide grid sets only column 3.
     */
    public void setCellsOccupied(int cellX, int cellY, int spanX, int spanY, boolean occupied) {
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < (cellX + spanX) && x < cellCountX; x++) {
            for (int y = cellY; y < (cellY + spanY) && y < cellCountY; y++) {
                occupancy[x][y] = occupied;
            }
        }
    }

    public void clearView(View view) {
        clearViewCells(view, occupancy);
    }

    public void clearViewCells(View view, boolean[][] occupance) {
        if (view == null || view.getParent() != this) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        fillCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, occupance, false);
    }

    /**
     * Ranges are half-open, x from cellX up to cellX+spanX-1 and stopping at cellCountX; a span of
     * zero or less marks nothing. Bounds come from the cell counts, not from the passed array's
     * size.
     */
    private void fillCells(int cellX, int cellY, int spanX, int spanY, boolean[][] occupance, boolean occupied) {
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < (cellX + spanX) && x < cellCountX; x++) {
            for (int y = cellY; y < (cellY + spanY) && y < cellCountY; y++) {
                occupance[x][y] = occupied;
            }
        }
    }

    /**
     * Treats vacant as an in/out {x, y}; the start must be inside the grid. A free start cell is
     * returned unchanged. Otherwise it scans the rest of the start row to the right, then each
     * later row left to right, then the whole grid from the top, writing the hit into the same
     * array. Example: on a 4x3 grid with (3,0) taken, the next check is row 1, returning (0,1) if
     * free.
     */
    public int[] findNextVacantCell(int[] vacant) {
        int startX = vacant[0];
        int startY = vacant[1];
        if (occupancy[startX][startY]) {
            // 单独判断x轴当前行
            if (startX < cellCountX - 1) {
                for (int x = startX + 1; x < cellCountX; x++) {
                    if (!occupancy[x][startY]) {
                        vacant[0] = x;
                        vacant[1] = startY;
                        return vacant;
                    }
                }
            }
            // 判断后续行
            for (int y = startY + 1; y < cellCountY; y++) {
                for (int x = 0; x < cellCountX; x++) {
                    if (!occupancy[x][y]) {
                        vacant[0] = x;
                        vacant[1] = y;
                        return vacant;
                    }
                }
            }
            // 从头开始查找
            for (int y = 0; y < cellCountY; y++) {
                for (int x = 0; x < cellCountX; x++) {
                    if (!occupancy[x][y]) {
                        vacant[0] = x;
                        vacant[1] = y;
                        return vacant;
                    }
                }
            }
            // Reached only after the full-grid scan finds no free cell.
            vacant = null;
        }
        return vacant;
    }

    /**
     * Returns the first child, in child order, whose span covers (x, y). It reads LayoutParams
     * rather than occupancy, so it ignores cells marked only through placeView.
     */
    public View getChildAtCell(int x, int y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if ((lp.cellX <= x) && (x < lp.cellX + lp.spanX) && (lp.cellY <= y) && (y < lp.cellY + lp.spanY)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Passes the cancellation to every direct child so pending long presses inside cells stop too.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Placeholder icons are drawn after the children, so they sit on top.
        super.dispatchDraw(canvas);
        if (childrenDeletable) {
            drawDeleteIcons(canvas);
        }
    }

    /**
     * Top-left pixel of a cell: padding plus index times cell size plus gap. Example: cellWidth
     * 100, gapX 10, padding 20, cellX 2 gives 240.
     */
    void cellToPixel(int cellX, int cellY, int[] pixels) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        pixels[0] = paddingLeft + cellX * (cellWidth + gapX);
        pixels[1] = paddingTop + cellY * (cellHeight + gapY);
    }

    /**
     * Draws the placeholder in every free cell as an iconSize square, centered horizontally and
     * placed the doubled edge margin below the cell top. Example: cell left 240, cellWidth 100,
     * iconSize 60 gives bounds left 260, right 320.
     */
    private void drawDeleteIcons(Canvas canvas) {
        final int fakeSize = GridMetrics.peekInstance().iconSize;
        final int doublePadding = GridMetrics.peekInstance().doubleEdgeMargin;
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                if (!occupancy[x][y]) {
                    cellToPixel(x, y, tempCell);
                    fakeIcon.setBounds(tempCell[0] + cellWidth / 2 - fakeSize / 2,
                            tempCell[1] + doublePadding,
                            tempCell[0] + cellWidth / 2 + fakeSize / 2,
                            tempCell[1] + doublePadding + fakeSize);
                    fakeIcon.draw(canvas);
                }
            }
        }
    }

    public int getPageChildCount() {
        return getChildCount();
    }

    public int getCellCountX() {
        return cellCountX;
    }

    public int getCellCountY() {
        return cellCountY;
    }

    /**
     * Rejects UNSPECIFIED modes because cell size is derived from the given size. Unless fixed
     * sizes are set, cell width and height come from the DeviceProfile helpers over the padded
     * space and counts; each non-gone child is then measured exactly, and the view takes the spec
     * sizes as given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int numWidgets = getChildCount();
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int targetWidth = widthSpecSize - (getPaddingLeft() + getPaddingRight());
        int targetHeight = heightSpecSize - (getPaddingTop() + getPaddingBottom());
        if ((widthSpecMode == MeasureSpec.UNSPECIFIED) || (heightSpecMode == MeasureSpec.UNSPECIFIED)) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }
        if (this.fixedWidth < 0 || this.fixedHeight < 0) {
            int cellWidth = DeviceProfile.divideOrFour(targetWidth, cellCountX);
            int cellHeight = DeviceProfile.divideOrSix(targetHeight, cellCountY);
            if (cellWidth != this.cellWidth || cellHeight != this.cellHeight) {
                this.cellWidth = cellWidth;
                this.cellHeight = cellHeight;
            }
        }
        for (int i = 0; i < numWidgets; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child);
            }
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Writes the child's pixel position and size into its LayoutParams through computePosition,
     * which onLayout reads later, then sets horizontal padding of half the edge margin and
     * measures the child to exactly that size.
     */
    public void measureChild(View child) {
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.computePosition(getContext(), cellWidth, cellHeight, gapX, gapY,
                getPaddingLeft(), getPaddingTop());

        final int cellPaddingX = (int) (GridMetrics.peekInstance().edgeMargin / 2.0f);
        final int cellPaddingY = 0;
        Logger.logInfo("PageLayout", "cellPaddingY:" + cellPaddingY + ", cellPaddingX: " + cellPaddingX);
        // set child padding
        child.setPadding(cellPaddingX, cellPaddingY, cellPaddingX, cellPaddingY);
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Grid width plus both horizontal paddings.
     */
    int getContentWidth() {
        return getWidthBeforeFirstLayout() + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Cells plus gaps between rows, without padding; a negative gap counts as zero and zero rows
     * give zero. Example: 4 rows of 120 with gap 8 gives 480 + 24 = 504.
     */
    int getContentHeight() {
        int result = 0;
        if (cellCountY > 0) {
            result = (cellCountY * cellHeight) + ((cellCountY - 1) * Math.max(0, gapY));
        }
        return result;
    }

    int getWidthBeforeFirstLayout() {
        int result = 0;
        if (cellCountX > 0) {
            result = (cellCountX * cellWidth) + ((cellCountX - 1) * Math.max(0, gapX));
        }
        return result;
    }

    /**
     * Places each visible child at the pixels stored during measure. With centerContent the offset
     * is half of measured width minus the span from leftmost to rightmost child edge; e.g. width
     * 1080 and children covering 100..700 give content 600 and an offset of 240 added to every
     * pixelX.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int offsetX = 0;
        if (centerContent && count > 0) {
            int minLeft = Integer.MAX_VALUE;
            int maxRight = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    minLeft = Math.min(minLeft, lp.pixelX);
                    maxRight = Math.max(maxRight, lp.pixelX + lp.width);
                }
            }
            int contentWidth = maxRight - minLeft;
            int contentCenterOffsetX = (getMeasuredWidth() - contentWidth) / 2;
            offsetX = contentCenterOffsetX;
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int childLeft = offsetX + lp.pixelX;
                final int childTop = lp.pixelY;
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            }
        }
    }

    /**
     * In delete mode draws a cross at each grid corner, indices 0..cellCountX and 0..cellCountY
     * inclusive, spaced by cell size alone without gaps; horizontal arms sit half a stroke width
     * lower.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (childrenDeletable) {
            for (int i = 0; i <= cellCountX; i++) {
                for (int j = 0; j <= cellCountY; j++) {
                    canvas.drawLine(getPaddingLeft() + i * cellWidth - separatorRadius, getPaddingTop() + j * cellHeight + separatorWidth / 2, getPaddingLeft() + i * cellWidth + separatorRadius, getPaddingTop() + j * cellHeight + separatorWidth / 2, separatorPaint);
                    canvas.drawLine(getPaddingLeft() + i * cellWidth, getPaddingTop() + j * cellHeight - separatorRadius, getPaddingLeft() + i * cellWidth, getPaddingTop() + j * cellHeight + separatorRadius, separatorPaint);
                }
            }
        }
    }

    /**
     * The touch is recorded after default handling, whose result is returned unchanged, so
     * getClickCell can map the down point later.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        touchHandler.recordTouch(event);
        return result;
    }

    /**
     * Sets delete mode on this layout and on each PlaceLayout child, then redraws for the crosses
     * and placeholders.
     */
    public void setChildrenDeletable(boolean delete) {
        childrenDeletable = delete;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            if (c instanceof PlaceLayout) {
                ((PlaceLayout) c).setDeletable(delete);
            }
        }
        invalidate();
    }

    /**
     * Software-rendered children build their cache right away; hardware-accelerated ones only get
     * the flag.
     */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            // Update the drawing caches
            if (!view.isHardwareAccelerated()) {
                view.buildDrawingCache(true);
            }
        }
    }

    /**
     * Computes the pixel rectangle covered by the given cell span.
     */
    public void computeCellRect(int cellX, int cellY, int spanX, int spanY, Rect outRect) {
        int width = cellWidth;
        int height = cellHeight;
        int xgap = gapX;
        int ygap = gapY;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int x = paddingLeft + cellX * (width + xgap);
        int y = paddingTop + cellY * (height + ygap);
        // Size covers spanX cells and the spanX-1 gaps between them; e.g. cellWidth 100, gapX 10,
        // spanX 2 gives width 210.
        outRect.set(x, y, x + (width * spanX + (spanX - 1) * xgap), y + (height * spanY + (spanY - 1) * ygap));
    }

    /**
     * Cell holding the last ACTION_DOWN point, or {-1, -1} if it falls in padding or a gap.
     */
    public int[] getClickCell() {
        return touchHandler.findTouchedCell();
    }

    public void setFakeIcon(Drawable drawable) {
        fakeIcon = drawable;
        invalidate();
    }

    /**
     * Params inflated from XML start at cell (0,0) with a 1x1 span.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * The argument's static type selects the ViewGroup.LayoutParams constructor, so the result has
     * cell (0,0) and a 1x1 span.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Cell origin and span in grid units, plus pixel position filled by computePosition; the
     * inherited width and height are overwritten in pixels on every measure.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        @ViewDebug.ExportedProperty
        public int cellX;
        @ViewDebug.ExportedProperty
        public int cellY;
        @ViewDebug.ExportedProperty
        public int spanX;
        @ViewDebug.ExportedProperty
        public int spanY;
        // 元素绘制坐标位置
        @ViewDebug.ExportedProperty
        public int pixelX;
        @ViewDebug.ExportedProperty
        public int pixelY;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
            this.spanX = 1;
            this.spanY = 1;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.spanX = 1;
            this.spanY = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            this.spanX = 1;
            this.spanY = 1;
        }

        /**
         * Pixel position is not copied; it is set again at the next measure.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.cellX = source.cellX;
            this.cellY = source.cellY;
            this.spanX = source.spanX;
            this.spanY = source.spanY;
        }

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        /**
         * Margins shrink the child inside its span and push its origin inward. Example: spanX 2,
         * cellWidth 100, gapX 10, left and right margins 5: width 200 + 10 - 10 = 200; cellX 1
         * with paddingLeft 20 gives pixelX 110 + 5 + 20 = 135.
         */
        public void computePosition(Context context, int cellWidth, int cellHeight, int gapX, int gapY, int paddingLeft, int paddingTop) {
            int hSpan = spanX;
            int vSpan = spanY;
            int hCell = cellX;
            int vCell = cellY;

            width = hSpan * cellWidth + (hSpan - 1) * gapX - leftMargin - rightMargin;
            height = vSpan * cellHeight + (vSpan - 1) * gapY - topMargin - bottomMargin;

            pixelX = hCell * (cellWidth + gapX) + leftMargin + paddingLeft;
            pixelY = vCell * (cellHeight + gapY) + topMargin + paddingTop;
        }

        @Override
        public String toString() {
            return "(" + cellX + ", " + cellY + ", " + spanX + ", " + spanY + ")";
        }
    }

    /**
     * Inner class, so it reads the enclosing layout's scroll offset and grid.
     */
    public class TouchHandler {
        private int touchSlop;
        private int downX;
        private int downY;

        public TouchHandler(Context cxt) {
            touchSlop = ViewConfiguration.get(cxt).getScaledPagingTouchSlop();
        }

        /**
         * Only ACTION_DOWN updates the stored point; other actions are just logged.
         */
        public void recordTouch(MotionEvent event) {
            Logger.logInfo("PageLayout", "onTouchPoint :" + event);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
            }
        }

        /**
         * Adds the scroll offset to move from view to content coordinates, then tests each 1x1
         * cell rect column by column. Rect.contains excludes right and bottom edges, so points in
         * gaps match no cell.
         */
        public int[] findTouchedCell() {
            Rect outRect = new Rect();
            int touchX = downX + getScrollX();
            int touchY = downY + getScrollY();
            Logger.logInfo("PageLayout", "touch X:" + touchX + ", Y:" + touchY);
            for (int i = 0; i < cellCountX; i++) {
                for (int j = 0; j < cellCountY; j++) {
                    computeCellRect(i, j, 1, 1, outRect);
                    Logger.logInfo("PageLayout", "outRect :" + outRect);
                    if (outRect.contains(touchX, touchY)) {
                        Logger.logInfo("PageLayout", "cellX:" + i + ", cellY:" + j);
                        return new int[]{i, j};
                    }
                }
            }
            return new int[]{-1, -1};
        }
    }
}

package app.wd.launcher.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.drag.DragView;
import app.wd.launcher.page.SmoothPagedView;
import app.wd.launcher.view.FolderIcon;
import app.wd.launcher.view.PageIndicator;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.DeviceProfile;
import unnamed.DragController;
import unnamed.DragListener;
import unnamed.DragScrollHandler;
import unnamed.DropTarget;
import unnamed.FolderInfo;
import unnamed.ItemInfo;

/**
 * The desktop: one CellLayout page per screen id, in screen id order, swiped with PagedView.
 * Items of the hotseat (container -101) go to the hotseat's CellLayout.
 * It is the source of the drags of its items (DropTarget) and takes drops (DragListener): on a
 * free cell, onto a folder icon, or onto an app icon, which makes a folder of the two. A drag
 * held at a screen edge turns the page (DragScrollHandler).
 */
public class Workspace extends SmoothPagedView implements DropTarget, DragListener, DragScrollHandler {
    protected Launcher launcher;
    protected DragController dragController;
    protected boolean drawerMode;
    protected ArrayList<Long> screenIds = new ArrayList<Long>();
    private int defaultPage = 0;
    private boolean pageScrollEnabled = true;
    private PageIndicator pageIndicator;
    private int indicatedPage = -1;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Launcher) {
            launcher = (Launcher) context;
        }
    }

    public void setup(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * The indicator then shows a marker per page, the current one active.
     */
    public void setPageIndicator(PageIndicator indicator) {
        pageIndicator = indicator;
        updatePageIndicator(true);
    }

    private void updatePageIndicator(boolean pagesChanged) {
        if (pageIndicator == null) {
            return;
        }
        if (pagesChanged) {
            ArrayList<PageIndicator.MarkerResources> markers = new ArrayList<PageIndicator.MarkerResources>();
            for (int i = 0; i < getPageCount(); i++) {
                markers.add(new PageIndicator.MarkerResources());
            }
            pageIndicator.removeAllMarkers(false);
            pageIndicator.addMarkers(markers, false);
            indicatedPage = -1;
        }
        if (getPageCount() > 0 && (pagesChanged || indicatedPage != currentPage)) {
            indicatedPage = currentPage;
            pageIndicator.setActiveMarker(currentPage);
        }
    }

    @Override
    protected boolean computeScrollHelper() {
        boolean moved = super.computeScrollHelper();
        updatePageIndicator(false);
        return moved;
    }

    @Override
    public void setCurrentPage(int page) {
        super.setCurrentPage(page);
        updatePageIndicator(false);
    }

    /**
     * Container id of the items on these pages.
     */
    protected long getContainer() {
        return -100L;
    }

    public CellLayout addScreen(long screenId) {
        DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
        CellLayout layout = new CellLayout(getContext());
        // The drawer's pages keep their grid when a theme gives the desktop another.
        layout.setGridSize(drawerMode ? grid.allAppsColumns : grid.columnCount,
                drawerMode ? grid.allAppsRows : grid.rowCount);
        if (!drawerMode && launcher != null) {
            // A long press on the page's free space adds apps or a folder.
            layout.setOnLongClickListener(launcher);
        }
        int index = 0;
        while (index < screenIds.size() && screenIds.get(index) < screenId) {
            index++;
        }
        screenIds.add(index, screenId);
        addView(layout, index);
        updatePageIndicator(true);
        return layout;
    }

    public CellLayout ensureScreen(long screenId) {
        CellLayout layout = getLayoutByScreenId(screenId);
        return layout != null ? layout : addScreen(screenId);
    }

    public CellLayout getLayoutByScreenId(long screenId) {
        int index = screenIds.indexOf(screenId);
        return index >= 0 && index < getChildCount() ? (CellLayout) getChildAt(index) : null;
    }

    public CellLayout getScreenWithId(long screenId) {
        return getLayoutByScreenId(screenId);
    }

    public long getScreenIdOf(CellLayout layout) {
        int index = indexOfChild(layout);
        return index >= 0 && index < screenIds.size() ? screenIds.get(index) : -1;
    }

    public long getScreenIdForPage(int page) {
        return page >= 0 && page < screenIds.size() ? screenIds.get(page) : -1;
    }

    public View getPageLayout(int page) {
        return getChildAt(page);
    }

    public void resetScreenState() {
        removeAllViews();
        screenIds.clear();
        updatePageIndicator(true);
    }

    /**
     * Adds the item's view at its cells: to the hotseat for container -101, else to the page of
     * screenId, which is made when missing.
     */
    public void addItemToScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY) {
        CellLayout layout;
        if (container == -101L && launcher != null && launcher.getHotseat() != null) {
            layout = launcher.getHotseat().getLayout();
        } else {
            layout = ensureScreen(screenId);
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        if (child.getParent() != null) {
            ((android.view.ViewGroup) child.getParent()).removeView(child);
        }
        layout.addViewToCellLayout(child, -1, child.getId(), lp, true);
    }

    /**
     * Writes the first free cell of the pages (in page order) to xy and returns its screen id, or
     * -1 when all pages are full.
     */
    public long findFirstVacantCell(int[] xy) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((CellLayout) getChildAt(i)).findFirstVacantCell(xy)) {
                return screenIds.get(i);
            }
        }
        return -1;
    }

    public ArrayList<CellLayout> getWorkspaceAndHotseatCellLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        for (int i = 0; i < getChildCount(); i++) {
            layouts.add((CellLayout) getChildAt(i));
        }
        if (launcher != null && launcher.getHotseat() != null) {
            layouts.add(launcher.getHotseat().getLayout());
        }
        return layouts;
    }

    /**
     * The desktop keeps its icons of hidden apps; only the drawer (DrawerWorkspace) hides them.
     */
    public void hideApps(ArrayList<AppInfo> apps) {
    }

    public void setDefaultPage(int page) {
        defaultPage = page;
    }

    public int getDefaultPage() {
        return defaultPage;
    }

    /**
     * HOME: back to the default page.
     */
    public void moveToDefaultScreen(boolean animate) {
        if (getCurrentPage() != defaultPage && defaultPage < getChildCount()) {
            if (animate) {
                snapToPage(defaultPage);
            } else {
                setCurrentPage(defaultPage);
            }
        }
    }

    /**
     * Whether paging runs on past the last page to the first (the page loop).
     */
    public void setPageScrollEnabled(boolean enabled) {
        pageScrollEnabled = enabled;
    }

    public boolean isPageScrollEnabled() {
        return pageScrollEnabled;
    }

    /**
     * Zooms the pages out to the scale (overview) or back in at 1.
     */
    public void setMinScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public boolean isSwitchingState() {
        return false;
    }

    public boolean isTouchBlocked() {
        return false;
    }

    // Drag and drop.

    /** The view being dragged from this workspace, hidden in its cell until the drop. */
    private View dragCell;
    private CellLayout dragSourceLayout;
    /** What is under the drag: an icon a drop would make a folder with, or a folder icon. */
    private View dragOverView;
    private FolderIcon.FolderRingAnimator createFolderRing;
    /** Set by a drop target that completes the drop later (an uninstall waits for its result). */
    private boolean deferDropCompletion;
    private DragInfo deferredDrop;
    private View deferredDropTarget;

    /**
     * Starts dragging the item view (a child of a page or of the dock).
     */
    public boolean startDrag(View child) {
        if (!(child.getTag() instanceof ItemInfo) || dragController == null
                || !(child.getParent() instanceof ShortcutAndWidgetContainer)) {
            return false;
        }
        dragCell = child;
        dragSourceLayout = (CellLayout) child.getParent().getParent();
        // Its own cells count as free while it is dragged, so it can be dropped back or nearby.
        dragSourceLayout.markCellsForView(child, false);
        child.setPressed(false);
        dragController.startDrag(child, createDragBitmap(child), this, child.getTag(),
                DragController.DRAG_MODE_MOVE, null, 1f);
        return true;
    }

    public static Bitmap createDragBitmap(View v) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        canvas.setBitmap(null);
        return b;
    }

    /**
     * The layout under the centre of the drag view (the dock, or the page shown) and its cell
     * there, written to cell; null when there is none.
     */
    private CellLayout findDropLayout(DragInfo d, int[] cell) {
        DragView dragView = d.dragView;
        DragLayer dragLayer = launcher.getDragLayer();
        int[] xy = {d.originX, d.originY};
        if (dragView != null) {
            xy[0] = (int) (dragView.getTranslationX() + dragView.getMeasuredWidth() / 2);
            xy[1] = (int) (dragView.getTranslationY() + dragView.getMeasuredHeight() / 2);
        }
        CellLayout layout = null;
        Hotseat hotseat = launcher.getHotseat();
        if (!drawerMode && hotseat != null && hotseat.isShown()) {
            Rect r = new Rect();
            dragLayer.getDescendantRectRelativeToSelf(hotseat, r);
            if (r.contains(xy[0], xy[1])) {
                layout = hotseat.getLayout();
            }
        }
        if (layout == null) {
            int page = nextPage != INVALID_PAGE ? nextPage : currentPage;
            if (page < 0 || page >= getPageCount()) {
                return null;
            }
            layout = (CellLayout) getPageAt(page);
        }
        dragLayer.mapCoordInSelfToDescendant(layout, xy);
        layout.pointToCell(xy[0], xy[1], cell);
        return layout;
    }

    /**
     * The item view at the cell, not counting the one being dragged.
     */
    private View viewAt(CellLayout layout, int[] cell) {
        View v = layout.getShortcutsAndWidgets().getChildAt(cell[0], cell[1]);
        return v == dragCell ? null : v;
    }

    private static boolean isApp(Object item) {
        return item instanceof AppInfo && (((AppInfo) item).itemType == 0 || ((AppInfo) item).itemType == 1);
    }

    /**
     * A drop of this item onto that view makes a folder of the two.
     */
    private static boolean willCreateFolder(Object item, View over) {
        return over != null && isApp(item) && isApp(over.getTag());
    }

    private static boolean willAddToFolder(Object item, View over) {
        return over instanceof FolderIcon && ((FolderIcon) over).canDrop(item);
    }

    private void clearDragOver() {
        if (dragOverView instanceof FolderIcon) {
            ((FolderIcon) dragOverView).onDragExit(null);
        }
        if (createFolderRing != null) {
            createFolderRing.collapse();
            createFolderRing = null;
        }
        dragOverView = null;
    }

    @Override
    public void setDragBounds(Rect bounds) {
        DragLayer dragLayer = launcher.getDragLayer();
        bounds.set(0, 0, dragLayer.getWidth(), dragLayer.getHeight());
    }

    @Override
    public boolean isDragActive() {
        return isShown();
    }

    @Override
    public void onDragEnter(DragInfo d) {
    }

    /**
     * Rings the icon under the drag when a drop there would go into a folder.
     */
    @Override
    public void onDragOver(DragInfo d) {
        int[] cell = new int[2];
        CellLayout layout = findDropLayout(d, cell);
        View over = layout != null ? viewAt(layout, cell) : null;
        if (over == dragOverView) {
            return;
        }
        clearDragOver();
        dragOverView = over;
        if (over instanceof FolderIcon) {
            ((FolderIcon) over).onDrop(d.dragObject);
        } else if (willCreateFolder(d.dragObject, over)) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) over.getLayoutParams();
            createFolderRing = new FolderIcon.FolderRingAnimator(launcher, null);
            createFolderRing.setCell(lp.cellX, lp.cellY);
            createFolderRing.setCellLayout(layout);
            createFolderRing.expand();
            layout.showFolderAccept(createFolderRing);
        }
    }

    @Override
    public void onDragExit(DragInfo d) {
        clearDragOver();
    }

    @Override
    public boolean acceptDrop(DragInfo d) {
        int[] cell = new int[2];
        CellLayout layout = findDropLayout(d, cell);
        if (layout == null || !(d.dragObject instanceof ItemInfo)) {
            return false;
        }
        ItemInfo item = (ItemInfo) d.dragObject;
        View over = viewAt(layout, cell);
        if (willAddToFolder(item, over) || willCreateFolder(item, over)
                || layout.findNearestVacantCell(cell[0], cell[1], item.spanX, item.spanY, cell)) {
            return true;
        }
        Toast.makeText(getContext(), R.string.out_of_space, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The drop (DragController calls it onDragStart): into the folder under it, into a new
     * folder with the app under it, or onto the nearest free cell. The move is saved.
     */
    @Override
    public void onDragStart(DragInfo d) {
        int[] cell = new int[2];
        CellLayout layout = findDropLayout(d, cell);
        ItemInfo item = (ItemInfo) d.dragObject;
        View over = viewAt(layout, cell);
        final DragView dragView = d.dragView;
        Runnable finishDrag = new Runnable() {
            @Override
            public void run() {
                dragController.finishDrag(dragView);
            }
        };
        if (willAddToFolder(item, over)) {
            removeDragCell(d);
            FolderIcon folderIcon = (FolderIcon) over;
            AppInfo app = (AppInfo) itemFromSource(d);
            d.dragObject = app;
            d.postAction = finishDrag;
            folderIcon.onItemDropped(d);
            app.container = folderIcon.getFolderInfo().id;
            saveItem(app);
            return;
        }
        if (willCreateFolder(item, over)) {
            removeDragCell(d);
            d.dragObject = itemFromSource(d);
            d.postAction = finishDrag;
            createFolder(layout, over, d);
            return;
        }
        layout.findNearestVacantCell(cell[0], cell[1], item.spanX, item.spanY, cell);
        View view;
        if (d.dragSource == this && dragCell != null) {
            view = dragCell;
            dragCell = null;
            dragSourceLayout.removeView(view);
        } else {
            item = itemFromSource(d);
            view = launcher.createItemView(item);
        }
        placeItem(item, layout, cell[0], cell[1]);
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cell[0], cell[1], item.spanX, item.spanY);
        layout.addViewToCellLayout(view, -1, view.getId(), lp, true);
        view.setVisibility(VISIBLE);
        saveItem(item);
        layoutNow(layout);
        if (dragView != null) {
            launcher.getDragLayer().animateViewIntoPosition(dragView, view, finishDrag);
        }
    }

    @Override
    public void onDragMove(DragInfo d, int x, int y, PointF velocity) {
    }

    /**
     * Takes this layout's item at (cellX, cellY) for the item: container, screen and cell.
     */
    private void placeItem(ItemInfo item, CellLayout layout, int cellX, int cellY) {
        Hotseat hotseat = launcher.getHotseat();
        if (!drawerMode && hotseat != null && layout == hotseat.getLayout()) {
            item.container = -101L;
            // The dock stores the rank; a dock of one column counts from the bottom.
            int rank = layout.getCountX() > 1 ? cellX : layout.getCountY() - 1 - cellY;
            item.screenId = rank;
            item.cellX = rank;
            item.cellY = 0;
        } else {
            item.container = getContainer();
            item.screenId = getScreenIdOf(layout);
            item.cellX = cellX;
            item.cellY = cellY;
        }
    }

    /**
     * Writes a moved item, or adds a new one, to the database and the model's lists.
     */
    private void saveItem(ItemInfo item) {
        if (item.id < 0) {
            LauncherModel.addItem(getContext(), item);
        } else {
            LauncherModel.moveItem(getContext(), item);
        }
    }

    /**
     * The dragged item, or a new desktop copy of it when it comes from the drawer (the drawer
     * keeps its own).
     */
    private AppInfo copyIfFromDrawer(AppInfo app, DropTarget source) {
        boolean fromDrawer;
        if (source instanceof Workspace) {
            fromDrawer = ((Workspace) source).drawerMode && !drawerMode;
        } else if (source instanceof Folder) {
            fromDrawer = ((Folder) source).getInfo().container == -102L && !drawerMode;
        } else {
            fromDrawer = !drawerMode;
        }
        return fromDrawer ? app.copyAs(app.itemType) : app;
    }

    private ItemInfo itemFromSource(DragInfo d) {
        ItemInfo item = (ItemInfo) d.dragObject;
        return item instanceof AppInfo ? copyIfFromDrawer((AppInfo) item, d.dragSource) : item;
    }

    /**
     * A drop that leaves no view of this workspace's own behind (into a folder).
     */
    private void removeDragCell(DragInfo d) {
        if (d.dragSource == this && dragCell != null) {
            dragSourceLayout.removeView(dragCell);
            dragCell = null;
        }
    }

    /**
     * Puts a new folder where the app icon over was and drops both apps into it.
     */
    private void createFolder(CellLayout layout, View over, DragInfo d) {
        AppInfo target = (AppInfo) over.getTag();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) over.getLayoutParams();
        FolderInfo folder = new FolderInfo();
        folder.title = getContext().getString(R.string.folder_name);
        folder.container = target.container;
        folder.screenId = target.screenId;
        folder.cellX = target.cellX;
        folder.cellY = target.cellY;
        LauncherModel.addItem(getContext(), folder);
        layout.removeView(over);
        FolderIcon icon = FolderIcon.create(R.layout.folder_icon, launcher, layout, folder, launcher.getIconCache());
        layout.addViewToCellLayout(icon, -1, icon.getId(), new CellLayout.LayoutParams(lp.cellX, lp.cellY, 1, 1), true);
        icon.setOnLongClickListener(launcher);
        layoutNow(layout);
        target.container = folder.id;
        folder.addItem(target);
        target.cellX = -1;
        target.cellY = -1;
        LauncherModel.moveItem(getContext(), target);
        AppInfo app = (AppInfo) d.dragObject;
        icon.onItemDropped(d);
        app.container = folder.id;
        saveItem(app);
    }

    /**
     * Lays the layout's children out at once, so that a drop animation can aim at a new child.
     */
    private static void layoutNow(CellLayout layout) {
        if (layout.getWidth() > 0) {
            layout.measure(MeasureSpec.makeMeasureSpec(layout.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layout.getHeight(), MeasureSpec.EXACTLY));
            layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
        }
    }

    // DropTarget: this workspace as the source of a drag.

    @Override
    public void onDrop(View target, DragInfo d, boolean isFling, boolean success) {
        onDropCompleted(target, d, isFling, success);
    }

    /**
     * The drag of one of its items ended: an item that went elsewhere leaves its cell, one that
     * went nowhere goes back. A drop a target completes later (deferDropCompletion) waits for
     * onUninstallFinished.
     */
    public void onDropCompleted(View target, DragInfo d, boolean isFling, boolean success) {
        if (deferDropCompletion) {
            deferDropCompletion = false;
            deferredDrop = d;
            deferredDropTarget = target;
            return;
        }
        clearDragOver();
        if (dragCell == null) {
            return;
        }
        final View cell = dragCell;
        dragCell = null;
        // A drag from the drawer onto the desktop leaves a copy there and keeps the drawer's own.
        boolean left = success && target != this && !(drawerMode && target instanceof Workspace);
        if (left) {
            dragSourceLayout.removeView(cell);
            return;
        }
        dragSourceLayout.markCellsForView(cell, true);
        if (d.dragView != null && d.dropEnabled) {
            final DragView dragView = d.dragView;
            cell.setVisibility(VISIBLE);
            launcher.getDragLayer().animateViewIntoPosition(dragView, cell, new Runnable() {
                @Override
                public void run() {
                    dragController.finishDrag(dragView);
                }
            });
        } else {
            cell.setVisibility(VISIBLE);
        }
    }

    /**
     * The drop target will end this drag's drop itself, through onUninstallFinished.
     */
    public void deferDropCompletion() {
        deferDropCompletion = true;
    }

    /**
     * The uninstall that a drop on the delete target started has ended: the item's view leaves
     * when the app is gone, else it comes back.
     */
    public void onUninstallFinished(boolean success) {
        deferDropCompletion = false;
        if (deferredDrop != null) {
            DragInfo d = deferredDrop;
            deferredDrop = null;
            // The drop's animation is over: the view comes back without one.
            d.dropEnabled = false;
            onDropCompleted(deferredDropTarget, d, false, success);
        }
    }

    @Override
    public void onDragExit() {
    }

    /**
     * Only the delete target takes flings, and it takes what this workspace holds.
     */
    @Override
    public boolean acceptsDrop() {
        return true;
    }

    @Override
    public void onDragFinished() {
    }

    /**
     * Lets a folder icon measure where an item lands: the page as it shows at rest.
     */
    public void setFinalTransitionTransform(CellLayout layout) {
        savedScaleX = getScaleX();
        savedScaleY = getScaleY();
        setScaleX(1f);
        setScaleY(1f);
    }

    public void resetTransitionTransform(CellLayout layout) {
        setScaleX(savedScaleX);
        setScaleY(savedScaleY);
    }

    private float savedScaleX = 1f;
    private float savedScaleY = 1f;

    // DragScrollHandler, as DragController calls it: onDragMove asks whether a page lies that
    // way, onDragStart and onDragEnd turn to the left and the right page, isDragging is asked
    // when the drag leaves the zone.

    @Override
    public boolean onDragMove(int x, int y, int direction) {
        int page = nextPage != INVALID_PAGE ? nextPage : currentPage;
        return direction == 0 ? page > 0 : page < getPageCount() - 1;
    }

    @Override
    public void onDragStart() {
        int page = nextPage != INVALID_PAGE ? nextPage : currentPage;
        if (page > 0) {
            clearDragOver();
            snapToPage(page - 1);
        }
    }

    @Override
    public void onDragEnd() {
        int page = nextPage != INVALID_PAGE ? nextPage : currentPage;
        if (page < getPageCount() - 1) {
            clearDragOver();
            snapToPage(page + 1);
        }
    }

    @Override
    public boolean isDragging() {
        return dragController != null && dragController.isDragging();
    }
}

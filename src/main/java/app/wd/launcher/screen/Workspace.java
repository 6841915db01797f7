package app.wd.launcher.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.wd.launcher.Launcher;
import app.wd.launcher.page.SmoothPagedView;
import app.wd.launcher.view.PageIndicator;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.DeviceProfile;
import unnamed.DragController;

/**
 * The desktop: one CellLayout page per screen id, in screen id order, swiped with PagedView.
 * Items of the hotseat (container -101) go to the hotseat's CellLayout.
 */
public class Workspace extends SmoothPagedView {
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
        layout.setGridSize(grid.columnCount, grid.rowCount);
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
}

/*
 * Drawer variant of the workspace: its pages hold app and folder icons under the drawer container
 * id, and it can hide or restore apps across those pages, re-sort every icon into a dense grid and
 * refresh the custom drawer page. hideApps and sortWorkspaceItems follow the same order of steps:
 * change item positions and flags in memory, move or remove the views, then write the changed
 * items through LauncherModel.persistItems. Drag completion clears the launcher's dragging flag
 * and, depending on the drop target, leaves spring-loaded mode. Each touch handled here also marks
 * all-apps as inactive on the launcher.
 */
package app.wd.launcher.screen;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.drawer.DrawerCustomView;
import app.wd.launcher.view.CancelDropTarget;
import app.wd.launcher.view.DeleteDropTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.AppRegistry;
import unnamed.ItemComparators;
import unnamed.DragListener;
import unnamed.ItemListHolder;
import unnamed.FolderInfo;
import unnamed.ItemInfo;
import unnamed.AppInfo;
import unnamed.DeviceProfile;
import unnamed.LauncherPrefs;
import unnamed.Logger;

public class DrawerWorkspace extends Workspace {
    private static final String TAG = DrawerWorkspace.class.getSimpleName();
    public DrawerWorkspace(Context context,
                           AttributeSet attrs) {
        this(context, attrs,0);

    }

    public DrawerWorkspace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawerMode = true;
    }

    // Container id of items placed in the drawer
    @Override
    protected long getContainer() {
        return -102L;
    }

    /**
     * Empty override, so any minimum scale requested for this workspace is ignored.
     */
    @Override
    public void setMinScale(float f) {
    }

    @Override
    protected void handleTouchEvent(MotionEvent event) {
        // The base class handles the touch first; afterwards the launcher's all-apps flag is
        // cleared on every touch, provided a launcher is attached.
        super.handleTouchEvent(event);
        if(launcher != null)
            launcher.setAllAppsActive(false);
    }

    @Override
    public void onDropCompleted(View target, DragListener.DragInfo dragInfo, boolean isFling, boolean success) {
        super.onDropCompleted(target, dragInfo, isFling,success);

        // The fling-to-delete flag is always false here, so leaving spring-loaded mode depends
        // only on success and the target.
        finishDragging(target, false, success);
        if (!success) {
            // Cleanup is deferred only after a successful drop.
            dragInfo.deferDragViewCleanup = false;
        }
    }

    /**
     * Hides or restores apps in one pass: entries flagged hidden are removed from pages and
     * folders, and the others are placed into vacant drawer cells. A null or empty list returns at
     * once, without persisting anything or clearing ItemListHolder.
     */
    @Override
    public void hideApps(ArrayList<AppInfo> appInfos) {
        if(appInfos == null || appInfos.isEmpty())
            return;

        Logger.logInfo("hidenapp", "hidenapps:" + appInfos);

        final ArrayList<ItemInfo> changed = new ArrayList<ItemInfo>();
        final HashSet<ComponentName> search = new HashSet<ComponentName>();
        HashSet<AppInfo> add = new HashSet<AppInfo>();

        // The hidden flag on each entry is read as the requested state. Matching is by
        // ComponentName, so every item sharing a hidden entry's component is affected.
        for(AppInfo appInfo : appInfos) {
            if(appInfo.hidden) {
                search.add(appInfo.componentName);
            } else {
                add.add(appInfo);
            }
        }

        for(CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            ViewGroup parent = layout.getShortcutsAndWidgets();

            // Tags are cast to ItemInfo, so every child view must carry an ItemInfo tag; two views
            // with equal tags keep only the later view.
            final HashMap<ItemInfo, View> views = new HashMap<ItemInfo, View>();

            for(int i = 0; i < parent.getChildCount(); ++i) {
                View v = parent.getChildAt(i);
                views.put((ItemInfo) v.getTag(), v);
            }

            final ArrayList<View> childrenToRemove = new ArrayList<View>();
            final HashMap<FolderInfo, ArrayList> folderApps = new HashMap<FolderInfo, ArrayList>();

            // Items inside a folder are grouped per folder, flagged hidden and moved to the drawer
            // container; top-level matches have their view queued for removal. Every match is also
            // recorded in changed.
            LauncherModel.ItemFilter matcher = new LauncherModel.ItemFilter() {
                @Override
                public boolean accept(ItemInfo parent, ItemInfo item, ComponentName componentName) {
                    if(parent instanceof FolderInfo) {
                        if(search.contains(componentName)) {
                            FolderInfo folderInfo = (FolderInfo) parent;
                            ArrayList list;
                            if(folderApps.containsKey(folderInfo)) {
                                list = folderApps.get(folderInfo);
                            } else {
                                list = new ArrayList();
                                folderApps.put(folderInfo, list);
                            }

                            list.add((AppInfo) item);
                            item.hidden = true;
                            item.container = -102;
                            changed.add(item);
                            return true;
                        } else {
                            return false;
                        }
                    } else if(search.contains(componentName)) {
                        childrenToRemove.add(views.get(item));
                        item.hidden = true;
                        changed.add(item);
                        return true;
                    }
                    return false;
                }
            };

            LauncherModel.filterItems(views.keySet(), matcher);
            Logger.logInfo("hidenapp", "folderApps:" + folderApps);
            boolean needOrder = false;

            for(FolderInfo folderInfo : folderApps.keySet()) {
                ArrayList list = folderApps.get(folderInfo);
                // A folder whose entries all matched (e.g. 3 of 3) is cleared and needOrder is
                // set; otherwise each match is removed on its own, so 2 of 3 leaves one entry in
                // the folder.
                if(folderInfo.contents.size() == list.size()) {
                    needOrder = true;
                    folderInfo.clear();
                    for(Iterator it = list.iterator(); it.hasNext();) {
                        AppInfo appInfo1 = (AppInfo) it.next();
                        appInfo1.hidden = true;
                        appInfo1.container = -102;
                        changed.add(appInfo1);
                    }
                }else{
                    for(Iterator it = list.iterator(); it.hasNext();) {
                        AppInfo appInfo1 = (AppInfo) it.next();
                        folderInfo.remove(appInfo1);
                    }
                }
            }

            Logger.logInfo("hidenapp", "childrenToRemove:" + childrenToRemove + " needorder:" + needOrder);
            // Views are removed without an immediate layout pass, and any view that is a drop
            // target is unregistered so drags stop landing on it.
            for(View v : childrenToRemove) {
                layout.removeViewInLayout(v);
                if(v instanceof DragListener) {
                    dragController.removeDropTarget((DragListener) v);
                }
            }

            // A page left empty is removed together with its screen id. Otherwise, if anything
            // changed, the layout's own changed items are gathered for the batch save.
            if(parent.getChildCount() == 0 && getChildCount() > 0) {
                removeView(layout);
                screenIds.remove(getScreenIdOf(layout));
            } else if(childrenToRemove.size() > 0 || needOrder) {
                parent.requestLayout();
                ArrayList savedItems = layout.getChangedItems();
                Logger.logInfo("hidenapp", "changed:" + savedItems);
                if(savedItems != null && !savedItems.isEmpty()) {
                    changed.addAll(savedItems);
                    parent.requestLayout();
                    parent.invalidate();
                }
            }
        }

        // Restoring needs at least one page, so screen 0 is added when none exist. If no vacant
        // cell is found the restore loop is skipped, but requestLayout still runs.
        if(!add.isEmpty()) {
            if(screenIds.size() == 0) {
                addScreen(0);
            }

            int[] xy = new int[2];
            long screen = findFirstVacantCell(xy);
            if(screen >= 0L) {
                Iterator iterator = add.iterator();
                long screenId = screen;

                while(true) {
                    if(!iterator.hasNext()) {
                        break;
                    }
                    AppInfo appInfo2 = (AppInfo) iterator.next();
                    screen = LauncherModel.findNextVacantCell(screen, xy);
                    // screenId holds the highest page reached so far, so each new page is added
                    // once: if the next vacant cell lands on page 2 while the highest is 1, page 2
                    // is added and later items there add nothing.
                    if(screen > screenId) {
                        screenId = screen;
                        addScreen(screen);
                    }
                    appInfo2.hidden = false;
                    appInfo2.screenId = screen;
                    appInfo2.container = -102;
                    appInfo2.cellX = xy[0];
                    appInfo2.cellY = xy[1];
                    changed.add(appInfo2);
                    View folderIcon = launcher.createItemView(appInfo2);
                    addItemToScreen(folderIcon, -102, screen, xy[0], xy[1], 1, 1);
                }
            }

            Logger.logInfo("hidenapp", "unhidenapp:" + screen + " " + xy[0] + "," + xy[1]);
            requestLayout();
        }

        // All hidden, restored and reordered items are written in one batch; the shared
        // ItemListHolder is then cleared for any non-empty input.
        if(!changed.isEmpty()) {
            LauncherModel.persistItems(getContext(), changed);
        }

        ItemListHolder.getInstance().clear();
    }

    // The custom drawer page uses screen id -301
    public boolean isOnDrawerPage() {
        return getScreenIdForPage(getCurrentPage()) == -301L;
    }

    /**
     * Acts only when the drawer layout preference is 1: page scrolling is turned off and the first
     * child on page -301 is refreshed if it is a DrawerCustomView. For other values nothing
     * happens, and scrolling is not re-enabled here.
     */
    public void refreshCustomDrawer() {
        if(LauncherPrefs.getDrawerLayoutType(getContext())== 1){
            setPageScrollEnabled(false);
            CellLayout layout = getLayoutByScreenId(-301l);
            if(layout != null) {
                View v = layout.getShortcutsAndWidgets().getChildAt(0);
                if(v != null && v instanceof DrawerCustomView) {
                    ((DrawerCustomView) v).refresh();
                }
            }
        }
    }

    public void setCurrentPageLayoutMode(int mode) {
        // The current page must be a CellLayout, or the cast throws.
        CellLayout layout = (CellLayout) getPageLayout(getCurrentPage());
        layout.setLayoutMode(mode);
    }

    /**
     * An unknown type yields no comparator and nothing changes. Cells are scanned page by page,
     * row by row, within the all-apps grid; folders keep their scan order, and only apps are
     * sorted.
     */
    public void sortWorkspaceItems(int type) {
        Comparator<AppInfo> comparator = ItemComparators.getComparator(type);
        if(comparator != null) {
            DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
            int cCount = grid.allAppsColumns;
            int rCount = grid.allAppsRows;
            ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

            int cellCount = getPageCount();
            for(int i=0;i< cellCount; i++) {
                final ShortcutAndWidgetContainer parent = ((CellLayout)getPageLayout(i)).getShortcutsAndWidgets();
                if(parent != null) {
                    for(int y=0;y<rCount; y++) {
                        for(int x=0;x<cCount; x++) {
                            View view = parent.getChildAt(x, y);
                            if(view!=null) {
                                Object tag = view.getTag();
                                if (tag != null && (tag instanceof FolderInfo)) {
                                    folders.add((FolderInfo)tag);
                                }else if (tag != null && (tag instanceof AppInfo)) {
                                    apps.add((AppInfo)tag);
                                }
                            }
                        }
                    }
                }
            }

            // Folders keep their order ahead of the sorted apps
            Collections.sort(apps, comparator);

            ArrayList<ItemInfo> allItems = new ArrayList<ItemInfo>();
            allItems.addAll(folders);
            allItems.addAll(apps);

            int total = allItems.size();
            if(total == 0) {
                return;
            }
            // Ceiling division of items by cells per page: with 5 columns and 4 rows (20 cells),
            // 41 items give 40/20+1 = 3 pages, and 40 items give 39/20+1 = 2.
            cellCount = (total - 1) / (cCount*rCount) + 1;
            int itemIndex = 0;
            // Fills row by row across pages: with a 5×4 grid, item index 23 goes to page 1, row 0,
            // column 3.
            for(int j=0; j<cellCount && itemIndex<total; j++) {
                for(int y=0;y<rCount && itemIndex<total; y++) {
                    for(int x=0;x<cCount && itemIndex<total; x++) {
                        ItemInfo item = allItems.get(itemIndex);
                        item.screenId = (long) j;
                        item.cellX = x;
                        item.cellY = y;
                        itemIndex++;
                    }
                }
            }

            // The view returns to the first page and screen state is reset; then pages 0 to
            // cellCount-1 are ensured before any item is added to them.
            setCurrentPage(0);
            resetScreenState();
            for(int i=0;i<cellCount; i++) {
                ensureScreen((long)i);
            }

            for(ItemInfo item : allItems) {
                // A view cannot be added while it still has a parent, so each view is detached
                // first; the item's own container and span are reused.
                if(item.getView()!=null && item.getView().getParent()!=null) {
                    ((ViewGroup)item.getView().getParent()).removeView(item.getView());
                }
                addItemToScreen(item.getView(), item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
            }

            LauncherModel.persistItems(this.getContext(), allItems);
        }
    }

    /**
     * Returns every child page, cast to CellLayout; no dock layout is included, so all children
     * must be CellLayouts.
     */
    @Override
    public ArrayList<CellLayout> getWorkspaceAndHotseatCellLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        int screenCount = getChildCount();
        for (int screen = 0; screen < screenCount; screen++) {
            CellLayout layout = (CellLayout) getChildAt(screen);
            layouts.add(layout);
        }
        return layouts;
    }

    private void finishDragging(View target, boolean isFlingToDelete,
                                boolean success) {
        // Leaves spring-loaded mode after a fling to delete, a failed drop, or a drop on anything
        // other than this workspace or a delete target, but never after a cancel target. The
        // dragging flag is always cleared, and launcher must be set.
        if ((isFlingToDelete || !success
                || (target != launcher.getWorkspace() &&
                !(target instanceof DeleteDropTarget))) && !(target instanceof CancelDropTarget)) {
            launcher.exitSpringLoadedDragMode();
        }
        launcher.setDragging(false);
    }
}

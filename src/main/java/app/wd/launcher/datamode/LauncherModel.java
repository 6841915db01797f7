/*
 * Keeps the launcher's items in static lists: workspaceItems holds the top-level desktop and
 * hotseat items, extraItems holds every item of the drawers table, and the identity set
 * drawerItems decides which table an item's row is written to. startLoader loads both tables on
 * the worker thread and then posts the results to the registered Callbacks on the main thread. The
 * static write methods change the lists at once and queue the matching ContentResolver calls on
 * the same worker handler, so the writes run in the order they were made. As a BroadcastReceiver
 * it places new launchable activities in free drawer cells, or deletes a removed package's apps
 * everywhere, and then rebinds.
 */
package app.wd.launcher.datamode;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.theme.ThemeFactory;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import unnamed.ActionIconInfo;
import unnamed.AppInfo;
import unnamed.AppList;
import unnamed.AppRegistry;
import unnamed.AppWidgetInfo;
import unnamed.DeviceProfile;
import unnamed.DiyWidgetInfo;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.ItemInfo;
import unnamed.LauncherContract;
import unnamed.Logger;
import unnamed.MainThreadQueue;
import unnamed.PackageUtils;

/**
 * The launcher's items in memory: loads the favorites (desktop, hotseat, their folders) and the
 * drawers (drawer pages and their folders) tables of LauncherProvider into ItemInfo objects, writes
 * changes back on the worker thread, and follows installed and removed packages.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final String TAG = "LauncherModel";

    /**
     * filterItems ignores the boolean that accept returns, so a filter has effect only through
     * what it does inside accept.
     */
    public interface ItemFilter {
        /**
         * @param parent the folder holding the item, or null for an item on a page
         */
        boolean accept(ItemInfo parent, ItemInfo item, ComponentName componentName);
    }

    /**
     * Both methods are called on the worker thread. onThemeInstalled is called only when the added
     * package is found among the installed themes; onThemeUninstalled is called after every
     * removal that is not part of a replace, whatever the package was.
     */
    public interface ThemeInstallListener {
        void onThemeInstalled(String pkg);

        void onThemeUninstalled(String pkg);
    }

    /**
     * Implemented by the Launcher; called on the main thread.
     */
    public interface Callbacks {
        /** The items of the desktop and the hotseat, folders holding their apps. */
        void bindItems(ArrayList<ItemInfo> items);

        /** The drawer's apps (allApps) and its pages (extraItems) are loaded or changed. */
        void bindAllApps();
    }

    /** Top-level items of the desktop and the hotseat. */
    public static final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
    /** Every item of the drawers table: the apps of the drawer pages and their folders. */
    public static final ArrayList<ItemInfo> extraItems = new ArrayList<ItemInfo>();
    /** Page order: screen, then row, then column. */
    public static final Comparator<ItemInfo> itemComparator = new Comparator<ItemInfo>() {
        // Screens are compared first, then rows, then columns; for example (screen 1, row 0,
        // column 3) sorts before (screen 1, row 2, column 0).
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            if (a.screenId != b.screenId) {
                return a.screenId < b.screenId ? -1 : 1;
            }
            if (a.cellY != b.cellY) {
                return a.cellY - b.cellY;
            }
            return a.cellX - b.cellX;
        }
    };
    /**
     * A Handler runs its posts one at a time in order, so loading and every queued database write
     * on it never overlap and keep their call order.
     */
    public static final Handler workerHandler = LauncherApp.workerHandler;
    /**
     * Membership is by reference, not equals, so the set holds exactly the objects loaded from or
     * added to the drawers table; itemUri picks the table by this set.
     */
    private static final Set<ItemInfo> drawerItems =
            Collections.newSetFromMap(new IdentityHashMap<ItemInfo, Boolean>());

    /**
     * The drawer's app list; its monitor also guards the rebuild in loadItems, package handling,
     * and addItem's list edits.
     */
    public final AppList allApps;
    private final Context context;
    private final IconCache iconCache;
    /**
     * Carries the bind calls made on the worker thread over to the main thread, where Callbacks
     * expects them.
     */
    private final MainThreadQueue mainQueue = new MainThreadQueue();
    /**
     * Held weakly, so the model does not keep the Launcher alive; binds are dropped once it is
     * collected.
     */
    private WeakReference<Callbacks> callbacks;
    private ThemeInstallListener themeInstallListener;
    /**
     * Set at the end of loadItems. startLoader skips loading once it is set, unless reload is
     * asked for, and addPackage does nothing until it is set.
     */
    private boolean loaded;

    public LauncherModel(Context context, IconCache iconCache) {
        // The application context is kept, so an activity that is passed in is not held by the
        // model.
        this.context = context.getApplicationContext();
        this.iconCache = iconCache;
        allApps = new AppList(iconCache, null);
    }

    public void setThemeInstallListener(ThemeInstallListener listener) {
        themeInstallListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads both tables on the worker thread (the first time, or again when reload is set) and
     * binds them to the callbacks.
     */
    public void startLoader(Callbacks cb, final boolean reload) {
        // Replaced on every call, so only the latest caller receives binds.
        callbacks = new WeakReference<Callbacks>(cb);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posts run in order, so a second call made before the first load finishes still
                // sees loaded set here and only binds.
                if (!loaded || reload) {
                    loadItems();
                }
                bindItems();
            }
        });
    }

    private void bindItems() {
        // A snapshot is taken on the worker thread, so the main thread binds the list as it is
        // now, even if the static list changes before the post runs.
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>(workspaceItems);
        mainQueue.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is bound when no callbacks were set or the Launcher has been collected.
                Callbacks cb = callbacks != null ? callbacks.get() : null;
                if (cb != null) {
                    cb.bindItems(items);
                    cb.bindAllApps();
                }
            }
        });
    }

    private void bindAllApps() {
        mainQueue.post(new Runnable() {
            @Override
            public void run() {
                Callbacks cb = callbacks != null ? callbacks.get() : null;
                if (cb != null) {
                    cb.bindAllApps();
                }
            }
        });
    }

    /**
     * The drawer rows are written by LauncherProvider on its own thread on the first run; this
     * waits for them (at most 10 s, as the provider writes nothing when no app is installed).
     */
    private void waitForDrawers() {
        LauncherProvider provider = AppRegistry.getLauncherProvider();
        synchronized (LauncherProvider.dbLock) {
            // The deadline is 10000 ms from now. Each wait releases dbLock for up to 500 ms, so
            // the provider can take the lock and notify, and the flag is checked again at least
            // that often.
            long end = System.currentTimeMillis() + 10000;
            // A null provider ends the wait at once.
            while (provider != null && !provider.isDrawersLoaded() && System.currentTimeMillis() < end) {
                try {
                    LauncherProvider.dbLock.wait(500);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and loading goes on with whatever rows
                    // exist.
                    return;
                }
            }
        }
    }

    void loadItems() {
        // Runs before the lists are cleared, so the drawers query below normally sees the rows the
        // provider writes on the first run.
        waitForDrawers();
        // The lists and allApps are cleared and refilled under the allApps monitor, the same one
        // that addItem, addPackage and removePackage take, so their list edits do not interleave
        // with the rebuild.
        synchronized (allApps) {
            workspaceItems.clear();
            extraItems.clear();
            drawerItems.clear();
            allApps.clearAll();
            // all is null for favorites, so apps inside desktop folders reach the model only
            // through their folder's contents.
            loadTable(LauncherContract.FavoritesContract.getFavoritesUri(false), workspaceItems, null);
            // For the drawers table, topLevel and all are the same list; loadTable then also adds
            // folder members, so extraItems ends up with every item of the table, folders and
            // their apps included.
            loadTable(LauncherContract.FavoritesContract.DRAWERS_SILENT_URI, extraItems, extraItems);
            drawerItems.addAll(extraItems);
            for (ItemInfo item : extraItems) {
                // Only type 0 app items join allApps, including apps that sit inside drawer
                // folders.
                if (item instanceof AppInfo && item.itemType == 0) {
                    allApps.addApp((AppInfo) item);
                }
            }
            loaded = true;
        }
    }

    /**
     * Reads one table. Items inside a folder go into the folder's contents; the others go to
     * topLevel. all, when given, receives every item.
     */
    private void loadTable(Uri uri, ArrayList<ItemInfo> topLevel, ArrayList<ItemInfo> all) {
        final PackageManager pm = context.getPackageManager();
        // Rows come in _id order. Members are linked to their folders in a second pass, so a
        // member row may come before its folder's row.
        Cursor c = context.getContentResolver().query(uri, null, null, null, "_id ASC");
        // A null cursor adds nothing, and the list stays empty.
        if (c == null) {
            return;
        }
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        HashMap<ItemInfo, Long> inFolder = new HashMap<ItemInfo, Long>();
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        try {
            while (c.moveToNext()) {
                ItemInfo item = readItem(c, pm);
                if (item == null) {
                    continue;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.container = c.getLong(c.getColumnIndexOrThrow("container"));
                item.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                // Spans below 1, such as a stored 0, become 1, so cell checks cover at least the
                // item's own cell.
                item.spanX = Math.max(1, c.getInt(c.getColumnIndexOrThrow("spanX")));
                item.spanY = Math.max(1, c.getInt(c.getColumnIndexOrThrow("spanY")));
                item.hidden = c.getInt(c.getColumnIndexOrThrow("isHide")) == 1;
                item.position = c.getInt(c.getColumnIndexOrThrow("notifyNum"));
                if (item instanceof FolderInfo) {
                    folders.put(item.id, (FolderInfo) item);
                }
                items.add(item);
            }
        } finally {
            c.close();
        }
        for (ItemInfo item : items) {
            // A container above 0 names a folder's row id in this table. For example, an app with
            // container 7 goes into folder 7's contents only when row 7 was read as a folder;
            // otherwise it lands in neither contents nor topLevel, and only all can hold it.
            FolderInfo folder = item.container > 0 ? folders.get(item.container) : null;
            // Items other than apps are never added to a folder's contents.
            if (folder != null && item instanceof AppInfo) {
                folder.contents.add((AppInfo) item);
            } else if (item.container <= 0) {
                topLevel.add(item);
            }
            // When all is a separate list, every item is added. When all is topLevel, only folder
            // members are added here, because page items were already added just above; for
            // example, a drawer page app with container -102 is added once, and a member with
            // container 7 is also added once.
            if (all != null && (all != topLevel || item.container > 0)) {
                all.add(item);
            }
        }
    }

    private ItemInfo readItem(Cursor c, PackageManager pm) {
        // The item type picks the object: 0 and 1 give an app, 2 a folder, 3 an app widget, 4 an
        // action icon and 5 a DiyWidgetInfo. Any other type, or an app row without a usable
        // intent, returns null, and loadTable skips the row.
        int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
        String title = c.getString(c.getColumnIndexOrThrow("title"));
        String intentUri = c.getString(c.getColumnIndexOrThrow("intent"));
        Intent intent = null;
        if (intentUri != null) {
            try {
                // A malformed URI is logged and leaves intent null; this drops app rows below, but
                // not folders, widgets or action icons.
                intent = Intent.parseUri(intentUri, 0);
            } catch (URISyntaxException e) {
                Logger.logWarning(TAG, "bad intent " + intentUri);
            }
        }
        switch (itemType) {
            case 0:
            case 1: {
                if (intent == null) {
                    return null;
                }
                AppInfo app = new AppInfo();
                app.itemType = itemType;
                app.intent = intent;
                app.componentName = intent.getComponent();
                // Only type 0 rows with a component are checked against the PackageManager; a type
                // 1 row, or one with no component, is kept even if its target is gone.
                if (itemType == 0 && app.componentName != null) {
                    try {
                        pm.getActivityInfo(app.componentName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // The app is no longer installed.
                        return null;
                    }
                }
                // A stored null title falls back to the label that the icon cache gives for the
                // intent.
                app.title = title != null ? title : iconCache.getLabel(intent);
                app.iconBitmap = iconCache.getIntentBitmap(intent);
                app.launchCount = c.getInt(c.getColumnIndexOrThrow("calledNums"));
                app.lastLaunchTime = c.getLong(c.getColumnIndexOrThrow("lastCalledTime"));
                if (app.componentName != null) {
                    app.flags = AppInfo.initFlags(AppInfo.getPackageInfo(context,
                            app.componentName.getPackageName()));
                }
                return app;
            }
            case 2: {
                FolderInfo folder = new FolderInfo();
                folder.title = title;
                return folder;
            }
            case 4: {
                ActionIconInfo action = new ActionIconInfo();
                action.intent = intent;
                action.title = title;
                return action;
            }
            case 3: {
                String provider = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
                return new AppWidgetInfo(c.getInt(c.getColumnIndexOrThrow("appWidgetId")),
                        provider != null ? ComponentName.unflattenFromString(provider) : null);
            }
            case 5:
                return new DiyWidgetInfo(c.getString(c.getColumnIndexOrThrow("appWidgetProvider")));
            default:
                return null;
        }
    }

    static boolean isDrawerItem(ItemInfo item) {
        // True only for the very object that was loaded from, or added to, the drawers table.
        return drawerItems.contains(item);
    }

    private static Uri itemUri(ItemInfo item) {
        // The table is chosen by drawerItems membership and not by container, so an item must be
        // in that set before its writes go to the drawers table.
        return LauncherContract.FavoritesContract.buildUri(isDrawerItem(item) ? "drawers" : "favorites",
                item.id, false);
    }

    /**
     * Writes all of the item's columns, e.g. after a launch raised its launch count.
     */
    public static void updateItem(Context context, ItemInfo item, String reason) {
        final ContentValues values = new ContentValues();
        // The values are built now, on the caller's thread, so changes made to the item before the
        // post runs are not part of this write.
        item.addToContentValues(values);
        final Uri uri = itemUri(item);
        final ContentResolver cr = context.getContentResolver();
        Logger.logDebug(TAG, "updateItem " + reason + " " + item);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                cr.update(uri, values, null, null);
            }
        });
    }

    /**
     * Writes the place (container, screen, cell, span) and hidden state of each item in one job.
     */
    public static void persistItems(Context context, ArrayList<? extends ItemInfo> items) {
        final ContentResolver cr = context.getContentResolver();
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        final ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        for (ItemInfo item : items) {
            // Only the place and hidden columns are written; title, intent and counters keep their
            // stored values.
            ContentValues v = new ContentValues();
            v.put("container", item.container);
            v.put("screen", item.screenId);
            v.put("cellX", item.cellX);
            v.put("cellY", item.cellY);
            v.put("spanX", item.spanX);
            v.put("spanY", item.spanY);
            v.put("isHide", item.hidden ? 1 : 0);
            // Each item's table is resolved now, from the current drawerItems.
            uris.add(itemUri(item));
            values.add(v);
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A single posted job writes every row, so a batch of moves reaches the database
                // together, after any writes queued earlier.
                for (int i = 0; i < uris.size(); i++) {
                    cr.update(uris.get(i), values.get(i), null, null);
                }
            }
        });
    }

    /**
     * Inserts a new item (a folder a drop made, an app a drop or a picker put on the desktop) under
     * a new id: into the drawers table when it belongs to the drawer (container -102 or a drawer
     * folder), else into favorites. The model's lists take it.
     */
    public static void addItem(Context context, ItemInfo item) {
        LauncherProvider provider = AppRegistry.getLauncherProvider();
        // Container -102 is a drawer page. A positive container counts as drawer only when
        // drawerItems holds a folder with that id, so an item going into a desktop folder goes to
        // favorites.
        boolean drawer = item.container == -102L || isDrawerFolder(item.container);
        // The two tables take their ids from separate counters.
        item.id = drawer ? provider.nextDrawerId() : provider.nextItemId();
        final ContentValues values = new ContentValues();
        item.addToContentValues(values);
        // The id is put explicitly, so the inserted row keeps the id chosen above.
        values.put("_id", item.id);
        AppRegistry registry = AppRegistry.peekInstance();
        // allApps is locked when the registry exists, so this edit does not interleave with
        // loadItems or package handling; before then, the drawerItems set itself serves as the
        // lock.
        Object lock = registry != null ? registry.getModel().allApps : drawerItems;
        synchronized (lock) {
            if (drawer) {
                extraItems.add(item);
                drawerItems.add(item);
            } else if (item.container == -100L || item.container == -101L) {
                workspaceItems.add(item);
            }
        }
        final Uri uri = drawer ? LauncherContract.FavoritesContract.DRAWERS_SILENT_URI
                : LauncherContract.FavoritesContract.getFavoritesUri(false);
        final ContentResolver cr = context.getContentResolver();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                cr.insert(uri, values);
            }
        });
    }

    private static boolean isDrawerFolder(long container) {
        // Walks the drawer set; only folders can match.
        for (ItemInfo item : drawerItems) {
            if (item instanceof FolderInfo && item.id == container) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves a moved item's place. On the desktop or the dock it is in the desktop's list; in a
     * folder it is not (the folder holds it).
     */
    public static void moveItem(Context context, ItemInfo item) {
        // Drawer items keep their lists. For the desktop side, moving an app into folder 12 takes
        // it out of workspaceItems, and moving it back to -100 adds it once again.
        if (!isDrawerItem(item)) {
            if (item.container == -100L || item.container == -101L) {
                if (!workspaceItems.contains(item)) {
                    workspaceItems.add(item);
                }
            } else {
                workspaceItems.remove(item);
            }
        }
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(item);
        persistItems(context, items);
    }

    /**
     * Deletes the item's row, and for a folder the rows of its apps, and drops them from the
     * model's lists.
     */
    public static void deleteItem(Context context, ItemInfo item) {
        final ContentResolver cr = context.getContentResolver();
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        // The URIs are resolved before forget takes the item out of drawerItems; afterwards
        // itemUri would send a drawer item's delete to favorites.
        uris.add(itemUri(item));
        if (item instanceof FolderInfo) {
            for (AppInfo app : ((FolderInfo) item).contents) {
                uris.add(itemUri(app));
            }
        }
        // The item leaves the lists at once; its rows are deleted later, on the worker thread.
        forget(item);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Uri uri : uris) {
                    cr.delete(uri, null, null);
                }
            }
        });
    }

    /**
     * Takes the item out of every list and the drawer set, and out of the drawer app list when it
     * is an app. A folder's apps are forgotten the same way, one by one.
     */
    private static void forget(ItemInfo item) {
        workspaceItems.remove(item);
        extraItems.remove(item);
        drawerItems.remove(item);
        AppRegistry registry = AppRegistry.peekInstance();
        if (registry != null && item instanceof AppInfo) {
            registry.getModel().allApps.allApps.remove(item);
        }
        if (item instanceof FolderInfo) {
            for (AppInfo app : ((FolderInfo) item).contents) {
                forget(app);
            }
        }
    }

    /**
     * Offers every item, and every app inside a folder, to the filter.
     */
    public static void filterItems(Collection<? extends ItemInfo> items, ItemFilter filter) {
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) item;
                // The contents are copied, so accept may remove the app from its folder without
                // breaking this loop.
                for (AppInfo app : new ArrayList<AppInfo>(folder.contents)) {
                    filter.accept(folder, app, componentOf(app));
                }
            } else if (item != null) {
                filter.accept(null, item, componentOf(item));
            }
        }
    }

    private static ComponentName componentOf(ItemInfo item) {
        // A stored componentName wins; otherwise the intent's component is used, and an item with
        // neither gives null.
        if (item.componentName != null) {
            return item.componentName;
        }
        return item.getIntent() != null ? item.getIntent().getComponent() : null;
    }

    /**
     * Finds the first drawer cell at or after (screen, xy) that no visible drawer item takes and
     * writes it to xy. Returns its screen.
     */
    public static long findNextVacantCell(long screen, int[] xy) {
        DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
        int columns = grid.allAppsColumns;
        int rows = grid.allAppsRows;
        // Negative starting coordinates become 0. Only the first screen starts at the given cell,
        // and later screens start at (0, 0). For example, with 4 columns and (screen 0, x 3, y 1)
        // taken, the next cell tried is (screen 0, x 0, y 2).
        int x = Math.max(0, xy[0]);
        int y = Math.max(0, xy[1]);
        // There is no upper screen limit; the search moves to later screens until a free cell
        // turns up.
        for (long s = Math.max(0, screen); ; s++) {
            for (; y < rows; y++, x = 0) {
                for (; x < columns; x++) {
                    if (!isDrawerCellTaken(s, x, y)) {
                        xy[0] = x;
                        xy[1] = y;
                        return s;
                    }
                }
            }
            x = 0;
            y = 0;
        }
    }

    private static boolean isDrawerCellTaken(long screen, int x, int y) {
        // Only visible items on drawer pages take cells; hidden items and folder members do not. A
        // span covers cellX up to cellX+spanX-1, so an item at (1, 0) spanning 2 by 1 takes (1, 0)
        // and (2, 0).
        for (ItemInfo item : extraItems) {
            if (item.container == -102 && !item.hidden && item.screenId == screen
                    && x >= item.cellX && x < item.cellX + item.spanX
                    && y >= item.cellY && y < item.cellY + item.spanY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs an item that claims the id of another object of the model.
     */
    public static void checkItemInfo(ItemInfo item) {
        for (ItemInfo other : workspaceItems) {
            // Only workspaceItems is searched, and a drawer item is never reported, because its
            // ids belong to the drawers table.
            if (other != item && other.id == item.id && !isDrawerItem(item)) {
                Logger.logWarning(TAG, "item " + item + " has the id of " + other);
            }
        }
    }

    /**
     * Intent URIs of the hotseat items, left to right.
     */
    public static List<String> getHotseatIntents(Context context) {
        return queryIntents(context, "container = -101", "cellX ASC");
    }

    /**
     * Intent URIs of the apps on the desktop, page by page and row by row.
     */
    public static ArrayList<String> getShortcutIntents(Context context) {
        return queryIntents(context, "container = -100 AND itemType = 0", "screen ASC, cellY ASC, cellX ASC");
    }

    /**
     * The query runs on the caller's thread and not the worker; rows with a null intent are
     * skipped.
     */
    private static ArrayList<String> queryIntents(Context context, String selection, String order) {
        ArrayList<String> result = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(LauncherContract.FavoritesContract.getFavoritesUri(false),
                new String[]{"intent"}, selection, null, order);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (c.getString(0) != null) {
                        result.add(c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    public static ComponentName getComponentName(ResolveInfo info) {
        return new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
    }

    /**
     * Package installs, updates and removals: the drawer gains or loses the package's apps, the
     * desktop loses the removed ones, and theme packages are reported to the listener.
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Package broadcasts carry the package name as the scheme-specific part of a package: URI;
        // a broadcast without one is ignored.
        if (data == null || data.getSchemeSpecificPart() == null) {
            return;
        }
        final String pkg = data.getSchemeSpecificPart();
        // An update arrives as a removal with EXTRA_REPLACING set, followed by an add. That
        // removal is skipped, so the package's items stay, and the add refreshes them.
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any action other than removal, such as added or changed, is handled as an add.
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    if (!replacing) {
                        removePackage(pkg);
                    }
                } else {
                    addPackage(pkg);
                }
            }
        });
    }

    private void addPackage(String pkg) {
        // Nothing is done before the first load has finished.
        if (!loaded) {
            return;
        }
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        synchronized (allApps) {
            // Identity set of the drawer's apps before the update; any AppInfo that is not in it
            // afterwards was added by updatePackage.
            Set<AppInfo> known = Collections.newSetFromMap(new IdentityHashMap<AppInfo, Boolean>());
            known.addAll(allApps.allApps);
            allApps.updatePackage(context, pkg);
            List<ResolveInfo> launchable = PackageUtils.queryLauncherActivities(context);
            int[] xy = new int[2];
            long screen = 0;
            LauncherProvider provider = AppRegistry.getLauncherProvider();
            for (int i = 0; i < allApps.allApps.size(); i++) {
                AppInfo app = allApps.allApps.get(i);
                if (known.contains(app)) {
                    continue;
                }
                // A new entry with no launcher activity, or with no provider to give an id, is
                // taken out of allApps; i steps back so the next entry is not skipped.
                if (!containsComponent(launchable, app.componentName) || provider == null) {
                    allApps.allApps.remove(i--);
                    continue;
                }
                // screen and xy carry over from one app to the next, so each search resumes at the
                // last cell given. The app joins extraItems before the next search, so unless it
                // is hidden its cell counts as taken, and two new apps do not share a cell.
                screen = findNextVacantCell(screen, xy);
                app.id = provider.nextDrawerId();
                app.container = -102;
                app.screenId = screen;
                app.cellX = xy[0];
                app.cellY = xy[1];
                extraItems.add(app);
                drawerItems.add(app);
                ContentValues v = new ContentValues();
                app.addToContentValues(v);
                v.put("_id", app.id);
                rows.add(v);
            }
        }
        // All new rows go in one bulk insert, after the lock is released.
        if (!rows.isEmpty()) {
            context.getContentResolver().bulkInsert(LauncherContract.FavoritesContract.DRAWERS_SILENT_URI,
                    rows.toArray(new ContentValues[rows.size()]));
        }
        bindAllApps();
        ThemeInstallListener listener = themeInstallListener;
        // Only a package found among the installed themes is reported.
        if (listener != null && containsPackage(ThemeFactory.searchInstalledApkThemes(context), pkg)) {
            listener.onThemeInstalled(pkg);
        }
    }

    private void removePackage(String pkg) {
        ArrayList<ItemInfo> gone = new ArrayList<ItemInfo>();
        synchronized (allApps) {
            // Items are collected before any are deleted, so the lists are not changed while they
            // are walked; deleteItem then takes each one out of the lists and allApps.
            collectPackage(workspaceItems, pkg, gone);
            collectPackage(extraItems, pkg, gone);
            for (ItemInfo item : gone) {
                deleteItem(context, item);
            }
        }
        // The desktop and the drawer are rebound only when something was removed; bindItems
        // rebinds the drawer too.
        if (!gone.isEmpty()) {
            bindItems();
        }
        ThemeInstallListener listener = themeInstallListener;
        if (listener != null) {
            listener.onThemeUninstalled(pkg);
        }
    }

    private static void collectPackage(ArrayList<ItemInfo> items, String pkg, ArrayList<ItemInfo> out) {
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) item;
                // The contents are copied, so folder.remove can run inside the loop. Apps inside
                // folders leave their folder here and are deleted as rows of their own.
                for (AppInfo app : new ArrayList<AppInfo>(folder.contents)) {
                    if (isOfPackage(app, pkg)) {
                        folder.remove(app);
                        out.add(app);
                    }
                }
            } else if (item instanceof AppInfo && isOfPackage(item, pkg) && !out.contains(item)) {
                out.add(item);
            }
        }
    }

    private static boolean isOfPackage(ItemInfo item, String pkg) {
        ComponentName cn = componentOf(item);
        // Only type 0 apps count, and the package is taken from componentOf.
        return item.itemType == 0 && cn != null && pkg.equals(cn.getPackageName());
    }

    private static boolean containsComponent(List<ResolveInfo> infos, ComponentName cn) {
        for (ResolveInfo info : infos) {
            if (getComponentName(info).equals(cn)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsPackage(List<ResolveInfo> infos, String pkg) {
        for (ResolveInfo info : infos) {
            if (pkg.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}

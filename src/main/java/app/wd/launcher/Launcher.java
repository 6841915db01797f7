package app.wd.launcher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.provider.Settings;
import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.dropzone.AddFolderOrAppsActivity;
import app.wd.launcher.drawer.AllAppsView;
import app.wd.launcher.drawer.AppsCustomizePagedView;
import app.wd.launcher.drawer.DrawerCustomView;
import app.wd.launcher.observer.ThemeNotificationObserver;
import app.wd.launcher.receiver.UninstallShortcutReceiver;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.screen.DrawerWorkspace;
import app.wd.launcher.screen.Folder;
import app.wd.launcher.screen.Hotseat;
import app.wd.launcher.screen.Workspace;
import app.wd.launcher.theme.ITheme;
import app.wd.launcher.theme.IThemeParser;
import app.wd.launcher.theme.ThemeManager;
import app.wd.launcher.view.ActionIconTextView;
import app.wd.launcher.view.BubbleTextView;
import app.wd.launcher.view.Cling;
import app.wd.launcher.view.DeskDropTargetBar;
import app.wd.launcher.view.DropTargetBar;
import app.wd.launcher.view.DiyWidgetHostView;
import app.wd.launcher.view.FolderIcon;
import app.wd.launcher.view.MenuView;
import app.wd.launcher.view.PageIndicator;
import app.wd.launcher.widgetdiy.DiyWidgetService;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionIconInfo;
import unnamed.AddWidgetGuide;
import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.AppWidgetInfo;
import unnamed.DefaultHomeGuide;
import unnamed.DiyWidgetInfo;
import unnamed.DragController;
import unnamed.DropTarget;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.IconPackPrompt;
import unnamed.IntentUtils;
import unnamed.WidgetElementHost;
import unnamed.ItemInfo;
import unnamed.LauncherContract;
import unnamed.LauncherPrefs;
import unnamed.ItemListHolder;
import unnamed.SelectionHolder;
import unnamed.LauncherWidgetHost;
import unnamed.ScreenUtils2;

/**
 * The home screen (HOME/MAIN activity): the desktop pages with their icons, the dock and the page
 * indicator, bound from LauncherModel. A tap on an app icon opens the app.
 */
public class Launcher extends DragActivity implements View.OnClickListener, LauncherModel.Callbacks,
        View.OnLongClickListener, DragController.DragListener {
    /** First start after the install (set by LauncherPrefs.updateLauncherFlags). */
    public static boolean sFirstInstall;
    /** First start after an upgrade. */
    public static boolean sAppReady;

    /** Slide distance of the drop target bar when it comes down from the top. */
    public int mDeskDropTargetBar;

    protected AppRegistry registry;
    protected LauncherModel model;
    protected IconCache iconCache;
    protected Hotseat hotseat;
    protected PageIndicator pageIndicator;
    private boolean paused;
    /** The desktop's DIY widgets (itemType 5) with the hosts that draw their layouts. */
    private final HashMap<DiyWidgetHostView, WidgetElementHost> diyWidgets = new HashMap<>();
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDiyWidgets();
        }
    };

    /** Outside changes of the favorites (e.g. UninstallShortcutReceiver); the launcher's own writes are silent. */
    private final ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            model.startLoader(Launcher.this, true);
        }
    };

    /** Badge numbers from ThemeNotificationObserver: message 100 with the updated item as obj. */
    private final Handler badgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100 && msg.obj instanceof ItemInfo && ((ItemInfo) msg.obj).getView() != null) {
                ((ItemInfo) msg.obj).getView().invalidate();
            }
        }
    };

    /** ThemeManager.loadIcon's message 3: the icon pack is read, the icons are drawn again. */
    private final Handler themeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                reloadDesktop();
            }
        }
    };

    private final View.OnTouchListener hapticTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApp app = LauncherApp.getInstance();
        if (app != null) {
            app.setLauncher(this);
        }
        registry = AppRegistry.getInstance();
        // The grid, dock and icon sizes for this display; the views read them while they inflate.
        registry.initDisplay(this);
        // The current theme's grid, dock and labels, before the views read them.
        registry.getDeviceProfile().applyTheme(ThemeManager.getIns(this).getCurrentTheme());
        model = registry.getModel();
        iconCache = registry.getIconTheme();
        dragController = new DragController(this);
        setContentView(R.layout.launcher);
        setupViews();
        // After every other drop target: DragController asks the last added first.
        dropTargetBar.setup(this, dragController);
        model.startLoader(this, false);
        getContentResolver().registerContentObserver(LauncherContract.FavoritesContract.FAVORITES_NOTIFY_URI, false,
                favoritesObserver);
        // An icon pack chosen before this process started has to be read again (its icon map).
        String iconRes = LauncherPrefs.getCurrentIconRes(this);
        if (!TextUtils.isEmpty(iconRes) && !getPackageName().equals(iconRes)) {
            ThemeManager.getIns(this).loadIcon(themeHandler);
        }
        if (ACTION_OPEN_SEARCH.equals(getIntent().getAction())) {
            showAppSearch();
        }
        if (sFirstInstall && savedInstanceState == null) {
            guideShowing = true;
            startActivity(new Intent(this, GuideActivity.class));
        }
        ThemeNotificationObserver themeObserver = ThemeNotificationObserver.getInstance(this);
        themeObserver.setHandler(badgeHandler);
        themeObserver.startListen();
    }

    @Override
    protected void onDestroy() {
        ThemeNotificationObserver.getInstance(this).stopListen();
        getContentResolver().unregisterContentObserver(favoritesObserver);
        super.onDestroy();
    }

    protected void setupViews() {
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        dragLayer.setup(this, dragController);
        workspace.setup(dragController);
        workspace.setPageIndicator(pageIndicator);
        hotseat.setup(this);
        setupDragAndDrop();
        // The button was made while the dock inflated, before setup gave it its launcher.
        hotseat.addAllAppsButton();
        setupDrawer();
    }

    @Override
    public Hotseat getHotseat() {
        return hotseat;
    }

    @Override
    public View getOverlayView() {
        return dragLayer;
    }

    public PageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public View.OnTouchListener getHapticTouchListener() {
        return hapticTouchListener;
    }

    /**
     * Puts the items on the desktop pages (one per screen id) and in the dock.
     */
    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        workspace.resetScreenState();
        diyWidgets.clear();
        hotseat.addAllAppsButton();
        ArrayList<ItemInfo> moved = new ArrayList<ItemInfo>();
        ArrayList<View> movedViews = new ArrayList<View>();
        for (ItemInfo item : items) {
            View view = createItemView(item);
            if (view == null) {
                continue;
            }
            int x = hotseat.transposeColumn(item.cellX);
            int y = hotseat.getMappedY(item.cellX);
            if (item.container == -101L && hotseat.getLayout().isVacant(x, y, 1, 1)) {
                workspace.addItemToScreen(view, item.container, item.screenId, x, y, 1, 1);
            } else if (item.container != -101L
                    && workspace.ensureScreen(item.screenId).isVacant(item.cellX, item.cellY, item.spanX, item.spanY)) {
                workspace.addItemToScreen(view, item.container, item.screenId, item.cellX, item.cellY,
                        item.spanX, item.spanY);
            } else {
                // E.g. the apps imported from a stock launcher all come at the first cell; an item
                // outside a theme's smaller grid or dock, or in the cells of a theme's layout.
                moved.add(item);
                movedViews.add(view);
            }
        }
        // After the others: the first free cells of the desktop.
        for (int i = 0; i < moved.size(); i++) {
            ItemInfo item = moved.get(i);
            item.container = -100L;
            moveToVacantCell(item);
            workspace.addItemToScreen(movedViews.get(i), item.container, item.screenId, item.cellX, item.cellY,
                    item.spanX, item.spanY);
        }
        if (!moved.isEmpty()) {
            LauncherModel.persistItems(this, moved);
        }
        refreshDiyWidgets();
        if (workspace.getPageCount() == 0) {
            workspace.addScreen(0);
        }
        workspace.setCurrentPage(workspace.getDefaultPage());
        // The dock apps stay hidden when a long press on the all-apps button hid them.
        if (!registry.getDeviceProfile().shouldShowDockApps()) {
            hotseat.getLayout().enterAllAppsMode();
        }
        showFirstRunCling();
    }

    /**
     * The first free cell of the pages, or of a new last page.
     */
    private void moveToVacantCell(ItemInfo item) {
        int[] xy = new int[2];
        long screen = workspace.findFirstVacantCell(xy);
        if (screen < 0) {
            screen = workspace.getScreenIdForPage(workspace.getPageCount() - 1) + 1;
            workspace.addScreen(screen);
            xy[0] = 0;
            xy[1] = 0;
        }
        item.screenId = screen;
        item.cellX = xy[0];
        item.cellY = xy[1];
        item.spanX = 1;
        item.spanY = 1;
    }

    @Override
    public void bindAllApps() {
        bindDrawerPages();
        allAppsView.loadDrawerApps();
        allAppsView.setDataIsReady();
    }

    /**
     * The view of a desktop or dock item, tapped through this activity; null for kinds that have
     * no view here.
     */
    public View createItemView(ItemInfo item) {
        CellLayout parent = workspace.getLayoutByScreenId(item.screenId);
        if (item instanceof AppInfo) {
            return createItemView((AppInfo) item);
        } else if (item instanceof FolderInfo) {
            FolderIcon icon = FolderIcon.create(R.layout.folder_icon, this, parent, (FolderInfo) item, iconCache);
            icon.setOnLongClickListener(this);
            return icon;
        } else if (item instanceof ActionIconInfo) {
            ActionIconTextView view = (ActionIconTextView) LayoutInflater.from(this)
                    .inflate(R.layout.action_icon, parent, false);
            view.bind((ActionIconInfo) item);
            if (((ActionIconInfo) item).getType() == 1) {
                view.setProgress(memoryInUsePercent());
            }
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return view;
        } else if (item instanceof DiyWidgetInfo) {
            // The widget's layout (its config in appWidgetProvider), drawn like a home-screen widget.
            DiyWidgetHostView view = new DiyWidgetHostView(this);
            view.bindWidget((DiyWidgetInfo) item);
            view.setLayout(R.layout.widget_element_host);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            String config = ((DiyWidgetInfo) item).widgetProvider;
            WidgetElementHost host = new WidgetElementHost(this, config);
            host.setSize(1, 1);
            view.setWidgetClickInfo(config, host.hasDateElements(), host.hasWeatherElements());
            diyWidgets.put(view, host);
            return view;
        } else if (item instanceof AppWidgetInfo) {
            return createWidgetView((AppWidgetInfo) item);
        }
        return null;
    }

    /**
     * The host view of a bound app widget, sized to its cells; null when its widget id is not
     * bound (any more).
     */
    private View createWidgetView(AppWidgetInfo info) {
        AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(info.appWidgetId);
        if (provider == null) {
            return null;
        }
        AppWidgetHostView view = appWidgetHost.createView(this, info.appWidgetId, provider);
        view.setTag(info);
        view.setOnLongClickListener(this);
        info.hostView = view;
        info.attachTo(view);
        info.resizeIfNeeded(this);
        return view;
    }

    /**
     * Draws the DIY widgets with the current time and battery level.
     */
    private void refreshDiyWidgets() {
        if (diyWidgets.isEmpty()) {
            return;
        }
        DiyWidgetService.WidgetData data = new DiyWidgetService.WidgetData();
        data.time = System.currentTimeMillis();
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            data.batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            data.volt = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        }
        for (Map.Entry<DiyWidgetHostView, WidgetElementHost> widget : diyWidgets.entrySet()) {
            widget.getValue().refreshByType(0, data);
            widget.getKey().setImageViewBitmap(R.id.img_host, widget.getValue().getBitmap());
        }
    }

    public View createItemView(AppInfo info) {
        BubbleTextView view = (BubbleTextView) LayoutInflater.from(this)
                .inflate(R.layout.application, workspace, false);
        view.applyFromAppInfo(info, iconCache);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (v instanceof DiyWidgetHostView) {
            ((DiyWidgetHostView) v).onWidgetClick();
        } else if (tag instanceof AppInfo) {
            AppInfo info = (AppInfo) tag;
            if (info.intent != null && startActivitySafely(new Intent(info.intent))) {
                info.launchCount++;
                info.lastLaunchTime = System.currentTimeMillis();
                LauncherModel.updateItem(this, info, "onClick");
            }
        } else if (tag instanceof FolderInfo && v instanceof FolderIcon) {
            openFolder((FolderIcon) v);
        } else if (tag instanceof ActionIconInfo && ((ActionIconInfo) tag).getType() == 1) {
            boostMemory((ActionIconTextView) v);
        }
    }

    public boolean startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return IntentUtils.startActivitySafely(this, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            // HOME while the home screen shows goes back to the default page.
            closeFolder();
            workspace.moveToDefaultScreen(!paused);
            showWorkspace();
        } else if (ACTION_OPEN_SEARCH.equals(intent.getAction())) {
            showAppSearch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The DIY widgets' clocks run while the home screen shows.
        refreshDiyWidgets();
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // E.g. back from the settings, which the drawer follows.
        if (isAppsViewVisible()) {
            refreshAllApps();
        }
        // A theme or icon pack applied through LauncherRemoteService shows when the home screen
        // comes back.
        ThemeManager themes = ThemeManager.getIns(this);
        if (themes.handleChangeThemeRequest()) {
            themes.initCurrentTheme();
            applyTheme(themes);
            if (themes.isIconChanged()) {
                themes.loadIcon(themeHandler);
            } else {
                reloadDesktop();
            }
            // The new theme may name a full icon pack that is not installed.
            IconPackPrompt.getInstance().showFullIconPackPrompt(this);
        }
        DefaultHomeGuide.getInstance().hide();
        if (guideShowing) {
            // The guide screen goes first; the prompt waits until the user comes back.
            guideShowing = false;
        } else {
            checkDefaultHome();
        }
        // E.g. an uninstall started by a drop learns whether the app went away.
        ArrayList<Runnable> callbacks = new ArrayList<Runnable>(onResumeCallbacks);
        onResumeCallbacks.clear();
        for (Runnable r : callbacks) {
            r.run();
        }
    }

    /**
     * The current theme's look for the views made from now on, and its home-screen layout on the
     * desktop once after it is applied. The desktop is bound again after this.
     */
    private void applyTheme(ThemeManager themes) {
        ITheme theme = themes.getCurrentTheme();
        registry.getDeviceProfile().applyTheme(theme);
        hotseat.resetLayout();
        if (LauncherPrefs.isNeedLoadTheme(this)) {
            LauncherPrefs.setNeedLoadTheme(this, false);
            if (theme != null) {
                putThemeLayout(theme, themes.needCleanDesign());
            }
        }
    }

    /**
     * A theme's home-screen layout (theme_favorites) on the desktop: its installed apps, its
     * categories as folders, its action icons, app widgets and DIY widgets, each in its cells of
     * its page. For an APK theme (needCleanDesign) the desktop is cleared first; otherwise the
     * items in the theme's cells go to free cells when the desktop is bound.
     */
    private void putThemeLayout(ITheme theme, boolean clean) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<FolderInfo, List<AppInfo>> folders = new HashMap<FolderInfo, List<AppInfo>>();
        for (IThemeParser.IconItem icon : nonNull(theme.getIconItems())) {
            AppInfo app = themeApp(icon.intent);
            if (app != null) {
                items.add(atThemeCell(app, icon.screen, icon.x, icon.y, icon.spanX, icon.spanY));
            }
        }
        for (IThemeParser.CategoryItem category : nonNull(theme.getCategoryItems())) {
            FolderInfo folder = new FolderInfo();
            folder.title = category.title;
            List<AppInfo> apps = new ArrayList<AppInfo>();
            for (IThemeParser.IconItem icon : category.items) {
                AppInfo app = themeApp(icon.intent);
                if (app != null) {
                    apps.add(app);
                }
            }
            folders.put(folder, apps);
            items.add(atThemeCell(folder, category.screen, category.x, category.y, category.spanX, category.spanY));
        }
        for (IThemeParser.IconItem icon : nonNull(theme.getActionItems())) {
            try {
                ActionIconInfo action = new ActionIconInfo();
                action.intent = Intent.parseUri(icon.intent, 0);
                items.add(atThemeCell(action, icon.screen, icon.x, icon.y, icon.spanX, icon.spanY));
            } catch (Exception e) {
                // no action
            }
        }
        for (IThemeParser.WidgetItem widget : nonNull(theme.getWidgetItems())) {
            AppWidgetInfo info = themeWidget(widget);
            if (info != null) {
                items.add(atThemeCell(info, widget.screen, widget.x, widget.y, widget.spanX, widget.spanY));
            }
        }
        for (IThemeParser.DiyWidgetItem widget : nonNull(theme.getDiyWidgetItems())) {
            items.add(atThemeCell(new DiyWidgetInfo(widget.widgetConfig), widget.screen, widget.x, widget.y,
                    widget.spanX, widget.spanY));
        }
        if (items.isEmpty()) {
            return;
        }
        ArrayList<ItemInfo> inTheWay = new ArrayList<ItemInfo>();
        for (ItemInfo present : new ArrayList<ItemInfo>(LauncherModel.workspaceItems)) {
            if (present.container != -100L) {
                continue;
            }
            if (clean) {
                if (present instanceof AppWidgetInfo) {
                    appWidgetHost.deleteAppWidgetId(((AppWidgetInfo) present).appWidgetId);
                }
                LauncherModel.deleteItem(this, present);
                continue;
            }
            for (ItemInfo item : items) {
                if (present.screenId == item.screenId && present.cellX < item.cellX + item.spanX
                        && item.cellX < present.cellX + present.spanX && present.cellY < item.cellY + item.spanY
                        && item.cellY < present.cellY + present.spanY) {
                    // No cell: bindItems gives it a free one.
                    present.cellX = -1;
                    present.cellY = -1;
                    inTheWay.add(present);
                    break;
                }
            }
        }
        LauncherModel.persistItems(this, inTheWay);
        for (ItemInfo item : items) {
            LauncherModel.addItem(this, item);
            if (item instanceof FolderInfo) {
                for (AppInfo app : folders.get(item)) {
                    app.container = item.id;
                    LauncherModel.addItem(this, app);
                }
            }
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    private static ItemInfo atThemeCell(ItemInfo item, int screen, int x, int y, int spanX, int spanY) {
        item.container = -100L;
        item.screenId = screen;
        item.cellX = x;
        item.cellY = y;
        item.spanX = spanX;
        item.spanY = spanY;
        return item;
    }

    /**
     * The app a theme's favorite names (an intent URI, or a component for APK themes); null when
     * it is not installed. Its label and icon come when the desktop is loaded.
     */
    private AppInfo themeApp(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        ComponentName component = null;
        try {
            component = Intent.parseUri(uri, 0).getComponent();
        } catch (Exception e) {
            // a component
        }
        if (component == null) {
            component = ComponentName.unflattenFromString(uri);
        }
        try {
            getPackageManager().getActivityInfo(component, 0);
        } catch (Exception e) {
            return null;
        }
        AppInfo app = new AppInfo();
        app.componentName = component;
        app.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component);
        return app;
    }

    /**
     * A theme's widget as LauncherProvider adds those of the default layout: skipped when its
     * provider is not installed, else a new widget id bound to it. A widget with a config (the DIY
     * widget provider's layout) hands it to its provider.
     */
    private AppWidgetInfo themeWidget(IThemeParser.WidgetItem widget) {
        if (widget.pkgName == null || widget.className == null) {
            return null;
        }
        ComponentName provider = new ComponentName(widget.pkgName, widget.className);
        try {
            getPackageManager().getReceiverInfo(provider, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        int id = appWidgetHost.allocateAppWidgetId();
        AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(id, provider);
        AppWidgetInfo info = new AppWidgetInfo(id, provider);
        info.widgetConfig = widget.widgetConfig;
        if (!TextUtils.isEmpty(widget.widgetConfig)) {
            sendBroadcast(new Intent("app.wd.launcher.widgetdiy.WIDGET_CONFIG").setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("config", widget.widgetConfig));
        }
        return info;
    }

    /**
     * The desktop and drawer items again, with their icons drawn anew for the current theme.
     */
    private void reloadDesktop() {
        iconCache.flush(true);
        model.startLoader(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        unregisterReceiver(timeTickReceiver);
    }

    @Override
    public void onBackPressed() {
        if (closeFolder() || exitOverviewMode()) {
            return;
        }
        // The home screen stays; BACK only closes the drawer's menu, the drawer or the app search.
        if (isAppsViewVisible() && allAppsView.isMenuShowing()) {
            allAppsView.hideMenu();
        } else if (isAppsViewVisible() || searchView.getVisibility() == View.VISIBLE) {
            showWorkspace();
        }
    }

    /**
     * Hides the status bar while the drop target bar covers it.
     */
    public void setTemporaryFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // The app drawer (AllAppsView: list or pages), its menu and the app search.

    /** The intent action of the search widgets: open the app search. */
    public static final String ACTION_OPEN_SEARCH = "action_open_search";

    protected AllAppsView allAppsView;
    protected DrawerWorkspace drawerWorkspace;
    private MenuView menuView;
    private AppsCustomizePagedView appsCustomizePane;
    private final DrawerController drawerController = new DrawerController();
    private boolean allAppsActive;
    private View searchView;
    private EditText searchEdit;
    private GridView searchGrid;
    private DrawerCustomView.AppAdapter searchAdapter;

    private void setupDrawer() {
        allAppsView = (AllAppsView) findViewById(R.id.apps_view);
        allAppsView.setup(this);
        menuView = (MenuView) findViewById(R.id.menu);
        menuView.setLauncher(this);
        drawerWorkspace = (DrawerWorkspace) findViewById(R.id.drawer_workspace);
        drawerWorkspace.setup(dragController);
        // After the desktop: while the drawer shows, drops land on its pages.
        dragController.addDropTarget(drawerWorkspace);
        ((DeskDropTargetBar) findViewById(R.id.desk_drop_target_bar)).setup(this, dragController);
        appsCustomizePane = new AppsCustomizePagedView(this);

        searchView = findViewById(R.id.app_search);
        searchGrid = (GridView) findViewById(R.id.search_result_grid);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchAdapter != null) {
                    searchAdapter.getFilter().filter(s);
                }
            }
        });
    }

    /**
     * The drawer's pages: the page of the most used apps (screen -301) first, then the apps and
     * folders of the drawers table.
     */
    private void bindDrawerPages() {
        drawerWorkspace.resetScreenState();
        addCustomDrawerPage();
        for (ItemInfo item : LauncherModel.extraItems) {
            if (item.container != -102L || item.hidden) {
                continue;
            }
            View view = createItemView(item);
            if (view != null) {
                drawerWorkspace.addItemToScreen(view, -102L, item.screenId, item.cellX, item.cellY, 1, 1);
            }
        }
        drawerWorkspace.refreshCustomDrawer();
    }

    private void addCustomDrawerPage() {
        if (drawerWorkspace.getLayoutByScreenId(-301L) == null) {
            View page = LayoutInflater.from(this).inflate(R.layout.drawer_custom_page, drawerWorkspace, false);
            CellLayout layout = drawerWorkspace.ensureScreen(-301L);
            drawerWorkspace.addItemToScreen(page, -102L, -301L, 0, 0, layout.getCountX(), layout.getCountY());
        }
    }

    public void onClickAllAppsButton(View v) {
        showAllApps(true);
    }

    /**
     * The dock has no expanded state here (a long press on the all-apps button shows or hides its
     * apps instead), so there is nothing to collapse.
     */
    public void collapseDockIfOpen() {
    }

    public void showAllApps(boolean animated) {
        if (isAppsViewVisible()) {
            return;
        }
        hideAppSearch();
        refreshAllApps();
        allAppsView.setVisibility(View.VISIBLE);
        if (animated) {
            allAppsView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        setAllAppsActive(true);
    }

    /**
     * Closes the drawer and the app search: the desktop shows.
     */
    public void showWorkspace() {
        drawerController.close();
        hideAppSearch();
        exitOverviewMode();
        showFirstRunCling();
    }

    public DrawerController getDrawerController() {
        return drawerController;
    }

    public boolean isAppsViewVisible() {
        return allAppsView != null && allAppsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Set when the drawer opens; a touch on the drawer's pages clears it.
     */
    public void setAllAppsActive(boolean active) {
        allAppsActive = active;
    }

    public AppsCustomizePagedView getAppsCustomizePane() {
        return appsCustomizePane;
    }

    /**
     * The drawer in the layout type of the settings (0 list, 1 pages), with the current apps.
     */
    public void refreshAllApps() {
        int mode = LauncherPrefs.getDrawerLayoutType(this);
        allAppsView.setMode(mode);
        allAppsView.loadDrawerApps();
        if (mode == 1) {
            drawerWorkspace.refreshCustomDrawer();
        }
        allAppsView.refreshState();
    }

    /**
     * Sorts the drawer's pages by title (0), last use (1) or launch count (2).
     */
    public void showSortTypeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_sort_apps)
                .setItems(R.array.drawer_sort_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        drawerWorkspace.sortWorkspaceItems(which);
                        // The sort lays the pages out anew, without the page of the most used apps.
                        addCustomDrawerPage();
                        drawerWorkspace.refreshCustomDrawer();
                    }
                })
                .show();
    }

    public void hideAppsForSearch() {
        drawerController.close();
        showAppSearch();
    }

    /**
     * The app search: typing filters the apps by title or pinyin; a tap opens the app.
     */
    private void showAppSearch() {
        searchAdapter = new DrawerCustomView.AppAdapter(this);
        searchAdapter.setListener(new DrawerCustomView.AppAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                hideAppSearch();
                onClick(view);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        searchGrid.setAdapter(searchAdapter);
        searchEdit.setText("");
        searchAdapter.getFilter().filter("");
        searchView.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
    }

    private void hideAppSearch() {
        searchView.setVisibility(View.GONE);
        searchAdapter = null;
    }

    /**
     * Closes the drawer (and its menu).
     */
    public class DrawerController {
        public void close() {
            // At once: a closed drawer would not run the menu's hide animation.
            menuView.clearAnimation();
            menuView.setVisibility(View.INVISIBLE);
            allAppsView.setVisibility(View.GONE);
        }
    }

    // Drag and drop: long-pressed items move between cells, pages, the dock and folders, or go
    // to the drop target bar (info, delete/uninstall, cancel). Folders open over the desktop.

    private static final int APPWIDGET_HOST_ID = 1024;

    private DropTargetBar dropTargetBar;
    private LauncherWidgetHost appWidgetHost;
    private final ArrayList<Runnable> onResumeCallbacks = new ArrayList<Runnable>();
    private boolean dragging;
    private Folder openFolder;
    private Folder folderAddingApps;

    private void setupDragAndDrop() {
        dragController.setScroller(workspace);
        dragController.setScrollView(dragLayer);
        dragController.setUnhandledMoveView(workspace);
        dragController.addDropTarget(workspace);
        dragController.addDragListener(this);
        dropTargetBar = (DropTargetBar) findViewById(R.id.drop_target_bar);
        appWidgetHost = new LauncherWidgetHost(this, APPWIDGET_HOST_ID);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        dragController.setWindowToken(dragLayer.getWindowToken());
    }

    @Override
    public DropTargetBar getDropTargetBar() {
        return dropTargetBar;
    }

    public DragController getDragManager() {
        return dragController;
    }

    public LauncherWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    /**
     * A long press on a desktop or dock item drags it.
     */
    @Override
    public boolean onLongClick(View v) {
        // The pages the item is on: the desktop's (dock included) or the drawer's.
        Workspace owner = workspace;
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof Workspace) {
                owner = (Workspace) p;
                break;
            }
        }
        if (v instanceof CellLayout) {
            showAddMenu();
            return true;
        }
        return isDraggingEnabled() && owner.startDrag(v);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
    }

    /**
     * Drags start once the desktop is loaded, one at a time.
     */
    public boolean isDraggingEnabled() {
        return model.isLoaded() && !dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void onDragStart(DropTarget source, Object info, int dragAction) {
        setDragging(true);
        // Other apps' requests to remove shortcuts wait until the dragged item has landed.
        UninstallShortcutReceiver.deferUninstalls();
    }

    @Override
    public void onDragEnd() {
        setDragging(false);
        UninstallShortcutReceiver.flushPendingShortcuts(this);
    }

    /**
     * The delete target's animation is over: the drag is done.
     */
    public void onDropAnimationFinished() {
        setDragging(false);
    }

    /**
     * A drag from the drawer ended elsewhere than on the desktop: the drawer the desk target
     * closed shows again.
     */
    public void exitSpringLoadedDragMode() {
        if (!isAppsViewVisible()) {
            showAllApps(false);
        }
    }

    /**
     * Runs r at the next onResume, e.g. when the user comes back from the uninstaller.
     */
    public void addOnResumeCallback(Runnable r) {
        onResumeCallbacks.add(r);
    }

    /**
     * Asks the system to uninstall the component's package. System apps (flags without
     * AppInfo.DOWNLOADED_FLAG) can't be: false, with a message.
     */
    public boolean startUninstall(ComponentName componentName, int flags) {
        if ((flags & AppInfo.DOWNLOADED_FLAG) == 0) {
            Toast.makeText(this, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", componentName.getPackageName(), componentName.getClassName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return IntentUtils.startActivitySafely(this, intent);
    }

    /**
     * The system's details screen of the component's app.
     */
    public void showAppInfo(ComponentName componentName) {
        startActivitySafely(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", componentName.getPackageName(), null)));
    }

    private static void removeItemView(View view) {
        if (view != null && view.getParent() != null) {
            View parent = (View) view.getParent().getParent();
            if (parent instanceof CellLayout) {
                ((CellLayout) parent).removeView(view);
            } else {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Takes the folder's icon off the desktop and closes its panel; it takes no more apps.
     */
    public void removeFolder(FolderInfo info) {
        View icon = info.getView();
        if (icon instanceof FolderIcon && ((FolderIcon) icon).getFolder() != null) {
            ((FolderIcon) icon).getFolder().setDestroyed();
        }
        removeItemView(icon);
    }

    public void removeAppWidget(AppWidgetInfo info) {
        removeItemView(info.hostView);
    }

    public void removeDiyWidget(DiyWidgetInfo info) {
        diyWidgets.remove(info.getView());
        removeItemView(info.getView());
    }

    public void openFolder(FolderIcon icon) {
        Folder folder = icon.getFolder();
        if (folder == null || folder == openFolder) {
            return;
        }
        closeFolder();
        folder.open();
        openFolder = folder;
    }

    /**
     * Closes the open folder; false when none is open.
     */
    public boolean closeFolder() {
        if (openFolder == null) {
            return false;
        }
        openFolder.close();
        openFolder = null;
        return true;
    }

    public Folder getOpenFolder() {
        if (openFolder != null && !openFolder.isOpen()) {
            openFolder = null;
        }
        return openFolder;
    }

    /**
     * The folder whose add cell started FolderAddActivity, which gets its result.
     */
    public void setFolderAddingApps(Folder folder) {
        folderAddingApps = folder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 15 || requestCode == 16) && resultCode == RESULT_OK) {
            addChosenItems(requestCode == 16);
        } else if (requestCode == Folder.REQUEST_ADD_APPS && folderAddingApps != null) {
            if (resultCode == RESULT_OK) {
                folderAddingApps.onAppsChosen(ItemListHolder.getInstance().getItems());
            } else {
                folderAddingApps.onChooseAppsCancelled();
            }
            folderAddingApps = null;
        }
        if (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) {
            onAppWidgetResult(requestCode, resultCode, data);
        }
        if (requestCode == 13 && resultCode == RESULT_OK) {
            // HidenAppsActivity, opened from the drawer's menu: the apps whose hidden state changed.
            drawerWorkspace.hideApps((ArrayList<AppInfo>) ItemListHolder.getInstance().getItems());
            refreshAllApps();
        }
    }

    // The first start after the install: the guide screen, then one cling at a time over the
    // desktop (the Themes shortcut, the all-apps button, the long press that edits the layout).
    // And the prompts: the default home, a theme's full icon pack.

    private static final int CLING_FADE_DURATION = 250;
    /** The desktop's scale in the overview mode. */
    private static final float OVERVIEW_SCALE = 0.7f;

    private boolean guideShowing;
    private Cling cling;
    private boolean overviewMode;

    private void showFirstRunCling() {
        if (!sFirstInstall || cling != null || isAppsViewVisible()) {
            return;
        }
        if (!Cling.sHasShownThemeCling) {
            Cling.sHasShownThemeCling = true;
            showCling(R.layout.first_run_cling_theme);
        } else if (!Cling.sHasShownLongPressCling) {
            Cling.sHasShownLongPressCling = true;
            showCling(R.layout.first_run_cling_long_press);
        } else if (!Cling.sHasShownLayoutCling) {
            Cling.sHasShownLayoutCling = true;
            showCling(R.layout.first_run_cling_layout);
        }
    }

    private void showCling(int layout) {
        cling = (Cling) LayoutInflater.from(this).inflate(layout, dragLayer, false);
        dragLayer.addView(cling);
        cling.initialize(this, null);
        cling.show(true, CLING_FADE_DURATION);
    }

    /**
     * Fades the cling out; the next one shows when it is gone.
     */
    private void dismissCling() {
        final Cling gone = cling;
        if (gone == null) {
            return;
        }
        // A long press and the click that follows it both dismiss: the second finds none.
        cling = null;
        gone.hide(CLING_FADE_DURATION, new Runnable() {
            @Override
            public void run() {
                dragLayer.removeView(gone);
                showFirstRunCling();
            }
        });
    }

    public void dismissThemeCling() {
        dismissCling();
    }

    public void dismissLongPressClingWithNoCb(View v) {
        dismissCling();
    }

    public void dismissLayoutLongPressCling() {
        dismissCling();
    }

    /**
     * The desktop zoomed out to show its layout; BACK or HOME zooms it in again.
     */
    public void showOverviewMode() {
        overviewMode = true;
        workspace.setMinScale(OVERVIEW_SCALE);
    }

    private boolean exitOverviewMode() {
        if (!overviewMode) {
            return false;
        }
        overviewMode = false;
        workspace.setMinScale(1f);
        return true;
    }

    /**
     * When another app is the home app (or none is chosen), asks the user to choose, at most once
     * a day: the first time at once, again only 48 hours after the first run.
     */
    private void checkDefaultHome() {
        ResolveInfo home = getPackageManager().resolveActivity(ScreenUtils2.createHomeIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (home != null && getPackageName().equals(home.activityInfo.packageName)) {
            return;
        }
        int tries = LauncherPrefs.getTrySetDefaultTime(this);
        if ((tries == 0 || LauncherPrefs.canRetrySetDefault(this)) && LauncherPrefs.shouldShowDefaultTip(this)) {
            LauncherPrefs.setTrySetDefaultTime(this, tries + 1);
            ScreenUtils2.checkDefaultLauncher(this);
        }
    }

    // The pickers (AddFolderOrAppsActivity) and the RAM-boost action icon.

    /**
     * Offers the app picker (as many apps as the page has free cells, and the RAM-boost icon) and
     * the folder picker.
     */
    private void showAddMenu() {
        final CellLayout page = (CellLayout) workspace.getPageAt(workspace.getCurrentPage());
        if (page == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.add_apps), getString(R.string.add_folder),
                                getString(R.string.add_widget)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int free = page.getVacantCellCount();
                                if (free == 0) {
                                    Toast.makeText(Launcher.this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
                                } else if (which == 0) {
                                    AddFolderOrAppsActivity.startAppPicker(Launcher.this, free);
                                } else if (which == 1) {
                                    AddFolderOrAppsActivity.startFolderPicker(Launcher.this);
                                } else {
                                    pickAppWidget();
                                }
                            }
                        })
                .show();
    }

    /**
     * The pickers' result (SelectionHolder): the chosen apps, or a folder of them, in the free
     * cells of the page shown.
     */
    private void addChosenItems(boolean asFolder) {
        CellLayout page = (CellLayout) workspace.getPageAt(workspace.getCurrentPage());
        long screen = workspace.getScreenIdOf(page);
        List<ItemInfo> chosen = new ArrayList<ItemInfo>(SelectionHolder.getInstance().getItems());
        SelectionHolder.getInstance().clear();
        int[] cell = new int[2];
        if (asFolder) {
            if (!page.findFirstVacantCell(cell)) {
                return;
            }
            FolderInfo folder = new FolderInfo();
            CharSequence title = SelectionHolder.getInstance().getTitle();
            folder.title = title == null || title.toString().trim().length() == 0
                    ? getString(R.string.folder_name) : title.toString().trim();
            placeNewItem(folder, screen, cell);
            for (ItemInfo item : chosen) {
                if (item instanceof AppInfo) {
                    AppInfo app = ((AppInfo) item).copyAs(0);
                    app.container = folder.id;
                    folder.addItem(app);
                    LauncherModel.addItem(this, app);
                }
            }
            return;
        }
        for (ItemInfo item : chosen) {
            if (!page.findFirstVacantCell(cell)) {
                break;
            }
            placeNewItem(item instanceof AppInfo ? ((AppInfo) item).copyAs(0) : item, screen, cell);
        }
    }

    private void placeNewItem(ItemInfo item, long screen, int[] cell) {
        item.container = -100L;
        item.screenId = screen;
        item.cellX = cell[0];
        item.cellY = cell[1];
        LauncherModel.addItem(this, item);
        View view = createItemView(item);
        if (view != null) {
            workspace.addItemToScreen(view, item.container, screen, cell[0], cell[1], item.spanX, item.spanY);
        }
    }

    // App widgets: the system's widget picker with the hint over it, the widget's own settings
    // screen when it has one, then the nearest free place to the top left of the page shown.

    private static final int REQUEST_PICK_APPWIDGET = 17;
    private static final int REQUEST_CREATE_APPWIDGET = 18;

    private int pendingAppWidgetId = -1;

    private void pickAppWidget() {
        pendingAppWidgetId = appWidgetHost.allocateAppWidgetId();
        Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
        startActivityForResult(pick, REQUEST_PICK_APPWIDGET);
        AddWidgetGuide.getInstance().show(this);
    }

    private void onAppWidgetResult(int requestCode, int resultCode, Intent data) {
        AddWidgetGuide.getInstance().dismiss();
        int id = data == null ? pendingAppWidgetId
                : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
        AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(id);
        if (resultCode != RESULT_OK || provider == null) {
            appWidgetHost.deleteAppWidgetId(id);
        } else if (requestCode == REQUEST_PICK_APPWIDGET && provider.configure != null) {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(provider.configure);
            configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            startActivityForResult(configure, REQUEST_CREATE_APPWIDGET);
        } else {
            CellLayout page = (CellLayout) workspace.getPageAt(workspace.getCurrentPage());
            AppWidgetInfo info = new AppWidgetInfo(id, provider.provider);
            info.spanX = Math.max(1, (int) Math.ceil((double) provider.minWidth / page.getCellWidth()));
            info.spanY = Math.max(1, (int) Math.ceil((double) provider.minHeight / page.getCellHeight()));
            int[] cell = new int[2];
            if (page.findNearestVacantCell(0, 0, info.spanX, info.spanY, cell)) {
                placeNewItem(info, workspace.getScreenIdOf(page), cell);
            } else {
                appWidgetHost.deleteAppWidgetId(id);
                Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * RAM boost: the background processes of the other apps end, then the ring shows the memory
     * in use.
     */
    private void boostMemory(ActionIconTextView view) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (!pkg.equals(getPackageName())) {
                            am.killBackgroundProcesses(pkg);
                        }
                    }
                }
            }
        }
        view.setProgress(memoryInUsePercent());
    }

    private int memoryInUsePercent() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem > 0 ? (int) ((info.totalMem - info.availMem) * 100 / info.totalMem) : 0;
    }
}

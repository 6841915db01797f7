package app.wd.launcher;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.screen.Hotseat;
import app.wd.launcher.screen.Workspace;
import app.wd.launcher.view.ActionIconTextView;
import app.wd.launcher.view.BubbleTextView;
import app.wd.launcher.view.FolderIcon;
import app.wd.launcher.view.PageIndicator;

import java.util.ArrayList;

import unnamed.ActionIconInfo;
import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.DragController;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.IntentUtils;
import unnamed.ItemInfo;

/**
 * The home screen (HOME/MAIN activity): the desktop pages with their icons, the dock and the page
 * indicator, bound from LauncherModel. A tap on an app icon opens the app.
 */
public class Launcher extends DragActivity implements View.OnClickListener, LauncherModel.Callbacks {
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
        initDeviceProfile();
        model = registry.getModel();
        iconCache = registry.getIconTheme();
        dragController = new DragController(this);
        setContentView(R.layout.launcher);
        setupViews();
        model.startLoader(this, false);
    }

    /**
     * The grid, dock and icon sizes for this display; the views read them while they inflate.
     */
    private void initDeviceProfile() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        display.getRealSize(real);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        registry.initDisplay(this, real.x, real.y, metrics.widthPixels, metrics.heightPixels);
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
        // The button was made while the dock inflated, before setup gave it its launcher.
        hotseat.addAllAppsButton();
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
        hotseat.addAllAppsButton();
        ArrayList<ItemInfo> moved = new ArrayList<ItemInfo>();
        for (ItemInfo item : items) {
            View view = createItemView(item);
            if (view == null) {
                continue;
            }
            if (item.container == -101L) {
                workspace.addItemToScreen(view, item.container, item.screenId,
                        hotseat.transposeColumn(item.cellX), hotseat.getMappedY(item.cellX), 1, 1);
                continue;
            }
            if (isTaken(workspace.ensureScreen(item.screenId), item)) {
                // E.g. the apps imported from a stock launcher all come at the first cell.
                moveToVacantCell(item);
                moved.add(item);
            }
            workspace.addItemToScreen(view, item.container, item.screenId, item.cellX, item.cellY,
                    item.spanX, item.spanY);
        }
        if (!moved.isEmpty()) {
            LauncherModel.persistItems(this, moved);
        }
        if (workspace.getPageCount() == 0) {
            workspace.addScreen(0);
        }
        workspace.setCurrentPage(workspace.getDefaultPage());
    }

    private static boolean isTaken(CellLayout layout, ItemInfo item) {
        for (int x = item.cellX; x < item.cellX + item.spanX; x++) {
            for (int y = item.cellY; y < item.cellY + item.spanY; y++) {
                if (x < 0 || y < 0 || x >= layout.getCountX() || y >= layout.getCountY() || layout.isOccupied(x, y)) {
                    return true;
                }
            }
        }
        return false;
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
            return FolderIcon.create(R.layout.folder_icon, this, parent, (FolderInfo) item, iconCache);
        } else if (item instanceof ActionIconInfo) {
            ActionIconTextView view = (ActionIconTextView) LayoutInflater.from(this)
                    .inflate(R.layout.action_icon, parent, false);
            view.bind((ActionIconInfo) item);
            view.setOnClickListener(this);
            return view;
        }
        return null;
    }

    public View createItemView(AppInfo info) {
        BubbleTextView view = (BubbleTextView) LayoutInflater.from(this)
                .inflate(R.layout.application, workspace, false);
        view.applyFromAppInfo(info, iconCache);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof AppInfo) {
            AppInfo info = (AppInfo) tag;
            if (info.intent != null && startActivitySafely(new Intent(info.intent))) {
                info.launchCount++;
                info.lastLaunchTime = System.currentTimeMillis();
                LauncherModel.updateItem(this, info, "onClick");
            }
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
            workspace.moveToDefaultScreen(!paused);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onBackPressed() {
        // The home screen stays; BACK does not leave it.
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
}

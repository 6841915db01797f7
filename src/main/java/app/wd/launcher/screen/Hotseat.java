/*
 * Dock bar wrapping one CellLayout, found on inflation, with the all-apps button placed at the
 * device profile's rank. resetLayout runs on inflation and sizes the grid, sets visibility and
 * rebuilds the button from DeviceProfile. setup must then supply the Launcher, which handles
 * clicks, the long-press toggle that shows or hides dock apps and saves the choice, and touch
 * interception. When the screen is landscape and the resource flag allows it, the coordinate
 * helpers map indices onto a single column.
 */
package app.wd.launcher.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.drawer.AppsCustomizePagedView;

import unnamed.AppRegistry;
import unnamed.IconPackUtils;
import unnamed.OrientationKeyEventForwarder;
import unnamed.DeviceProfile;
import unnamed.Analytics;
import unnamed.LauncherPrefs;
import unnamed.IconRenderer;

public class Hotseat extends FrameLayout {

    private CellLayout layout;
    private android.widget.TextView allAppsButton;
    private int allAppsIndex;
    private Launcher launcher;
    private boolean transposeLayout;
    private boolean landscape;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both values are read once at construction, so an orientation change only takes effect in
        // a new instance.
        this.transposeLayout = context.getResources().getBoolean(
                R.bool.hotseat_transpose_layout_with_orientation);
        this.landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setup(Launcher launcher) {
        this.launcher = launcher;
        setOnKeyListener(new OrientationKeyEventForwarder());
    }

    public CellLayout getLayout() {
        return layout;
    }

    public View getAllAppsButton() {
        return allAppsButton;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Forwards to the inner layout, which is null until inflation finishes.
        this.layout.setOnLongClickListener(l);
    }

    private boolean isTransposed() {
        return landscape && transposeLayout;
    }

    public int transposeRow(int x, int y) {
        // Transposed, rows count from the bottom: with 5 rows, y = 1 maps to 3. Otherwise x is
        // returned unchanged.
        return isTransposed() ? layout.getCountY() - y - 1 : x;
    }

    public int transposeColumn(int x) {
        return isTransposed() ? 0 : x;
    }

    public int getMappedY(int allAppsIndex) {
        // With 5 rows, transposed index 2 maps to row 2; untransposed, the button sits in row 0.
        return isTransposed() ? layout.getCountY() - (allAppsIndex + 1) : 0;
    }

    public boolean isAllAppsIndex(int index) {
        // Always false while the drawer is disabled, so no dock index is reserved.
        return !AppsCustomizePagedView.drawerDisabled && index == allAppsIndex;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        layout = (CellLayout) findViewById(R.id.layout);
        layout.setIsHotseat(true);
        resetLayout();
    }

    /**
     * The dock's cells, the all-apps button's cell and whether the dock shows, from the device
     * profile (e.g. after a theme change); the dock is emptied but for the button.
     */
    public void resetLayout() {
        DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
        allAppsIndex = grid.allAppsRank;

        // Landscape on a non-large screen gives one column of hotseatIconCount rows, and any other
        // case a single row; the count is truncated by the int cast.
        if (grid.isLandscape && !grid.isLargeScreen()) {
            layout.setGridSize(1, (int) grid.hotseatIconCount);
        } else {
            layout.setGridSize((int) grid.hotseatIconCount, 1);
        }
        setVisibility(grid.dockShown ? VISIBLE : GONE);
        addAllAppsButton();
    }

    public void addAllAppsButton() {
        // Every view is removed first, so only the button is put back.
        layout.removeAllViewsInLayout();

        if (!AppsCustomizePagedView.drawerDisabled) {
            Context context = getContext();
            allAppsButton = (TextView) LayoutInflater.from(context).inflate(R.layout.all_apps_button, layout, false);

            // An icon-pack drawable takes precedence over the built-in one; either is scaled to
            // the profile icon size.
            Drawable bd = IconPackUtils.getAppDrawerDrawable(context);
            if (bd == null) {
                bd = context.getResources().getDrawable(R.drawable.app_drawer);
            }

            IconRenderer.setScaledIconBounds(bd, AppRegistry.getInstance().getDeviceProfile().iconSize);
            allAppsButton.setCompoundDrawables(null, bd, null, null);

            allAppsButton.setContentDescription(context.getString(R.string.all_apps_button_label));
            // A button built before setup gets no haptic listener; the click handler checks
            // launcher when clicked.
            if (launcher != null) {
                allAppsButton.setOnTouchListener(launcher.getHapticTouchListener());
            }

            allAppsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (launcher != null) {
                        launcher.onClickAllAppsButton(v);
                        Analytics.reportEvent("act_dock", "ck_all_apps");
                        launcher.collapseDockIfOpen();
                    }
                }
            });

            allAppsButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Enters all-apps mode and stores 1 when the profile says to show dock apps,
                    // otherwise exits and stores 0; the long press is always consumed.
                    DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
                    if (grid.shouldShowDockApps()) {
                        enterAllAppsMode();
                        Analytics.reportEventWithValue("act_dock", "lck_all_apps", Long.valueOf(1l));
                    }else{
                        exitAllAppsMode();
                        Analytics.reportEventWithValue("act_dock", "lck_all_apps", Long.valueOf(0l));
                    }
                    return true;
                }
            });

            // Untransposed, rank 2 gives cell (2,0); transposed with 5 rows it gives (0,2).
            // canReorder false keeps the button fixed during reordering.
            int x = transposeColumn(allAppsIndex);
            int y = getMappedY(allAppsIndex);
            CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(x, y, 1, 1);
            layoutParams.canReorder = false;
            layout.addViewToCellLayout(allAppsButton, -1, 0, layoutParams, true);
        }
    }

    public void enterAllAppsMode() {
        getLayout().enterAllAppsMode();
        // launcher serves as the preferences context and is null before setup.
        LauncherPrefs.setShowDockApp(launcher, 1);
    }

    public void exitAllAppsMode() {
        getLayout().exitAllAppsMode();
        LauncherPrefs.setShowDockApp(launcher, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts every touch while the workspace reports touches blocked; this requires setup
        // to have run.
        return launcher.getWorkspace().isTouchBlocked();
    }
}

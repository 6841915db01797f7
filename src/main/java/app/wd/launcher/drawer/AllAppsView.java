/*
 * Hosts the app drawer screen in one of two modes. Mode 0 shows DrawerAppsView with apps grouped
 * by first pinyin key, and mode 1 shows the all-apps page frame. The mode is read from
 * LauncherPrefs on inflation and changed through setMode, which swaps the visible page and loads
 * or refreshes the drawer as needed. refreshState shows a LoadingDialog until setDataIsReady is
 * called, then refreshes the drawer in mode 0. It also shows or hides the new-feature dot and
 * toggles the overflow menu.
 */
package app.wd.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.view.MenuView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppGroup;
import unnamed.AppInfo;
import unnamed.AppPrefs;
import unnamed.InfoListHelper;
import unnamed.LauncherPrefs;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.SettingsManager;

public class AllAppsView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = AllAppsView.class.getSimpleName();

    private Launcher launcher;

    private DrawerAppsView drawerApps;
    private LoadingDialog loadingDialog;

    private MenuView menuView;
    private ImageView newFeatureDot;

    private FrameLayout allAppsPage;

    /**
     * Set only by setDataIsReady; nothing in this class resets it to false.
     */
    private boolean dataReady = false;

    // 0: built-in drawer, 1: all apps page
    private int currentMode = 0;

    /**
     * loadDrawerApps sets this to true and only setMode(0) clears it. A load requested in mode 1
     * is therefore deferred until the next switch to mode 0.
     */
    private boolean needsRefresh = true;

    public AllAppsView(Context context) {
        this(context, null);
    }

    public AllAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((ImageView) findViewById(R.id.search_img)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.menu_button)).setOnClickListener(this);

        menuView = (MenuView) findViewById(R.id.menu);
        newFeatureDot = (ImageView) findViewById(R.id.new_feature_dot);

        drawerApps = (DrawerAppsView) findViewById(R.id.drawer_apps);
        allAppsPage = (FrameLayout) findViewById(R.id.all_apps_page_lyt);

        // The mode is restored before showPage, so the first frame already shows the saved page.
        currentMode = LauncherPrefs.getDrawerLayoutType(getContext());

        showPage(currentMode);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        switch (viewId) {
            case R.id.search_img:
                if (launcher != null) {
                    launcher.hideAppsForSearch();
                }
                break;
            case R.id.menu_button:
                menuView.toggle();
                break;
            default:
                break;
        }
    }

    /**
     * This must run after inflation, because drawerApps is found in onFinishInflate. Search clicks
     * do nothing until a launcher is set here.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        drawerApps.setup(launcher);

    }

    public void loadDrawerApps() {

        needsRefresh = true;

        // In mode 1 this returns before building groups, leaving needsRefresh true so setMode(0)
        // loads later.
        if (currentMode == 1) {
            return;
        }

        final ArrayList<AppInfo> items = InfoListHelper.getVisibleItems();

        final HashMap<String, AppGroup> groupMap = new HashMap<String, AppGroup>();

        // Each visible app joins the group for its first pinyin key, so apps with the same key
        // share one AppGroup.
        for (AppInfo item : items) {
            final String firstPinyin = item.getFirstPinyin();
            Logger.logInfo(TAG, "bindDrawerApps title: " + item.title
                    + " FirstPinyin: " + firstPinyin);
            AppGroup group = groupMap.get(firstPinyin);
            if (group == null) {
                group = new AppGroup();
                groupMap.put(firstPinyin, group);
            }
            group.addItem(item);
        }

        // bind recent used apps
        boolean isRecentUsedSectionShown = !SettingsManager.getInstance().isRecentSectionHidden();
        if (isRecentUsedSectionShown) {
            ArrayList<AppInfo> usedApps = InfoListHelper.getTopItems(8);
            if (usedApps.size() > 0) {
                AppGroup group = new AppGroup();
                group.addItems(usedApps);
                // Up to eight top apps go under the "\"" key, replacing any pinyin group with that
                // key. An empty top list adds no group.
                groupMap.put("\"", group);
            }
        }
        drawerApps.setApps(groupMap);
    }

    public void setDataIsReady() {
        dataReady = true;
        hideLoading();
    }

    /**
     * The dialog stays up until dataReady. In mode 0, turning off the recent section removes that
     * group and recomputes sections before the view refreshes.
     */
    public void refreshState() {
        if (!dataReady) {
            showLoading();
        } else {
            hideLoading();
        }

        if (dataReady) {

            if (currentMode == 0) {

                if (SettingsManager.getInstance().isRecentSectionHidden()) {
                    drawerApps.removeRecentApps();
                    drawerApps.updateSections();
                }

                drawerApps.refreshView();
            }
        }

        if (currentMode == 1) {
            // Every refresh in mode 1 writes false to the drawer page-loop preference.
            AppPrefs.setDrawerPageLoop(getContext(), false);
        }

        updateNewFeatureDot();
    }

    public void updateNewFeatureDot() {
        if (AppPrefs.isDrawerLayoutDotShown(getContext())) {
            newFeatureDot.setVisibility(View.VISIBLE);
        } else {
            newFeatureDot.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Entering mode 0 reloads the groups when a load is pending; otherwise it only refreshes the
     * existing apps. Other modes only switch the page.
     */
    public void setMode(int mode) {

        currentMode = mode;
        showPage(mode);

        if (mode == 0) {
            if (needsRefresh) {
                loadDrawerApps();
                needsRefresh = false;
            } else {
                drawerApps.refreshApps();
            }
        }

    }

    // show the built-in drawer or the all apps page
    private void showPage(int mode) {
        // INVISIBLE, unlike GONE, keeps the hidden page in layout with its size intact.
        if (mode == 0) {
            drawerApps.setVisibility(View.VISIBLE);
            allAppsPage.setVisibility(View.INVISIBLE);
        } else {
            drawerApps.setVisibility(View.INVISIBLE);
            allAppsPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The menu counts as showing only when MenuView is VISIBLE.
     */
    public boolean isMenuShowing() {
        return menuView.getVisibility() == View.VISIBLE;
    }

    public void openMenu() {
        menuView.toggle();
    }

    public void hideMenu() {
        menuView.hide();
    }

    public void showMenu() {
        menuView.show();
    }
}

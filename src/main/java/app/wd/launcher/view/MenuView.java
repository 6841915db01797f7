/*
 * Pop-up drawer menu with items to switch the drawer layout, sort apps, open hidden apps and open
 * settings. It reads the stored layout mode at construction, wires the item clicks in
 * onFinishInflate, and fades in and out through show, hide and toggle. Every click runs an action
 * through the launcher or an activity and then hides the menu. setLauncher must be called before
 * the layout item is clicked, because that path calls the launcher without a null check.
 */
package app.wd.launcher.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.SettingsActivity;
import app.wd.launcher.drawer.HidenAppsActivity;

import unnamed.Analytics;
import unnamed.AnimationListenerAdapter;
import unnamed.AppPrefs;
import unnamed.LauncherPrefs;
import unnamed.Logger;

public class MenuView extends LinearLayout implements View.OnClickListener{

    private static final String TAG = "MenuView";
    private Animation showAnimation;
    private Animation hideAnimation;

    private TextView hideItem;
    private TextView settingsItem;
    private TextView sortAppsItem;
    private TextView changeLayoutFlag;
    private Launcher launcher;
    private LinearLayout changeLayoutContainer;
    private TextView changeLayoutText;

    /**
     * Only 0 and 1 are produced here; mode 0 hides the sort item, and any other value shows it.
     */
    private int layoutMode = 0;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutMode = LauncherPrefs.getDrawerLayoutType(context);

        initAnimations(context);

    }

    private void initAnimations(Context context) {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.menu_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.menu_hide);
        hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the hide animation ends, so the view reports
                // VISIBLE while it fades out.
                setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        // The menu itself is clickable, so a tap on its background reaches onClick, matches no
        // item, and simply hides the menu.
        setOnClickListener(this);

        changeLayoutContainer = (LinearLayout) findViewById(R.id.menu_change_layout_lyt);
        changeLayoutContainer.setOnClickListener(this);
        changeLayoutText = (TextView) findViewById(R.id.menu_change_layout_tv);
        changeLayoutFlag=(TextView) findViewById(R.id.menu_change_layout_new_flag);

        sortAppsItem = (TextView) findViewById(R.id.menu_sort_apps);
        sortAppsItem.setOnClickListener(this);

        hideItem = (TextView) findViewById(R.id.menu_hide);
        hideItem.setOnClickListener(this);

        settingsItem = (TextView) findViewById(R.id.settngs_item);
        settingsItem.setOnClickListener(this);

        updateLayoutText();

    }

    public void toggle(){
        // During a hide animation the view is still VISIBLE, so toggle calls hide again and
        // restarts the fade-out.
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public void setLauncher(Launcher launcher){
        this.launcher = launcher;
    }
    public void show() {
        // The guard keeps repeated show calls from restarting the animation and reporting the
        // screen again.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);

            updateLayoutText();
            updateLayoutFlag();
            if(hideItem!=null){
                hideItem.setText(AppPrefs.getHiddenAppsFolderName(getContext()));
            }
            startAnimation(showAnimation);

            Analytics.reportScreen("show_settings");
        }
    }

    public void hide(){
        if (getVisibility() != INVISIBLE) {
            startAnimation(hideAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.menu_change_layout_lyt){
            // The new-feature dot is cleared on the first layout switch and stays off afterwards
            // because the preference is saved as false.
            if(AppPrefs.isChangeDrawerLayoutDot(getContext())){
                AppPrefs.setDrawerLayoutDot(getContext(), false);
                updateLayoutFlag();
            }
            toggleLayout();

            updateLayoutText();
            launcher.refreshAllApps();
        }else if(id==R.id.menu_sort_apps){
            if(launcher!=null){
                launcher.showSortTypeDialog();
                Analytics.reportEvent("settings_ck", "sortapps");
            }
        }else if(id==R.id.menu_hide){
            openHiddenApps();
        }else if(id==R.id.settngs_item){
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            getContext().startActivity(intent);
            Analytics.reportEvent("settings_ck", "settings");
        }
        // Runs after every branch, including clicks that matched no item.
        hide();
    }

    private void toggleLayout(){
        // Toggling maps 0 to 1 and any other value to 0, and the result is saved so the next
        // MenuView starts in the same mode.
        if(layoutMode==0) {
            layoutMode = 1;
        }else {
            layoutMode = 0;
        }
        LauncherPrefs.setDrawerLayoutType(getContext(), layoutMode);
    }
    private void updateLayoutFlag(){
        if(AppPrefs.isChangeDrawerLayoutDot(getContext())){
            changeLayoutFlag.setVisibility(View.VISIBLE);
        }else{
            changeLayoutFlag.setVisibility(View.GONE);
        }
    }
    private void updateLayoutText(){
        // For example, after switching from mode 0 to 1, the label changes to the list text and
        // the sort item appears.
        if(layoutMode == 0){
            changeLayoutText.setText(R.string.menu_layout_as_page);
            sortAppsItem.setVisibility(View.GONE);
        }else {
            changeLayoutText.setText(R.string.menu_layout_as_list);
            sortAppsItem.setVisibility(View.VISIBLE);
        }
    }

    private void openHiddenApps(){
        Intent intent = new Intent(getContext(),HidenAppsActivity.class);
        try {
            ((Activity)getContext()).startActivityForResult(intent, 13);
            Analytics.reportEvent("settings_ck", "hidenapps");
        } catch (ActivityNotFoundException e) {
            Logger.logVerbose(TAG,
                    "HidenAppsActivity.class not found! Make sure add in AndroidMenifest.xml");
        }
    }

}

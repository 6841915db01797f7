package app.wd.launcher.drawer;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import app.wd.launcher.Launcher;
import app.wd.launcher.page.PagedViewWithDraggableItems;

import unnamed.ItemInfo;

/**
 * The drawer pane that opens the apps tapped in the drawer's pages.
 */
public class AppsCustomizePagedView extends PagedViewWithDraggableItems implements View.OnClickListener {
    /** True when the launcher runs without a drawer: no all-apps button, and apps are deleted from the desktop. */
    public static boolean drawerDisabled = false;

    private final Launcher launcher;

    public AppsCustomizePagedView(Context context) {
        this(context, null);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
    }

    /**
     * Opens the app of the tapped icon (its tag is the item); the caller has counted the launch.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ItemInfo) {
            Intent intent = ((ItemInfo) tag).getIntent();
            if (intent != null) {
                launcher.startActivitySafely(new Intent(intent));
            }
        }
    }
}

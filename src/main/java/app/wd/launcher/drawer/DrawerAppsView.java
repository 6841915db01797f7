package app.wd.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.screen.Workspace;

import java.util.HashMap;

import unnamed.AppDrawerAdapter;
import unnamed.AppGroup;
import unnamed.AppRegistry;
import unnamed.DragController;
import unnamed.DragListener;
import unnamed.DropTarget;

/**
 * The drawer's list mode: rows of apps grouped by their first letter, with the A-Z index bar
 * beside the list. A long press drags an app as in the paged drawer (to Info, to Uninstall, or
 * over the desk target onto the desktop); its row keeps it.
 */
public class DrawerAppsView extends FrameLayout implements AppDrawerAdapter.AppClickListener, DropTarget {
    private Launcher launcher;
    private ListView listView;
    private AllAppsIndexBar indexBar;
    private AppDrawerAdapter adapter;

    public DrawerAppsView(Context context) {
        this(context, null);
    }

    public DrawerAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.drawer_apps_list);
        indexBar = (AllAppsIndexBar) findViewById(R.id.drawer_index_bar);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView.getAdapter() != null) {
                    indexBar.setCurrentSectionByPosition(firstVisibleItem);
                }
            }
        });
    }

    public void setup(Launcher launcher) {
        this.launcher = launcher;
        adapter = new AppDrawerAdapter(getContext(), AppRegistry.getInstance().getIconTheme());
        adapter.setClickListener(this);
        // The adapter goes first: the index bar reads its sections.
        listView.setAdapter(adapter);
        indexBar.setListView(listView);
    }

    public void setApps(HashMap<String, AppGroup> apps) {
        adapter.setData(apps);
    }

    public void removeRecentApps() {
        adapter.removeApp("\"");
    }

    public void updateSections() {
        indexBar.setCurrentSectionByPosition(listView.getFirstVisiblePosition());
    }

    public void refreshView() {
        listView.invalidateViews();
    }

    public void refreshApps() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAppClick(View v) {
        launcher.onClick(v);
    }

    @Override
    public boolean onAppLongClick(View v) {
        if (!launcher.isDraggingEnabled()) {
            return false;
        }
        launcher.getDragController().startDrag(v, Workspace.createDragBitmap(v), this, v.getTag(),
                DragController.DRAG_MODE_COPY, null, 1f);
        return true;
    }

    // DropTarget: this list as the source of a drag.

    /**
     * A drop that took nothing (e.g. on Info) just ends the drag: the row kept its app.
     */
    @Override
    public void onDrop(View target, DragListener.DragInfo d, boolean isFling, boolean success) {
        if (!success) {
            d.dropEnabled = false;
        }
    }

    @Override
    public void onDragExit() {
    }

    @Override
    public boolean acceptsDrop() {
        return true;
    }

    @Override
    public void onDragFinished() {
    }
}

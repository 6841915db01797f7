package app.wd.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;

import java.util.HashMap;

import unnamed.AppDrawerAdapter;
import unnamed.AppGroup;
import unnamed.AppRegistry;

/**
 * The drawer's list mode: rows of apps grouped by their first letter, with the A-Z index bar
 * beside the list.
 */
public class DrawerAppsView extends FrameLayout implements AppDrawerAdapter.AppClickListener {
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
    public void onClick2(View v) {
        launcher.onClick(v);
    }

    @Override
    public boolean onLongClick2(View v) {
        return false;
    }
}

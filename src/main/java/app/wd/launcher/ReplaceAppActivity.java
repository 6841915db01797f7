/*
 * Builds a four-column grid of the apps of the requested kind. When one is tapped, it finds the
 * desktop item whose intent targets this activity with the same type extra. It copies the tapped
 * app's intent, component, title and icon onto that item, saves it and redraws its view. The grid
 * and the click handler both index the list chosen in onCreate, so a position always names the app
 * that was drawn there.
 */
package app.wd.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.view.BubbleTextView;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.IconCache;
import unnamed.InfoListHelper;
import unnamed.ItemInfo;

/**
 * Opened by a hotseat placeholder that LauncherProvider wrote where no app of its kind was found
 * (extra "type": 1 phone, 2 contacts, 3 messaging, 4 browser). Lists the apps of that kind; the one
 * tapped takes the placeholder's place.
 */
public class ReplaceAppActivity extends Activity implements AdapterView.OnItemClickListener {
    private ArrayList<AppInfo> apps;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.replace_app_title);
        // A missing extra gives 0, which falls to the full installed list, as 1 or any unlisted
        // value does; the same value is later matched against the placeholder's own extra.
        type = getIntent().getIntExtra("type", 0);
        if (type == 2) {
            apps = InfoListHelper.getSecondaryItems();
        } else if (type == 3) {
            apps = InfoListHelper.getTertiaryItems();
        } else if (type == 4) {
            apps = InfoListHelper.getQuaternaryItems();
        } else {
            apps = InfoListHelper.getInstalledItems();
        }
        final IconCache iconCache = AppRegistry.getInstance().getIconTheme();
        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A BubbleTextView handed back by the grid is reused, and any other view is
                // replaced by a new one; icon and title are applied either way, so a reused cell
                // never keeps the previous app.
                BubbleTextView view = convertView instanceof BubbleTextView
                        ? (BubbleTextView) convertView : new BubbleTextView(ReplaceAppActivity.this);
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                view.applyFromAppInfo(apps.get(position), iconCache);
                return view;
            }
        });
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        replacePlaceholder(apps.get(position));
        finish();
    }

    private void replacePlaceholder(AppInfo app) {
        ComponentName self = new ComponentName(this, ReplaceAppActivity.class);
        // Only the first item that matches is replaced, and only when both the component and the
        // type agree, so placeholders of other kinds stay as they are.
        for (ItemInfo item : LauncherModel.workspaceItems) {
            if (!(item instanceof AppInfo)) {
                continue;
            }
            AppInfo placeholder = (AppInfo) item;
            Intent intent = placeholder.intent;
            if (intent != null && self.equals(intent.getComponent()) && intent.getIntExtra("type", 0) == type) {
                // The Intent copy constructor is used so that later changes to the placeholder's
                // intent do not reach the listed app's intent.
                placeholder.intent = new Intent(app.intent);
                placeholder.componentName = app.componentName;
                placeholder.title = app.title;
                placeholder.iconBitmap = app.iconBitmap;
                // updateItem queues the database write on the worker thread; the view below is
                // redrawn at once, without waiting for that write.
                LauncherModel.updateItem(this, placeholder, "replaceApp");
                // The icon is redrawn only when the item's view is a BubbleTextView; otherwise
                // only the model and the row change.
                if (placeholder.getView() instanceof BubbleTextView) {
                    ((BubbleTextView) placeholder.getView()).applyFromAppInfo(placeholder,
                            AppRegistry.getInstance().getIconTheme());
                }
                return;
            }
        }
    }
}

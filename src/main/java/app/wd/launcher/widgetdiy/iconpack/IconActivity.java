/*
 * Shows the device's launcher apps in a grid so the user can check several and returns their
 * intent URIs. The caller passes the cell that was clicked, the most apps allowed and the URIs of
 * apps already placed, which are left out of the list. Setting the content view builds the title
 * bar and adapter before LoadAppsTask starts. The task builds the list in the background and hands
 * it to the adapter's list on the main thread. The apply button returns the checked URIs with the
 * echoed cell, and the back button cancels.
 */
package app.wd.launcher.widgetdiy.iconpack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.layout.TitleLayout;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.IconCache;
import unnamed.IconManagerProvider;
import unnamed.Logger;
import unnamed.PackageUtils;

public class IconActivity extends Activity implements AdapterView.OnItemClickListener,TitleLayout.TitleClickListener {
    private PackageManager packageManager;
    private IconCache iconLoader;

    private GridView gridView;
    private TitleLayout titleLayout;

    private AppAdapter adapter;
    private List<AppInfo> apps;

    /**
     * Opaque to this screen: it is only read from the launch intent and copied back unchanged into
     * the result.
     */
    private int[] clickCell;
    /**
     * Upper limit on checked apps; defaults to 1 when the caller sends no "maxspace" extra.
     */
    private int maxSpace;
    private List<String> excludes;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager=getPackageManager();
        apps = new ArrayList<>();

        Intent intent=getIntent();
        clickCell=intent.getIntArrayExtra("click_cell");
        maxSpace=intent.getIntExtra("maxspace",1);
        String[] excludeStr=intent.getStringArrayExtra("excludes");
        if (excludeStr!=null) {
            excludes=Arrays.asList(excludeStr);
        }else{
            excludes=new ArrayList<>();
        }

        // Must come before the task starts: setContentView triggers onContentChanged, which
        // creates the adapter that the task's callbacks notify.
        setContentView(R.layout.activity_icon);
        iconLoader=IconManagerProvider.getInstance().getIconCache();

        new LoadAppsTask().execute();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleLayout = (TitleLayout) findViewById(R.id.lyt_title);
        titleLayout.setButtonImage(2, R.drawable.diy_icon_apply_selector);
        titleLayout.setButtonVisibility(2, View.VISIBLE);
        titleLayout.setOnTitleClickListener(1, this);
        titleLayout.setOnTitleClickListener(2, this);
        titleLayout.setTitleGravity(Gravity.CENTER);
        titleLayout.setTitleText(R.string.diy_add_icon_title);

        gridView = (GridView) findViewById(R.id.grd_apps);
        adapter = new AppAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    class LoadAppsTask extends AsyncTask {
        /**
         * Filled only on the background thread and read by onPostExecute, so the adapter's list
         * never changes while the task is still running.
         */
        private final List<AppInfo> loaded = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {
            loaded.clear();
            // Each launcher activity becomes an explicit component intent, which is the form
            // compared against the excluded URIs.
            List<ResolveInfo> apps0= PackageUtils.queryLauncherActivities(IconActivity.this);
            for (int i=0;i<apps0.size();i++) {
                ResolveInfo info=apps0.get(i);
                ActivityInfo ainfo=info.activityInfo;
                Intent intent=new Intent();
                intent.setClassName(ainfo.packageName,ainfo.name);
                //排重
                boolean valid=true;
                exclude:
                for (int j=0;j<excludes.size();j++) {
                    try {
                        // Placed icons hold "#Intent;..." URIs (the desktop's) or "intent:" ones (this picker's).
                        Intent eIntent =Intent.parseUri(excludes.get(j), 0);
                        if (intent.getComponent().equals(eIntent.getComponent())) {
                            valid=false;
                            break exclude;
                        }
                    } catch (URISyntaxException e) {
                        Logger.logDebug(e.getMessage());
                    }
                }
                if (valid) {
                    String label = apps0.get(i).loadLabel(packageManager).toString();
                    AppInfo item = new AppInfo();
                    // Stored as an "intent:" URI, the same form the caller can send back in
                    // "excludes" next time.
                    item.uri = intent.toUri(Intent.URI_INTENT_SCHEME);
                    item.label = label;
                    item.icon = iconLoader.getIntentBitmap(intent);
                    loaded.add(item);
                    // The adapter's list is still empty at this point, so the grid only fills once
                    // onPostExecute copies the sorted list.
                    publishProgress();
                }
            }
            Collections.sort(loaded,new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLabel((AppInfo)lhs,(AppInfo)rhs);
                }
                public int compareByLabel(AppInfo app1, AppInfo app2) {
                    // String.compareTo orders by character code and is case-sensitive, so a label
                    // "Zoo" sorts before "apple".
                    return app1.label.compareTo(app2.label);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Object result) {
            apps.clear();
            apps.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTitleClick(View view, int id) {
        switch (id) {
            case 1:
                setResult(RESULT_CANCELED);
                break;
            case 2:
                // Positions checked and unchecked again stay in the array with false.
                SparseBooleanArray result=gridView.getCheckedItemPositions();
                List<String> checked=new ArrayList<>();
                for(int i=0;i<result.size();i++){
                    if (result.valueAt(i)) {
                        checked.add(apps.get(result.keyAt(i)).uri);
                    }
                }
                String[] startApps=checked.toArray(new String[checked.size()]);
                Intent intent=new Intent();
                intent.putExtra("components",startApps);
                // The cell is echoed so the caller knows where to place the returned apps.
                intent.putExtra("click_cell",clickCell);

                setResult(RESULT_OK, intent);
                break;
        }
        // Any other button id also closes the screen, with no result set.
        finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click has already toggled the check, so the count includes it; with maxSpace 2, a
        // third check makes the count 3, so that item is unchecked again and a toast is shown.
        if (gridView.getCheckedItemCount()>maxSpace) {
            Toast.makeText(this,R.string.widget_add_without_space,Toast.LENGTH_LONG).show();
            gridView.setItemChecked(position,false);
        }
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps == null ? 0 : apps.size();
        }

        /**
         * Returns null and id 0 for every item; onTitleClick reads the apps list by position
         * rather than going through these.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_apps, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfo app=apps.get(position);
            holder.label.setText(app.label);
            holder.icon.setImageBitmap(app.icon);
            return convertView;
        }
    }

    class ViewHolder {
        public final TextView label;
        public final ImageView icon;

        public ViewHolder(View root) {
            icon = (ImageView) root.findViewById(R.id.img_icon);
            label = (TextView) root.findViewById(R.id.txt_icon);
        }
    }

    /**
     * One row of the grid: the launch URI sent back to the caller, plus the label and icon shown.
     */
    class AppInfo {
        public String uri;
        public String label;
        public Bitmap icon;
    }
}

/*
 * Feeds the app drawer list from a map of section title to AppGroup. setData and removeApp sort
 * the titles into sectionNames and flatten each group into rows of up to four apps; the first row
 * of each section carries the header. getView, bindRow and the SectionIndexer methods all read the
 * same rows and sectionNames, so section indexes and row positions are taken from one rebuild.
 * Clicks and long clicks on any app icon go to a single AppClickListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.wd.launcher.R;
import app.wd.launcher.view.BubbleTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter of drawer list-view which present all apps.
 *
 */
public class AppDrawerAdapter extends BaseAdapter
        implements View.OnClickListener, View.OnLongClickListener, SectionIndexer {

    private static final String TAG = AppDrawerAdapter.class.getSimpleName();

    /**
     * Guards the swap and rebuild of sections, sectionNames and rows in setData and removeApp. The
     * getters read those lists without taking it, and notifyDataSetChanged is called only after
     * the lock is released.
     */
    private final Object lock = new Object();
    /**
     * Decides whether setData and removeApp notify observers; notifyDataSetChanged sets it back to
     * true every time it runs.
     */
    private boolean autoNotify = true;

    /**
     * Flattened display list with one entry per list row, built by rebuildRows in the order of
     * sectionNames.
     */
    private ArrayList<AppRow> rows;
    /**
     * Sorted section titles. A title's index here is the section index used by getSections,
     * getPositionForSection and getSectionForPosition.
     */
    private ArrayList<String> sectionNames;
    /**
     * The map handed to setData is held, not copied, so removeApp removes entries from the
     * caller's own map.
     */
    private HashMap<String, AppGroup> sections;

    private Comparator<AppInfo> comparator;

    private LayoutInflater inflater;
    private Context context;
    private IconCache iconCache;

    public AppDrawerAdapter(Context context, IconCache cache) {
        initialize(context, cache);
    }

    private void initialize(Context context, IconCache cache) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.iconCache = cache;

        rows = new ArrayList<AppRow>();
        sectionNames = new ArrayList<String>();

        int index = 0;
        
        // Comparator number 0 from ItemComparators sorts the apps inside each ordinary section.
        comparator = ItemComparators.getComparator(index);
    }

    /**
     * Replaces all content: the titles are re-sorted and the rows rebuilt under the lock, then
     * observers are notified outside it.
     */
    public void setData(HashMap<String, AppGroup> data) {
        synchronized (lock) {
            sections = data;
            sortKeys(sections);
            rebuildRows(sections);
        }

        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Drops one section by title and rebuilds. Before setData has run, sections is null, so
     * nothing changes but the notification.
     */
    public void removeApp(String key) {
        synchronized (lock) {
            if (sections != null) {
                sections.remove(key);
                sortKeys(sections);
                rebuildRows(sections);
            }
        }

        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Natural String order puts the "!" and "\"" titles, with "!" first, ahead of titles that
     * start with a digit or letter.
     */
    private void sortKeys(HashMap<String, AppGroup> sections) {
        sectionNames.clear();
        for (String title : sections.keySet()) {
            sectionNames.add(title);
        }
        Collections.sort(sectionNames);
    }

    /**
     * Every title looked up here is a key of the map, because sortKeys has just built sectionNames
     * from that same map.
     */
    private void rebuildRows(HashMap<String, AppGroup> sections) {
        rows.clear();

        for (String title : sectionNames) {
            AppGroup group = sections.get(title);

            // The "!" section becomes one header row with the recommend drawable and carries the
            // group's extraItems instead of app rows.
            if (title.equals("!")) {
                AppRow row = new AppRow(true, title, R.drawable.drawer_header_recommend);
                row.extras = group.extraItems;
                rows.add(row);
            } else {
                List<AppInfo> items = group.items;

                // The "\"" section keeps the order its list arrived in. Every other section is
                // sorted in place, which also reorders the group's own list.
                if (!title.equals("\"") && !title.equals("!")) {
                    Collections.sort(items, comparator);
                }

                int count = items.size();
                int icons_in_line = 4;

                // Rows needed at four apps per row, rounded up: 9 apps give (9 - 1) / 4 + 1 = 3
                // rows, covering 0-4, 4-8 and 8-9. An empty list gives -1 / 4 + 1 = 1, because
                // Java division truncates toward zero, so the section still gets one header row
                // with no apps.
                int lines = (count - 1) / icons_in_line + 1;
                for (int j = 0; j < lines; j++) {

                    int start = icons_in_line * j;
                    int to = icons_in_line * (j + 1);
                    if (to > count) {
                        to = count;
                    }

                    AppRow row;
                    // Only a section's first row is a header. "\"" uses the recent drawable, and
                    // ordinary titles pass -1 so that bindRow draws the title text instead.
                    if (start == 0) {
                        if (title.equals("\"")) {
                            row = new AppRow(true, title, R.drawable.drawer_header_recent);
                        } else if (title.equals("!")) {
                            row = new AppRow(true, title, R.drawable.drawer_header_recommend);
                        } else {
                            row = new AppRow(true, title, -1);
                        }
                    } else {
                        row = new AppRow(false, title, -1);
                    }
                    // setItems copies the subList into the row's own list, so a later sort of the
                    // group does not change rows already built.
                    row.setItems(items.subList(start, to));
                    rows.add(row);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-arms autoNotify after every notification, including those sent by setData and
        // removeApp.
        super.notifyDataSetChanged();
        autoNotify = true;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public int getViewTypeCount() {
        // Two recycling pools: type 0 for "!" rows and type 1 for all other rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (getRow(position).title.equals("!")) {
            return 0;
        }
        return 1;
    }

    public AppRow getRow(int position) {
        // Returns null for positions past the end instead of throwing.
        return position < getCount() ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Type 1 rows reuse an inflated layout together with the AppRowHolder stored in its tag,
        // so views are looked up once per inflated row.
        int ty = getItemViewType(position);
        switch (ty) {
            case 1:
                AppRowHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.drawer_allapps_item, parent, false);
                    holder = new AppRowHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (AppRowHolder) convertView.getTag();
                }

                bindRow(position, holder);
                break;
            // A "!" row is drawn as a bare View with no content and is reused unchanged when
            // recycled.
            default:
                if (convertView == null) {
                    convertView = new View(context);
                }
                break;
        }

        return convertView;
    }

    private void bindRow(int position, AppRowHolder holder) {
        AppRow row = getRow(position);
        if (row == null) {
            return;
        }

        // A header shows its drawable with the text cleared. Without a drawable but with a
        // non-empty title, it shows the title on the index background.
        if (row.isHeader) {
            holder.header.setVisibility(View.VISIBLE);
            if (row.headerIconRes != -1) {
                holder.header.setBackgroundResource(row.headerIconRes);
                holder.header.setText(null);
            } else if (!TextUtils.isEmpty(row.title)) {
                holder.header.setBackgroundResource(R.drawable.drawer_item_index_bg);
                holder.header.setText(row.title);
            }
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so continuation rows keep the
            // same layout as header rows.
            holder.header.setVisibility(View.INVISIBLE);
        }

        // Four fixed slots. Slots past the row's item count are hidden, which also clears a
        // recycled view that last showed a fuller row.
        for (int i = 0; i < 4; i++) {
            if (i < row.items.size()) {
                AppInfo info = row.items.get(i);
                holder.apps[i].setVisibility(View.VISIBLE);
                holder.apps[i].applyFromAppInfo(info, iconCache);
                holder.apps[i].setOnClickListener(this);
                holder.apps[i].setOnLongClickListener(this);
                // The AppInfo is stored in the icon's tag, so the listener receives it through the
                // view passed to onAppClick or onAppLongClick.
                holder.apps[i].setTag(info);
            } else {
                holder.apps[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    private AppClickListener clickListener;

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onAppClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener registered, the long click is reported as not handled.
        return clickListener != null ? clickListener.onAppLongClick(v) : false;
    }

    public void setClickListener(AppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object[] getSections() {
        // The sections are the sorted title strings themselves.
        return sectionNames.toArray();
    }

    /**
     * Returns the first row whose title matches the section's title, which is that section's
     * header row. Returns -1 for an index past the last section or when no row matches.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionNames.size() > sectionIndex) {
            String sectionTitle = sectionNames.get(sectionIndex);

            for (int i = 0, count = getCount(); i < count; i++) {
                if (sectionTitle.equals(rows.get(i).title)) {
                    return i;
                }
            }

        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        int index = -1;

        if (rows.size() > position) {
            AppRow row = rows.get(position);

            if (row != null) {
                String sectionTitle = row.title;
                // indexOf gives -1 when the row's title is not among the section names.
                index = sectionNames.indexOf(sectionTitle);
            }
        }

        return index;
    }

    public interface AppClickListener {

        public void onAppClick(View v);

        public boolean onAppLongClick(View v);
    }

    /**
     * Holds the header view and the four app views of one inflated row, found once when the row is
     * inflated.
     */
    static class AppRowHolder {

        public TextView header;
        public BubbleTextView[] apps;

        public AppRowHolder(View root) {
            apps = new BubbleTextView[4];
            header = (TextView) root.findViewById(R.id.header_tv);
            apps[0] = (BubbleTextView) root.findViewById(R.id.app0_tv);
            apps[1] = (BubbleTextView) root.findViewById(R.id.app1_tv);
            apps[2] = (BubbleTextView) root.findViewById(R.id.app2_tv);
            apps[3] = (BubbleTextView) root.findViewById(R.id.app3_tv);
        }
    }

}

/*
 * Lets the user edit which apps belong to a folder, starting from the items in ItemListHolder.
 * loadEntries merges those items, marked checked and deduplicated by component, with visible apps
 * not already present, marked unchecked, and sorts checked entries first. bindViews gives that
 * list to EntryAdapter; tapping an icon flips the entry's checked flag and reports the new count,
 * which rewrites the title. The checked flag lives on the shared AppInfo objects, so the
 * activity's list and the adapter's copy always agree. OK needs at least two checked entries and
 * writes them back to ItemListHolder; Cancel leaves the holder untouched.
 */
package app.wd.launcher.folder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.wd.launcher.R;
import app.wd.launcher.view.PagedViewIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppInfo;
import unnamed.InfoListHelper;
import unnamed.ItemInfo;
import unnamed.ItemListHolder;

public class FolderAddActivity extends Activity {

    /**
     * Every entry shown, checked or not, in display order once loadEntries has sorted it.
     */
    private List<AppInfo> selectedEntries = new ArrayList<AppInfo>();

    private TextView titleText;
    private GridView gridApps;
    private Button okButton;
    private EntryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_add);
        loadEntries();
        bindViews();
    }

    private void loadEntries() {
        List<? extends ItemInfo> selections = ItemListHolder.getInstance().getItems();

        // Each holder item is cast to AppInfo, so the holder must contain only AppInfo objects; an
        // item whose component already appears earlier in the holder is added only once.
        for (ItemInfo appInfo : selections) {
            final AppInfo info = (AppInfo)appInfo;
            info.container = 0;
            info.checked = true;
            if (!isInSelectedList(info)) {
                selectedEntries.add(info);
            }
        }

        // A visible app is skipped when its component matches any holder item, because that app is
        // already present as a checked entry.
        List<AppInfo> available = InfoListHelper.getVisibleItems();
        for (AppInfo info : available) {
            if (!containsComponent(info)) {
                info.checked = false;
                selectedEntries.add(info);
            }
        }

        // Checked entries first, unchecked entries by label
        Collections.sort(selectedEntries, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return compareEntries((AppInfo)a, (AppInfo)b);
            }
            // Two checked entries compare equal, so the stable Collections.sort keeps them in
            // holder order; two unchecked entries compare by lowercased label. Example: checked
            // "Zoo" against unchecked "Apps" gives -1, so "Zoo" still comes first.
            public int compareEntries(AppInfo a, AppInfo b) {
                int result;
                String aLabel = a.title.toString().toLowerCase();
                String bLabel = b.title.toString().toLowerCase();
                result = aLabel.compareTo(bLabel);

                if (a.checked && b.checked) {
                    result = 0;
                } else if (a.checked) {
                    result = -1;
                } else if (b.checked) {
                    result = 1;
                }

                return result;
            }
        });
    }

    /**
     * Compares against the holder's items, not against selectedEntries; an entry with no component
     * never matches and is therefore added as unchecked.
     */
    private boolean containsComponent(AppInfo info) {
        boolean exist = false;

        ComponentName cn = info.intent.getComponent();
        for (ItemInfo item : ItemListHolder.getInstance().getItems()) {
            final ComponentName c = ((AppInfo)item).intent.getComponent();
            if (cn != null && cn.equals(c)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * An entry whose intent has no component never counts as a duplicate, so each such entry is
     * added.
     */
    private boolean isInSelectedList(AppInfo info) {
        if (selectedEntries != null) {
            ComponentName cn = info.intent.getComponent();
            for (AppInfo ai : selectedEntries) {
                final ComponentName c = ai.intent.getComponent();
                if (cn != null && cn.equals(c)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void bindViews() {
        gridApps = (GridView) findViewById(R.id.grid_apps);
        okButton = (Button) findViewById(R.id.folder_add_ok);
        titleText = (TextView) findViewById(R.id.txt_title);

        adapter = new EntryAdapter(this);
        adapter.setEntries(selectedEntries);
        // Rebuilds the title from the folder_add_title format string with the new count and
        // renders it as HTML.
        adapter.setOnCountChangedListener(new OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                final String txt = getResources().getString(R.string.folder_add_title);
                final String newTxt = String.format(txt, count);
                titleText.setText(Html.fromHtml(newTxt));
            }
        });

        // Sets the first title from the checked count, because the listener only fires after a
        // tap.
        final String txt = getResources().getString(R.string.folder_add_title);
        final String newTxt = String.format(txt, adapter.getSelectedEntries().size());
        titleText.setText(Html.fromHtml(newTxt));

        gridApps.setAdapter(adapter);
    }

    public void onClickCancel(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onClickOk(View view) {
        final int selectedNum = adapter.getSelectedEntries().size();
        // Same two-item minimum as a folder needs elsewhere; with fewer, a toast is shown and the
        // screen stays open.
        if (selectedNum < 2) {
            Toast.makeText(this, getString(R.string.select_more), Toast.LENGTH_SHORT).show();
        } else {
            setResult(Activity.RESULT_OK);
            // Stores a fresh list holding only the checked entries, in display order.
            ItemListHolder.getInstance().setItems(adapter.getSelectedEntries());
            finish();
        }
    }

    /**
     * Callback from the adapter to the activity, carrying the checked count after a toggle.
     */
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * Grid adapter over its own copy of the entry list; selection state is read from each
     * AppInfo's checked flag, not kept in the adapter.
     */
    class EntryAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private List<AppInfo> entries = new ArrayList<AppInfo>();
        private OnCountChangedListener countListener;

        public EntryAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Copies the references into the adapter's list, so later changes to the caller's list do
         * not affect the grid; null just empties it.
         */
        public void setEntries(List<AppInfo> entries) {
            this.entries.clear();
            if (entries != null) {
                this.entries.addAll(entries);
            }
        }

        /**
         * Counts by scanning every entry on each call, so the result always reflects the current
         * flags.
         */
        public List<AppInfo> getSelectedEntries() {
            List<AppInfo> result = new ArrayList<AppInfo>();

            for (AppInfo info : this.entries) {
                if (info.checked) {
                    result.add(info);
                }
            }

            return result;
        }

        public void setOnCountChangedListener(OnCountChangedListener listener) {
            this.countListener = listener;
        }

        @Override
        public int getCount() {
            return entries != null ? entries.size() : 0;
        }

        /**
         * Returns null for an index past the end, which getView treats as nothing to bind.
         */
        public AppInfo getEntry(int index) {
            return entries != null && index < entries.size() ? entries.get(index) : null;
        }

        @Override
        public Object getItem(int index) {
            return getEntry(index);
        }

        @Override
        public long getItemId(int index) {
            // The position serves as the id, since entries carry no stable id of their own.
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            // Only inflates when no recycled view is supplied; the rest of the method resets every
            // bound value so a reused view shows no stale state.
            if (view == null) {
                view = inflater.inflate(R.layout.folder_add_item, null);
            }

            final AppInfo info = getEntry(index);
            if (info != null) {
                final PagedViewIcon icon = (PagedViewIcon) view.findViewById(R.id.folder_add_icon);
                icon.bindItem(info, true, null);
                icon.setClickable(false);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry comes from the clicked view's tag, not from the captured info.
                        // The count is taken before the flip and adjusted by one: with 3 checked,
                        // tapping a checked icon reports 2.
                        final AppInfo info = (AppInfo) v.getTag();
                        final int prevSelected = getSelectedEntries().size();
                        info.checked = !info.checked;

                        final int newCount = prevSelected + (info.checked ? 1 : -1);
                        // Redraws the grid so the check mark images follow the new flag.
                        EntryAdapter.this.notifyDataSetChanged();
                        if (countListener != null) {
                            countListener.onCountChanged(newCount);
                        }
                    }
                });
                // Chosen on every bind from the checked flag, so recycled views always show the
                // right mark.
                final ImageView checkView = (ImageView) view.findViewById(R.id.folder_add_selected);
                checkView.setImageResource(
                        info.checked ? R.drawable.folder_add_item_selected : R.drawable.folder_add_item_normal
                );
            }

            return view;
        }
    }
}

/*
 * onCreate reads the arguments, lets the subclass fill allItems and reports them. After that,
 * onCreateView builds the title and the grid, in a fixed order. Each grid cell binds one item and
 * shows its check mark from selectedItems. A tap on its icon goes through toggle, which changes
 * selectedItems and reports the new count to onSelectCountChanged. The base onSelectCountChanged
 * redraws the grid so the check marks follow the list.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.wd.launcher.R;
import app.wd.launcher.view.PagedViewIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a picker (AddFolderOrAppsActivity) in a grid to check. A subclass loads the items
 * (loadItems), puts its title into titleContainer (initTitleView, initTitle) and hears how many
 * are checked (onSelectCountChanged). Unless selectMode is 2, at most maxSelectNum (when not
 * negative) can be checked; one more is refused with outOfSpace.
 */
public abstract class BaseSelectFragment extends Fragment {
    protected Activity activity;
    protected ViewGroup titleContainer;
    protected ArrayList<ItemInfo> allItems = new ArrayList<ItemInfo>();
    protected ArrayList<ItemInfo> selectedItems = new ArrayList<ItemInfo>();
    /**
     * With 2 the limit is ignored; any other value keeps it.
     */
    protected int selectMode = 1;
    /**
     * -1 means no limit. initArguments replaces it with ":maxnum" when the arguments carry it.
     */
    protected int maxSelectNum = -1;
    private ItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Arguments are read first, so loadItems and onItemsChanged already see maxSelectNum from
        // ":maxnum".
        initArguments();
        // onCreate runs before onCreateView, so adapter is still null here and the grid does not
        // exist yet.
        loadItems();
        onItemsChanged(allItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_list, container, false);
        // titleContainer has to be set before initTitleView, which the subclass uses to fill it.
        titleContainer = (ViewGroup) v.findViewById(R.id.title_container);
        initTitleView();
        initViews(v);
        initTitle();
        return v;
    }

    protected void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            maxSelectNum = args.getInt(":maxnum", maxSelectNum);
        }
    }

    protected abstract void initTitleView();

    /**
     * A subclass that overrides this must still create adapter, because onSelectCountChanged calls
     * it.
     */
    protected void initViews(View v) {
        adapter = new ItemAdapter();
        ((GridView) v.findViewById(R.id.grid_items)).setAdapter(adapter);
    }

    protected abstract void initTitle();

    protected abstract void onItemsChanged(ArrayList<ItemInfo> items);

    protected abstract void loadItems();

    /**
     * The grid shows the new count of checked items.
     */
    protected void onSelectCountChanged(int count, boolean outOfSpace) {
        // A subclass that overrides this should call super, or the check marks stop following
        // selectedItems.
        adapter.notifyDataSetChanged();
    }

    /**
     * The live list is returned, not a copy, so a caller that changes it changes the fragment's
     * selection.
     */
    public List<ItemInfo> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Example with maxSelectNum 3 and three checked in mode 1: tapping a checked item removes it
     * and reports (2, false). Tapping an unchecked one reports (3, true) and adds nothing. In mode
     * 2 the same tap adds it and reports (4, false). remove and contains use equals.
     */
    private void toggle(ItemInfo item) {
        if (selectedItems.remove(item)) {
            onSelectCountChanged(selectedItems.size(), false);
        } else if (selectMode != 2 && maxSelectNum >= 0 && selectedItems.size() >= maxSelectNum) {
            onSelectCountChanged(selectedItems.size(), true);
        } else {
            selectedItems.add(item);
            onSelectCountChanged(selectedItems.size(), false);
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allItems.size();
        }

        @Override
        public Object getItem(int position) {
            return allItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused; a new one is inflated only when none is given.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.folder_add_item, parent, false);
            }
            final ItemInfo item = allItems.get(position);
            PagedViewIcon icon = (PagedViewIcon) view.findViewById(R.id.folder_add_icon);
            if (item instanceof AppInfo) {
                icon.bindItem((AppInfo) item, true, null);
            } else if (item instanceof ActionIconInfo) {
                icon.bindSpecialItem((ActionIconInfo) item, true, null);
            }
            // The listener is set again on every bind, so a recycled cell toggles the item now at
            // its position, not the item it showed before.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(item);
                }
            });
            ((ImageView) view.findViewById(R.id.folder_add_selected)).setImageResource(
                    selectedItems.contains(item) ? R.drawable.folder_add_item_selected : R.drawable.folder_add_item_normal);
            return view;
        }
    }
}

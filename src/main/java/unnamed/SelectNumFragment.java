/*
 * Selection screen that limits how many items may be picked, shown as "count of max" in its title.
 * The maximum comes from the fragment arguments. The list is the visible items plus one extra
 * action entry. The title text is refreshed on every count change, and a toast appears when the
 * base class reports running out of space.
 */
package unnamed;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import app.wd.launcher.R;

import java.util.ArrayList;

public class SelectNumFragment extends BaseSelectFragment {

    private TextView selectedNumText;

    /**
     * The maximum travels in the arguments bundle, so it survives the fragment being recreated.
     */
    public static BaseSelectFragment newInstance(int selectNum) {
        SelectNumFragment fragment = new SelectNumFragment();
        Bundle args = new Bundle();
        args.putInt(":maxnum", selectNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments() {
        // The default of -1 is used when the argument is missing.
        maxSelectNum = getArguments().getInt(":maxnum", -1);
    }

    @Override
    protected void initTitleView() {
        activity.getLayoutInflater().inflate(R.layout.selected_list_title, titleContainer,true);
        selectedNumText = (TextView) titleContainer.findViewById(R.id.selected_num);
    }

    @Override
    protected void initTitle() {
        // Before anything is picked, the title shows 0 of the maximum.
        selectedNumText.setText(String.format(getString(R.string.title_select_num), 0, maxSelectNum));
    }

    @Override
    protected void onItemsChanged(ArrayList<ItemInfo> arrayList) {

    }

    @Override
    protected void onSelectCountChanged(int count, boolean ofSpace) {
        // The base class handles the change first, then the toast and title are updated from the
        // given count.
        super.onSelectCountChanged(count, ofSpace);
        if (ofSpace) {
            Toast.makeText(activity, R.string.out_of_space, Toast.LENGTH_LONG).show();
        }
        selectedNumText.setText(String.format(getString(R.string.title_select_num), count, maxSelectNum));
    }

    @Override
    protected void loadItems() {

        // The shared list is cloned, so appending the extra entry leaves the source list
        // unchanged.
        allItems = (ArrayList<ItemInfo>) InfoListHelper.getVisibleItems().clone();
        ActionIconInfo info = new ActionIconInfo(1,getString(R.string.ram_boost));
        allItems.add(info);
        selectedItems = new ArrayList<ItemInfo>();
    }

}

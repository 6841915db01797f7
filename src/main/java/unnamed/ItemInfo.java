package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

/**
 * One row of the launcher database (favorites or drawers). container is -100 for the desktop,
 * -101 for the hotseat, -102 for the drawer pages, or the _id of the folder holding the item.
 * itemType is 0 app, 1 shortcut, 2 folder, 3 app widget, 4 action icon, 5 DIY widget.
 */
public class ItemInfo {
    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public int[] dropPos = null;
    public CharSequence title;
    public ComponentName componentName;
    public boolean hidden;
    public boolean nonRemovable;
    /** Badge number shown on the item, stored in the notifyNum column. */
    public int position;

    private View view;

    public ItemInfo() {
    }

    public ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        title = info.title;
        componentName = info.componentName;
        hidden = info.hidden;
        nonRemovable = info.nonRemovable;
        position = info.position;
    }

    public Intent getIntent() {
        return null;
    }

    /**
     * The object handed to the UI with a badge update: the item itself, whose bound view shows it.
     */
    public Object getPayload() {
        return this;
    }

    public void attachTo(View v) {
        view = v;
    }

    public View getView() {
        return view;
    }

    public void addToContentValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("isHide", hidden ? 1 : 0);
        values.put("notifyNum", position);
    }

    public void reset() {
        view = null;
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " type=" + itemType + " container=" + container + " screen=" + screenId
                + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY + ")";
    }
}

/*
 * Launcher item of item type 4 whose behavior is carried by an Intent with a fixed action and an
 * integer "type" extra. The static helpers build and read the same intent shape as the constructor
 * and getType. addToContentValues persists the title and the intent as a URI string.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;

public class ActionIconInfo extends ItemInfo {
    public Intent intent;

    public ActionIconInfo() {
        itemType = 4;
    }

    /**
     * Builds the same intent as createOpenActionIntent, so getType later returns actionType.
     */
    public ActionIconInfo(int actionType, String title) {
        itemType = 4;
        intent = new Intent("app.wd.launcher.action.OPEN_ACTION_ICON");
        intent.putExtra("type", actionType);
        this.title = title;
    }

    public ActionIconInfo(ActionIconInfo info) {
        super(info);
        title = info.title;
        // Intent's copy constructor duplicates the intent, so changing the copy's extras leaves
        // the source item's intent unchanged.
        intent = new Intent(info.intent);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public int getType() {
        // Returns 0 when the extra is absent; needs intent set, which the no-argument constructor
        // leaves null.
        return intent.getIntExtra("type", 0);
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("title", title != null ? title.toString() : null);
        // The intent is stored as its toUri(0) string; a null title or intent is written as an
        // explicit null value.
        values.put("intent", intent != null ? intent.toUri(0) : null);
    }

    @Override
    public String toString() {
        return "ActionIconInfo(id=" + id + " type=" + itemType + " container=" + container + " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY + " dropPos=" + dropPos + ")";
    }

    public static Intent createOpenActionIntent(int type) {
        Intent intent = new Intent("app.wd.launcher.action.OPEN_ACTION_ICON");
        intent.putExtra("type", type);
        return intent;
    }

    public static int getTypeFromIntent(Intent intent) {
        return intent.getIntExtra("type", 0);
    }

}

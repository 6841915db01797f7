/*
 * Custom widget item of item type 5 identified by a provider string, which addToContentValues
 * stores in the appWidgetProvider column after the base fields.
 */
package unnamed;

import android.content.ContentValues;

public class DiyWidgetInfo extends ItemInfo {
    public String widgetProvider;

    public DiyWidgetInfo() {
        itemType = 5;
    }

    public DiyWidgetInfo(String withProvider) {
        // Runs the no-argument constructor first so the item type is set as well as the provider.
        this();
        widgetProvider = withProvider;
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("appWidgetProvider", widgetProvider);
    }

    @Override
    public String toString() {
        return "DiyWidgetInfo(id=" + id + " type=" + itemType + " container=" + container + " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY + " widgetConfig=" + widgetProvider + ")";
    }

}

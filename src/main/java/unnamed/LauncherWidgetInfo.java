/*
 * Widget catalogue entry (item type 3) built from an AppWidgetProviderInfo: it copies the size
 * limits, preview and icon into fields and keeps the provider as componentName. The copy
 * constructor duplicates these fields plus the spans, gives the copy its own shallow clone of
 * extras and shares the provider info and host view.
 */
package unnamed;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.os.Parcelable;

public class LauncherWidgetInfo extends ComponentItemInfo {
    public int minWidth;
    public int minHeight;
    public int minResizeWidth;
    public int minResizeHeight;
    public int previewImage;
    public int icon;
    public AppWidgetProviderInfo providerInfo;
    public AppWidgetHostView hostView;
    public Bundle extras = null;
    public String widgetConfig = null;
    public boolean configured;

    String restoreId;
    Parcelable restoreData;

    public LauncherWidgetInfo(AppWidgetProviderInfo info, String id, Parcelable data) {
        configured = true;
        itemType = 3;

        providerInfo = info;
        componentName = info.provider;
        minWidth = info.minWidth;
        minHeight = info.minHeight;
        minResizeWidth = info.minResizeWidth;
        minResizeHeight = info.minResizeHeight;
        previewImage = info.previewImage;
        icon = info.icon;
        // Restore id and data are kept only as a pair; if either is null, both stay null.
        if (id != null && data != null) {
            restoreId = id;
            restoreData = data;
        }

        configured = true;
    }

    /**
     * Does not chain to a copying base constructor, so base fields other than componentName,
     * itemType and the spans keep what the base no-argument constructor gives them.
     */
    public LauncherWidgetInfo(LauncherWidgetInfo info) {
        configured = true;
        this.minWidth = info.minWidth;
        this.minHeight = info.minHeight;
        this.minResizeWidth = info.minResizeWidth;
        this.minResizeHeight = info.minResizeHeight;
        this.previewImage = info.previewImage;
        this.icon = info.icon;
        this.providerInfo = info.providerInfo;
        this.hostView = info.hostView;
        this.restoreId = info.restoreId;
        this.restoreData = info.restoreData;
        this.componentName = info.componentName;
        this.itemType = info.itemType;
        this.spanX = info.spanX;
        this.spanY = info.spanY;
        this.minSpanX = info.minSpanX;
        this.minSpanY = info.minSpanY;
        // Bundle.clone is shallow: the copy gets its own map, but the values inside are shared
        // with the source.
        this.extras = info.extras != null ? (Bundle) info.extras.clone() : null;
        this.widgetConfig = info.widgetConfig;
        this.configured = info.configured;
    }

    @Override
    public String toString() {
        // componentName must be non-null, since toShortString is called on it without a check.
        return "Widget: " + componentName.toShortString();
    }

}

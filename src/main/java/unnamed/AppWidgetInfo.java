/*
 * Placed app widget item (item type 3) that ties an AppWidget id and provider component to a host
 * view and a grid span. addToContentValues persists the id, the flattened provider and an optional
 * config. resizeIfNeeded pushes spanX/spanY to the host view through AppWidgetResizeFrame only
 * once, while resize does so on every call.
 */
package unnamed;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.text.TextUtils;

import app.wd.launcher.Launcher;
import app.wd.launcher.screen.AppWidgetResizeFrame;

public class AppWidgetInfo extends ItemInfo {
    public int appWidgetId = -1;

    public ComponentName provider;
    public String widgetConfig;
    public int resizeWidth = -1;
    public int resizeHeight = -1;
    public AppWidgetHostView hostView = null;

    private boolean resized;
    
    public AppWidgetInfo(int widgetId, ComponentName providerName) {
        this.itemType = 3;
        appWidgetId = widgetId;
        provider = providerName;
        // Spans start at -1 until assigned; resize passes whatever values are held at the time of
        // the call.
        spanX = -1;
        spanY = -1;

    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("appWidgetId", appWidgetId);
        // provider must be non-null here, since flattenToString is called on it without a check.
        values.put("appWidgetProvider", provider.flattenToString());
        // A null or empty config is left out of values instead of being written as an empty uri.
        if(!TextUtils.isEmpty(widgetConfig)){
        	values.put("uri", widgetConfig);
        }
    }

    public void resizeIfNeeded(Launcher launcher) {
        // resized is never cleared in this class, including by reset, so after the first resize
        // this method does nothing.
        if (!resized) {
            resize(launcher);
        }
    }

    public void resize(Launcher launcher) {
        AppWidgetResizeFrame.updateWidgetSize(hostView, launcher, spanX, spanY);
        resized = true;
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId)
                + ", cellX:" + cellX
                + ", cellY:" + cellY
                + ", spanX: " + spanX + ", spanY:" + spanY
                + ", minSpanX:" + minSpanX + ", minSpanY:" + minSpanY
                + ", component:" + provider
                + ", widgetConfig:" + widgetConfig
                + ")";
    }

    @Override
    public void reset() {
        super.reset();
        // Only the host view is dropped; resized stays true, so resizeIfNeeded will not resize a
        // newly attached view.
        this.hostView = null;
    }
}

/*
 * Base app-widget provider that turns widget system events into intents for DiyWidgetService, one
 * intent per widget id. Updates and config results ask for a relayout, options changes send
 * WIDGET_CHANGE, and removals send WIDGET_DELETE. For a config result, the chosen layout is saved
 * in WidgetDiyPrefs before the relayout request is sent, so the preference is written first.
 */
package app.wd.launcher.widgetdiy.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.wd.launcher.widgetdiy.DiyWidgetService;

import unnamed.WidgetDiyPrefs;

/**
 * 定制Widget的广播
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // the other callbacks; only the custom config action is handled after it.
        super.onReceive(context, intent);
        if ("app.wd.launcher.widgetdiy.WIDGET_CONFIG".equals(intent.getAction())) {// config result comes...
            // A missing id extra reads as 0, which equals INVALID_APPWIDGET_ID, so such a
            // broadcast is dropped by the check below. A broadcast whose config is null or empty
            // is dropped too.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            String config = intent.getStringExtra("config");
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && !TextUtils.isEmpty(config)) {// save config data
                // 保存保存配置信息，便于Widget显示
                WidgetDiyPrefs.saveWidgetLayout(context, appWidgetId, config);
                // try add widget
                Intent widget = new Intent(context, DiyWidgetService.class);
                widget.setAction("app.wd.launcher.widgetdiy.WIDGET_RELAYOUT");
                widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                context.startService(widget);
            }
        }
    }

    /**
     * 创建
     */
    @Override
    public void onEnabled(Context context) {
    }

    /**
     * 更新
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each id gets its own service start with the same action; an empty array starts nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent intent = new Intent(context, DiyWidgetService.class);
            intent.setAction("app.wd.launcher.widgetdiy.WIDGET_RELAYOUT");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            context.startService(intent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Intent intent = new Intent(context, DiyWidgetService.class);
        intent.setAction("app.wd.launcher.widgetdiy.WIDGET_CHANGE");
        // The options bundle is copied in first and the id is put afterwards, so the id set here
        // wins if the bundle carries the same key.
        intent.putExtras(newOptions);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.startService(intent);
    }

    /**
     * 当Widget被删除时调用
     *
     * @param appWidgetIds Widget的ID
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // One delete request per removed id, sent after the superclass handling.
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent intent = new Intent(context, DiyWidgetService.class);
            intent.setAction("app.wd.launcher.widgetdiy.WIDGET_DELETE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            context.startService(intent);
        }
    }
}

/*
 * Provider variant that, on update, gives each widget still holding the AppConfig default path the
 * second asset layout, then lets the base class request a relayout for every id.
 */
package app.wd.launcher.widgetdiy.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import unnamed.AppConfig;
import unnamed.WidgetDiyPrefs;

/**
 * 第2种小部件
 */
public class WidgetProvider2 extends WidgetProvider {

    private static final String TAG = WidgetProvider1.class.getSimpleName();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Only a widget without a chosen layout gets this provider's default.
            if (AppConfig.defaultWidgetPath.equals(WidgetDiyPrefs.getWidgetLayout(context, appWidgetIds[i]))) {
                WidgetDiyPrefs.saveWidgetLayout(context, appWidgetIds[i], "assets:widget/default_2");
            }
        }
        // Runs after the loop, so the replaced layout is already saved before any relayout request
        // is sent.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}

/*
 * Supplies a home-screen search widget whose text view, when tapped, opens the Launcher activity
 * with the action action_open_search; buildSearchWidget builds the RemoteViews and onUpdate pushes
 * them.
 */
package app.wd.launcher.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;

public class WidgetProviderSearch extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Updates every instance of this provider through its ComponentName rather than only the
        // ids passed in.
        appWidgetManager.updateAppWidget(new ComponentName(context, WidgetProviderSearch.class), buildSearchWidget(context));
    }

    public static RemoteViews buildSearchWidget(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_search_layout);
        final Intent intent = new Intent(context, Launcher.class);
        intent.setAction("action_open_search");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0, refreshed on each
        // build.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.search_tv, pendingIntent);
        return remoteViews;
    }
}

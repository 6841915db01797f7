/*
 * Relays a widget click broadcast to WidgetClickActivity, copying all of the broadcast's extras
 * into the activity intent.
 */
package app.wd.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.wd.launcher.widgetdiy.WidgetClickActivity;

/**
 * 控制小部件点击广播
 */
public class WidgetClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent widgetIntent = new Intent(context, WidgetClickActivity.class);
        widgetIntent.putExtras(intent);
        // A new task is required to start an activity from a receiver context; setFlags replaces
        // any other flags on this intent.
        widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(widgetIntent);
    }
}

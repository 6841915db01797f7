/*
 * Shows a notification on the theme.featured.NEW broadcast that opens ThemesActivity with
 * from=notification and to=1. The requestCode extra is stored in a field before the title and
 * message fallbacks read it, so showNotification must set it first. That code also serves as the
 * notification id and the pending-intent request code.
 */
package app.wd.launcher.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.wd.launcher.R;
import app.wd.launcher.mvplist.ThemesActivity;

import android.support.v4.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver
{
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    /**
     * Written per broadcast in showNotification; 2 selects the icon-pack texts, any other value
     * the featured-theme texts.
     */
    private int requestCode;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("app.wd.launcher.action.theme.featured.NEW".equals(intent.getAction()))
        {
            showNotification(context, intent);
        }
    }

    private void showNotification(Context context, Intent intent)
    {
        requestCode = intent.getIntExtra("requestCode", 0);
        String notificationTitleRaw = intent.getStringExtra("title");
        String notificationMessageRaw = intent.getStringExtra("message");
        // Extras win when non-empty; a null or empty title or message falls back to the string
        // resources chosen by requestCode.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context).setSmallIcon(R.drawable.theme_diy)
                        .setContentTitle(TextUtils.isEmpty(notificationTitleRaw) ? getNotificationTitle(context) : notificationTitleRaw)
                        .setContentText(TextUtils.isEmpty(notificationMessageRaw) ? getNotificationMessage(context) : notificationMessageRaw)
                        .setAutoCancel(true);
        Intent startThemesIntent = new Intent(context, ThemesActivity.class);
        startThemesIntent.putExtra("from", "notification");
        startThemesIntent.putExtra("to", 1);
        // Using requestCode here and as the notification id means broadcasts with the same code
        // replace one notification and its extras, while different codes coexist.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, startThemesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        // The string notification is the NotificationManager service name.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        notificationManager.notify(requestCode, notificationBuilder.build());
    }

    private String getNotificationTitle(Context context)
    {
        if (requestCode == 2)
        {
            return context.getResources().getString(R.string.notification_new_iconpack_title);
        } else
        {
            return context.getResources().getString(R.string.notification_new_featured_title);
        }
    }

    private String getNotificationMessage(Context context)
    {
        if (requestCode == 2)
        {
            return context.getResources().getString(R.string.notification_new_iconpack_message);
        } else
        {
            return context.getResources().getString(R.string.notification_new_featured_context);
        }
    }

}

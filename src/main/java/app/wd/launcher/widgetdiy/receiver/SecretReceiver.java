/*
 * Opens TestActivity on every broadcast it receives, without looking at the intent.
 */
package app.wd.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.wd.launcher.TestActivity;

public class SecretReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1 = new Intent(context, TestActivity.class);
        // NEW_TASK is needed because a receiver's context is not an Activity.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
    }
}

/*
 * Starts the Launcher activity whenever this receiver gets a broadcast, whatever its action.
 */
package app.wd.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.wd.launcher.Launcher;

public class BootReceiver extends BroadcastReceiver
{

    private static final String TAG = BootReceiver.class.getSimpleName();

    public BootReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        launchLauncher(context);
    }

    private void launchLauncher(Context context)
    {
        Intent intent = new Intent(context, Launcher.class);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

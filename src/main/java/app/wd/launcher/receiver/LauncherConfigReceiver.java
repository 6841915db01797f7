/*
 * Imports launcher settings from the launcher_config bundle extra of an ACTION_LAUNCHER_CONFIG
 * broadcast into LauncherPrefs; broadcasts with another action or without that bundle are ignored.
 */
package app.wd.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.LauncherPrefs;

public class LauncherConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("app.wd.launcher.ACTION_LAUNCHER_CONFIG".equals(intent.getAction())) {
            Bundle config = intent.getBundleExtra("launcher_config");
            if (config != null) {
                LauncherPrefs.importLauncherConfig(context, config);
            }
        }
    }
}

/*
 * On the ACTION_AUTO_REQUEST broadcast, counts the installed APK themes and reports that count as
 * a theme_num analytics event, but only when at least one theme is installed and AppPrefs says a
 * report is due.
 */
package app.wd.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.wd.launcher.observer.ThemeNotificationObserver;

import unnamed.Analytics;
import unnamed.AppPrefs;

public class AlarmTimeoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("app.wd.launcher.ACTION_AUTO_REQUEST".equals(intent.getAction())) {
            int theme_num = ThemeNotificationObserver.getInstance(context).getInstalledApkThemes().size();
            if (theme_num > 0) {
                if (AppPrefs.isThemeNumReportDue(context)) {
                    Analytics.reportEvent("theme_num", String.valueOf(theme_num));
                }
            }
        }
    }
}

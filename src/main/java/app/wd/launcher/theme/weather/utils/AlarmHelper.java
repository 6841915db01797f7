package app.wd.launcher.theme.weather.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmHelper {

    /**
     * Replaces the alarm that broadcasts action (to this package) with one due after the weather
     * sync frequency, in seconds. A frequency of zero or less ("never") leaves no alarm.
     */
    public static void rescheduleAlarm(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(operation);
        long seconds = Long.parseLong(WeatherUtil.getWeatherSyncSetting(context));
        if (seconds > 0) {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + seconds * 1000, operation);
        }
    }
}

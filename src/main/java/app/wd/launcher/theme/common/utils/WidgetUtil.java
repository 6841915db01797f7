/*
 * Helpers for theme widgets, each working on its own. One builds a PendingIntent that opens
 * whichever listed clock activity is installed. Another checks whether any instance of a widget
 * provider is placed. A third validates a downloaded DIY widget package and its thumbnail in the
 * DIY widget directory and deletes the files that fail the check.
 */
package app.wd.launcher.theme.common.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import unnamed.FileUtils;
import unnamed.FilePathUtils;
import unnamed.ThemePaths;
import unnamed.WallpaperPage;

public class WidgetUtil {
    public static PendingIntent getStartClockPendingIntent(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        boolean mCanStart = false;

        // Each row holds a label, a package and an activity class; only the package and class are
        // used in the lookup.
        String[][] alarmClockList =
                {
                        {"HTC Alarm Clock", "com.htc.android.worldclock",
                                "com.htc.android.worldclock.WorldClockTabControl"},
                        {"Standar Alarm Clock", "com.android.deskclock",
                                "com.android.deskclock.AlarmClock"},
                        {"Froyo Nexus Alarm Clock", "com.google.android.deskclock",
                                "com.android.deskclock.DeskClock"},
                        {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock",
                                "com.motorola.blur.alarmclock.AlarmClock"},
                        {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage",
                                "com.sec.android.app.clockpackage.ClockPackage"},
                        {"LG G3", "com.lge.clock", "com.lge.clock.AlarmClockActivity"},
                        {"sony Z3", "com.sonyericsson.organizer",
                                "com.sonyericsson.organizer.Organizer"},
                        {"huaweiP7", "com.android.deskclock",
                                "com.android.deskclock.AlarmsMainActivity"},
                        {"zte505T", "zte.com.cn.alarmclock",
                                "zte.com.cn.alarmclock.AlarmClock"},
                        {"motorola g", "com.android.deskclock",
                                "com.android.deskclock.DeskClock"},
                        {"nubia", "com.android.timemanager",
                                "com.android.timemanager.TimeManager"}
                };

        // the last installed clock in the list wins
        for (int i = 0; i < alarmClockList.length; i++) {
            String name = alarmClockList[i][0];
            String pkgName = alarmClockList[i][1];
            String activityName = alarmClockList[i][2];

            try {
                ComponentName cmpName = new ComponentName(pkgName, activityName);
                // getActivityInfo throws NameNotFoundException when the component is absent, so
                // reaching the next line means the activity exists.
                manager.getActivityInfo(cmpName, PackageManager.GET_META_DATA);
                mCanStart = true;
                mainIntent.setComponent(cmpName);
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        // Returns null when no row matched. Otherwise the intent keeps ACTION_MAIN with the
        // launcher category and targets the matched component explicitly.
        final PendingIntent pendingIntent = mCanStart
                ? PendingIntent.getActivity(context, 0, mainIntent, 0)
                : null;
        return pendingIntent;
    }



    private static boolean isSamsung() {
        String mod = Build.MODEL;
        boolean isSamsung = false;
        if (!TextUtils.isEmpty(mod)) {
            isSamsung = mod.contains("S5")
                    || mod.contains("GT")
                    || mod.contains("SM")
                    || mod.contains("三星");
        }
        return isSamsung;
    }

    /**
     * Returns true when the provider named by clazz in this context's package has at least one
     * widget id.
     */
    public static boolean isWidgetRunning(AppWidgetManager widgetManager,
                                           Context context, Class<?> clazz) {
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context,
                clazz));
        return ids != null && ids.length > 0;
    }

    /**
     * Returns true only when both files pass: the thumbnail must exist and be non-empty, and the
     * package file's MD5 must equal wallpaperItem.md5. Both checks always run, so one call can
     * delete both a bad thumbnail and a bad package.
     */
    public static boolean isValidDiyWidgetPackage(WallpaperPage.WallpaperItem wallpaperItem) {
        String packageDownLoadName = FilePathUtils.getName(wallpaperItem.link);
        String thumbnailDownLoadName = FilePathUtils.getName(wallpaperItem.thumbnail);
        String fileDir = ThemePaths.getDiyWidgetDir();
        File file = new File(fileDir, packageDownLoadName);
        File thumbnailFile = new File(fileDir, thumbnailDownLoadName);
        boolean exists = true;
        if (thumbnailFile.exists()) {
            // an empty thumbnail is treated as broken and removed
            if (thumbnailFile.length() > 0) {
                exists = exists & true;
            } else {
                exists = exists & false;
                thumbnailFile.delete();
            }
        } else {
            exists = exists & false;
        }

        // A missing package file only fails the check; a package whose hash differs is also
        // deleted.
        if (file.exists()) {
            String fileMd5 = FileUtils.getFileMd5(file);
            if (wallpaperItem.md5.equals(fileMd5)) {
                exists = exists & true;
            } else {
                exists = exists & false;
                file.delete();
            }
        } else {
            exists = exists & false;
        }
        return exists;
    }
}

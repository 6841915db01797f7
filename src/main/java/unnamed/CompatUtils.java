/*
 * Static helpers that start activities, finish activities and check or request runtime permissions
 * on every API level, taking the platform call where the running version has it and an older
 * equivalent otherwise. The permission methods hand API 23 and up to PermissionHelper. Below that,
 * requestPermissionsCompat builds the result itself from PackageManager and delivers it through
 * PermissionResultCallback, so callers handle both paths in one place.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CompatUtils extends ContextCompat {
    /**
     * Below API 23 an activity implementing this gets the result of requestPermissionsCompat, with
     * grantResults in the same order as permissions.
     */
    public interface PermissionResultCallback {
        public abstract void onRequestPermissionsResult(int requestCode,
                                                        String[] permissions, int[] grantResults);
    }

    /**
     * Below Jelly Bean the options bundle is dropped, because the older startActivityForResult
     * takes none.
     */
    public static void startActivityCompat(Activity activity,
                                           Intent intent, int requestCode, Bundle options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Below Eclair neither branch runs, so nothing is started and no exception is thrown.
     */
    public static void startIntentSenderCompat(Activity activity, IntentSender intent,
                                               int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
                                               int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.startIntentSenderForResult(activity, intent, requestCode, fillInIntent,
                    flagsMask, flagsValues, extraFlags, options);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            activity.startIntentSenderForResult(intent, requestCode, fillInIntent,
                    flagsMask, flagsValues, extraFlags);
        }
    }

    public static void finishCompat(Activity activity) {
        // API level 16 is Jelly Bean: finishAffinity also closes the activities beneath this one
        // in the task that share its affinity, while older versions finish only this activity.
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityCompat.finishAffinity(activity);
        } else {
            activity.finish();
        }
    }

    /**
     * Checks whether a rationale should be shown for the permission
     *
     * @return boolean Returns true if an explanation must be shown; always false below API 23
     */
    public static boolean checkSelfPermissionCompat(Activity activity, String permission) {
        boolean flag = false;
        // Below API 23 permissions are granted at install time, so flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = PermissionHelper.shouldShowPermissionRationale(activity, permission);
        return flag;
    }

    public static void requestPermissionsCompat(final Activity activity,
                                                final String[] permissions, final int requestCode) {
        // Below API 23 an activity that does not implement PermissionResultCallback gets no result
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermissions(activity, permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // Posting to the main looper delivers the result after this method has returned and on
            // the UI thread, as the platform callback does.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int n = permissions.length;
                    int[] grantResults = new int[n];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    for (int i = 0; i < n; i++) {
                        // Each entry holds PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED
                        // for the installed package.
                        grantResults[i] = packageManager.checkPermission(
                                permissions[i], packageName);
                    }
                    ((PermissionResultCallback) activity).onRequestPermissionsResult(
                            requestCode, permissions, grantResults);
                }
            });

        }
    }
}

package unnamed;

import android.app.Activity;

/**
 * Helper to request or check application permissions.
 */
public class PermissionHelper {
    /**
     * Callback interface for Activities. It will be called by
     * {@link PermissionHelper#requestPermissions(Activity, String[], int)} right before the
     * permissions are requested.
     */
    public interface PermissionResultCallback {
        /**
         * Called by {@link PermissionHelper#requestPermissions(Activity, String[], int)} right before
         * the permissions are requested.
         *
         * @param requestCode same as the parameter in {@link PermissionHelper#requestPermissions(Activity, String[], int)}
         */
        void onPermissionResult(int requestCode);
    }

    /**
     * Notify the Activity through {@link PermissionHelper.PermissionResultCallback} if it implements it,
     * then invoke {@link Activity#requestPermissions(String[], int)}.
     *
     * @param activity    the Activity
     * @param permissions String of permissions
     * @param requestCode same as parameter in {@link Activity#requestPermissions(String[], int)}
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The callback runs before the system request is issued, so the Activity already holds
        // requestCode when the result arrives.
        if (activity instanceof PermissionResultCallback) {
            ((PermissionResultCallback) activity).onPermissionResult(requestCode);
        }
        // Activity.requestPermissions exists from API 23 on; the permissions array and requestCode
        // are passed on unchanged.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Invoke {@link Activity#shouldShowRequestPermissionRationale(String)}.
     *
     * @param activity   the Activity
     * @param permission string of permission
     * @return true when application should show rationale to the user otherwise false
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String permission) {
        // Also API 23 and later; this helper adds no logic of its own.
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Invoke {@link Activity#checkSelfPermission(String)}.
     *
     * @param activity   the Activity
     * @param permission string of permission
     * @return {@link android.content.pm.PackageManager#PERMISSION_GRANTED} or PERMISSION_DENIED
     */
    public static int checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }
}

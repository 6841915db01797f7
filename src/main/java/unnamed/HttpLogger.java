package unnamed;

import android.util.Log;

/**
 * Log settings of the download queue (ThemeManagerFactory): the tag and whether its requests are
 * logged.
 */
public class HttpLogger {
    private static String tag = "HttpLogger";
    private static boolean debugEnabled = false;

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }
}

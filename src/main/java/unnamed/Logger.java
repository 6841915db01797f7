/*
 * Declares static logging calls at debug, info, verbose, warning and error levels, each taking a
 * tag plus an optional message and throwable. Every method body is empty, so calls from the other
 * utilities produce no output or side effect.
 */
package unnamed;

import java.util.ArrayList;

public class Logger {

    private static final ArrayList<String> entries = new ArrayList<>();

    private static Integer counter = Integer.valueOf(0);

    static {
        entries.add("");
    }


    public static void logDebug(String tag) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logDebugError(String tag, String msg, Throwable ex) {
    }

    public static void logError(String tag, String msg, Throwable ex) {
    }

    public static void logInfo(String tag) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logVerbose(String tag, String msg) {
    }

    public static void logWarning(String tag) {
    }

    public static void logWarning(String tag, String msg) {
    }
}

package unnamed;

import android.content.Context;

/**
 * Reports an event with a key and its value through the app's analytics (Analytics).
 */
public class DataReporter {

    public static void report(Context context, String event, String key, String value) {
        Analytics.reportEvent(event, key + "=" + value);
    }
}

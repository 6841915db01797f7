package unnamed;

import android.content.Context;

/**
 * 분석 보고용 진입점. 현재 모든 보고는 아무 일도 하지 않는다.
 */
public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Every report method has an empty body, so calls have no effect and cannot fail.
     */
    public static void reportLaunch(Context context) {
    }

    public static void reportScreen(String name) {
    }

    public static void reportEvent(String activity, String action) {
    }

    public static void reportEventWithValue(String activity, String action, Long value) {
    }

}

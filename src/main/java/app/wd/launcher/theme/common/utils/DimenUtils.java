package app.wd.launcher.theme.common.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import unnamed.ScreenUtils2;

/**
 * Sizes in pixels for the device's display (no Context needed).
 */
public class DimenUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return ScreenUtils2.dpToPx(dp, metrics());
    }

    public static int sp2px(float sp) {
        return ScreenUtils2.spToPx(sp, metrics());
    }

    public static int getWindowWidth() {
        return metrics().widthPixels;
    }

    public static int getWindowHeight() {
        return metrics().heightPixels;
    }
}

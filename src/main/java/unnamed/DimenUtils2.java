package unnamed;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Dimension strings of widget layouts: a number with px, dp, dip, sp, pt, in or mm; a bare number
 * is in pixels.
 */
public class DimenUtils2 {
    private static final String[] UNITS = {"px", "dip", "dp", "sp", "pt", "in", "mm"};
    private static final int[] TYPES = {TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_DIP,
            TypedValue.COMPLEX_UNIT_SP, TypedValue.COMPLEX_UNIT_PT, TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM};

    public static float parseDimension(String value, DisplayMetrics metrics) {
        value = value.trim();
        for (int i = 0; i < UNITS.length; i++) {
            if (value.endsWith(UNITS[i])) {
                float number = Float.parseFloat(value.substring(0, value.length() - UNITS[i].length()).trim());
                return TypedValue.applyDimension(TYPES[i], number, metrics);
            }
        }
        return Float.parseFloat(value);
    }

    public static int toPixels(String value, DisplayMetrics metrics) {
        return Math.round(parseDimension(value, metrics));
    }
}

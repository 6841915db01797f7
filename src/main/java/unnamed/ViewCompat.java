/*
 * Picks one ViewCallback at class load by API level (12 and above, or below) and routes
 * enableHardwareLayer through its accept method.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public final class ViewCompat {
    private static ViewCallback sImpl;

    public static void enableHardwareLayer(View v) {
        sImpl.accept(v);
    }

    static {
        if (Build.VERSION.SDK_INT >= 12) {
            sImpl = new ViewInterpolatorSetter();
        } else {
            sImpl = new EmptyViewListener();
        }

    }
}

/*
 * Shows a one-line tip as a system overlay window across the top of the screen and removes it
 * again, through one shared instance. show() inflates the tip view and adds it to the window
 * manager, and dismiss() removes it and drops the view and the window manager reference. The view
 * field works as the "is added" marker: show() does nothing while a view is held, and only
 * dismiss() clears it. isShowing() also requires the view to be visible on screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.wd.launcher.R;

public class AddWidgetGuide {

    private static AddWidgetGuide instance;

    private final String TAG = AddWidgetGuide.class.getSimpleName();

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View guideView;

    private AddWidgetGuide() {
    }

    /**
     * Creates the single instance lazily, locking on the class only while it may still be null.
     */
    public static AddWidgetGuide getInstance() {
        if (instance == null) {
            synchronized (AddWidgetGuide.class) {
                if (instance == null) {
                    instance = new AddWidgetGuide();
                }
            }
        }
        return instance;
    }

    /**
     * The window manager is fetched on every call, but the view is built and added only when none
     * is held, so calling this twice in a row adds just one window.
     */
    public void show(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (guideView == null) {
            guideView = LayoutInflater.from(context).inflate(R.layout.window_add_widget_guide, null);
            TextView title = (TextView) guideView.findViewById(R.id.txt_tap);
            title.setText(Html.fromHtml(context.getString(R.string.add_widget_tip_text)));

            // The layout parameters are built once and reused by every later show, even after a
            // dismiss.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                layoutParams.format = PixelFormat.RGBA_8888;
                // The overlay takes neither focus nor touches, so the keyboard and all taps go to
                // the windows beneath it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                layoutParams.gravity = Gravity.TOP;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.windowAnimations = android.R.style.Animation_Toast;
            }

            // If adding fails, the error is logged but guideView stays set, so later show() calls
            // skip adding until dismiss() clears it.
            try {
                windowManager.addView(guideView, layoutParams);
            } catch (Exception e) {
                Logger.logDebugError(TAG, "createGuideView", e);
            }
        }
    }

    public void dismiss() {
        if (windowManager != null && guideView != null) {
            try {
                windowManager.removeView(guideView);
            } catch (Exception e) {
                Logger.logDebugError(TAG, "removeGuideView", e);
            }
            // Both references are cleared, so the next show() inflates a fresh view with the
            // context it is given.
            guideView = null;
            windowManager = null;
        }
    }

    public boolean isShowing() {
        return guideView !=null && guideView.isShown();
    }
}

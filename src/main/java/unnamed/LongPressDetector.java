/*
 * Detects a long press on one view. start() posts a check that fires after the registry's
 * long-press timeout, and cancel() removes it. When the check fires it performs a long click only
 * if the view is still attached, its window has focus, and no long press has already fired.
 * isTriggered() reports true only when that long click was consumed.
 */
package unnamed;

import android.view.View;

public class LongPressDetector {
    private boolean longPressTriggered;
    private View view;
    private LongPressRunnable pendingRunnable;// long press run

    public LongPressDetector(View view) {
        this.view = view;
    }

    public void start() {
        longPressTriggered = false;
        // The runnable is reused while it is held. Calling start twice without cancel posts it
        // twice.
        if (pendingRunnable == null) {// long Click
            pendingRunnable = new LongPressRunnable();
        }
        view.postDelayed(pendingRunnable, AppRegistry.getInstance().getLongPressTimeout());
    }

    public void cancel() {
        longPressTriggered = false;
        if (pendingRunnable != null) {
            view.removeCallbacks(pendingRunnable);
            // Dropping the runnable makes the next start() create a new one.
            pendingRunnable = null;
        }
    }

    public boolean isTriggered() {
        return longPressTriggered;
    }

    class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            if (view.getParent() != null && view.hasWindowFocus() && !longPressTriggered) {
                if (view.performLongClick()) {
                    view.setPressed(false);
                    // The pressed state is cleared and the flag set only when a long-click
                    // listener consumed the event.
                    longPressTriggered = true;
                }
            }
        }
    }
}

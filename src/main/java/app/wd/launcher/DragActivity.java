/*
 * Base activity for drag-capable screens: the workspace, drag layer and drag controller sit in
 * protected fields behind getters, and the other drag hooks return fixed defaults (false, null or
 * nothing). Its working logic is orientation locking. updateOrientation pins the screen to its
 * present orientation, and resetOrientation releases the pin either at once or 500 ms later
 * through uiHandler. Both do nothing unless isRotationAllowed.
 */
package app.wd.launcher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.screen.Hotseat;
import app.wd.launcher.screen.Workspace;
import app.wd.launcher.view.DropTargetBar;

import unnamed.DragController;

public class DragActivity extends Activity {

    /**
     * Evaluated once, when the class loads; it is true only if the "launcher_force_rotate" log tag
     * is enabled at VERBOSE level, which turns rotation on regardless of the allow_rotation
     * resource.
     */
    public static boolean forceRotate = DragActivity
            .isDebugTagLoggable("launcher_force_rotate");

    protected Workspace workspace;
    protected DragLayer dragLayer;

    protected DragController dragController;

    private final int rotationDelay = 500;

    /**
     * Messages sent here are read and ignored; the handler serves as the queue for the delayed
     * unlock runnable, which updateOrientation clears.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    public DragController getDragController() {
        return dragController;
    }

    public boolean canDragView(View dragView) {
        return false;
    }

    public Hotseat getHotseat() {
        return null;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public View getOverlayView() {
        return null;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Workspace getCurrentWorkspace() {
        return workspace;
    }

    public DropTargetBar getDropTargetBar() {
        return null;
    }

    public void onDragStarted() {

    }

    public void onDragEnded() {

    }

    public void onDropCompleted() {

    }

    public void onDragCancelled() {

    }

    protected static boolean isDebugTagLoggable(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    public boolean isRotationAllowed() {
        return forceRotate || getResources().getBoolean(R.bool.allow_rotation);
    }

    // Maps the current configuration orientation to a fixed screen orientation
    // that keeps the display as it is for the current rotation.
    private int getOrientationForRotation(int orientation) {
        Display display = getWindowManager().getDefaultDisplay();
        int result;

        // At 0 and 180 degrees the configuration orientation is already the device's natural one;
        // at 90 and 270 it is flipped back, so result holds the natural orientation.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                result = orientation;
                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                result = orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT
                        : Configuration.ORIENTATION_LANDSCAPE;

                break;

            default:
                result = Configuration.ORIENTATION_LANDSCAPE;
        }

        int[] orientations = new int[] {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        };

        // Rotation (0 to 3), plus 1 for a landscape-natural device and wrapped mod 4, indexes the
        // fixed orientation. Example: a portrait-natural phone at ROTATION_90 reports landscape,
        // result becomes portrait, and (1 + 0) % 4 = 1 gives LANDSCAPE; at ROTATION_270 index 3
        // gives REVERSE_LANDSCAPE.
        return orientations[(display.getRotation() + (result == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0)) % 4];
    }

    public void updateOrientation() {
        if (isRotationAllowed()) {
            // Clears every pending callback and message on uiHandler, not only the unlock
            // runnable.
            uiHandler.removeCallbacksAndMessages(null);
            setRequestedOrientation(getOrientationForRotation(getResources()
                    .getConfiguration().orientation));
        }
    }

    /**
     * The delayed unlock runs rotationDelay (500 ms) later on uiHandler. A lock requested through
     * updateOrientation within that window removes it first.
     */
    public void resetOrientation(boolean immediate) {
        if (isRotationAllowed()) {
            if (immediate) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                // Each call posts its own runnable, so several non-immediate resets queue several
                // unlocks.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }, rotationDelay);
            }
        }
    }

    public void onRotationChanged(int rotation) {

    }

    public boolean isInDragMode() {
        return false;
    }
}

/*
 * Reads display size and density from the default display of a context's WindowManager, and the
 * status bar height either from a window's visible frame or from the system status_bar_height
 * dimension. Real sizes use getRealMetrics on API 17 and later and fall back to the Display's
 * plain width and height before that.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.wd.launcher.LauncherApp;

public class ScreenUtils {
    /**
     * Created on first use by getVisibleTopInset and reused by later calls, so it holds the last
     * frame read.
     */
    public static Rect visibleFrame = null;

	public static Display getDefaultDisplay(Context ctx){
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
	
	public static int getDisplayWidth(Context ctx){
		return getDefaultDisplay(ctx).getWidth();
	}
	
	public static int getDisplayHeight(Context ctx){
		return getDefaultDisplay(ctx).getHeight();
	}
    public static int getRealWidth(Context ctx){
        Display d = getDefaultDisplay(ctx);
        // getRealMetrics reports the full display size, including areas such as system bars that
        // getWidth may leave out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            d.getRealMetrics(dm);
            return dm.widthPixels;
        } else {
            return d.getWidth();
        }
    }

    public static int getRealHeight(Context ctx){
        Display d = getDefaultDisplay(ctx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            d.getRealMetrics(dm);
            return dm.heightPixels;
        } else {
            return d.getHeight();
        }
    }
	/**
	 * density is the scale from dp to pixels, e.g. 2.0 means 1 dp is 2 px.
	 */
	public static float getDensity(Context ctx){
		Display d = getDefaultDisplay(ctx);
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		return dm.density;
	}
    /**
     * Uses the top of the window's visible display frame; when that is 0 or less it falls back to
     * the status_bar_height dimension, and returns the non-positive top unchanged if that resource
     * doesn't exist.
     */
    public static int getVisibleTopInset(Activity ctx) {
        if (visibleFrame == null) {
            visibleFrame = new Rect();
        }
        ctx.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        int topInset = visibleFrame.top;
        if (topInset <= 0) {
            int statusBarHeightResId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightResId > 0) {
                topInset = ctx.getResources().getDimensionPixelSize(statusBarHeightResId);
            }
        }
        return topInset;
    }
    /**
     * Same dimension lookup through the application instance, so no window is needed; returns 0
     * when the resource is absent.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = LauncherApp.getInstance().getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = LauncherApp.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}

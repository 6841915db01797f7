/*
 * Shows and removes one overlay window pinned to the top of the screen, holding an inflated view
 * whose text is rendered from an HTML string resource. A lazily created single instance keeps the
 * window manager, layout parameters and view between calls: show adds the view only when none is
 * held, hide removes it and clears the view and manager, and isShowing reads the held view.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import app.wd.launcher.R;

public class DefaultHomeGuide {
	private static DefaultHomeGuide Instance = null;
	
	private final String tag = DefaultHomeGuide.class.getSimpleName();
	
	private DefaultHomeGuide() {}
	
	public static DefaultHomeGuide getInstance() {
		if(null == Instance) {
			synchronized (DefaultHomeGuide.class) {
				if(null == Instance) {
					Instance = new DefaultHomeGuide();
				}
			}
		}
		return Instance;
	}
	
	private WindowManager mWindowManager;
	private LayoutParams mLayoutParams;
	private View mGuideView;
	
	/***
	 * 显示设置默认Launcher的提示
	 */
	public void show(Context context) {
		// Re-read on every call, even when a view is already held; hide needs it non-null to
		// remove the view.
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (mGuideView == null) {
			mGuideView = LayoutInflater.from(context).inflate(R.layout.window_default_home_guide, null);
			final TextView txtTap = (TextView) mGuideView.findViewById(R.id.txt_tap);
			txtTap.setText(Html.fromHtml(context.getString(R.string.set_default_home_tip_text)));

			// Built once and kept after hide, so later shows reuse the same parameters.
			if (mLayoutParams == null) {
				mLayoutParams = new LayoutParams();
				mLayoutParams.type = LayoutParams.TYPE_PHONE;
				mLayoutParams.format = PixelFormat.RGBA_8888;
				// The overlay takes neither focus nor touches, so input still reaches the windows
				// beneath it.
				mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE; 
				mLayoutParams.gravity = Gravity.TOP;
				mLayoutParams.width = LayoutParams.MATCH_PARENT;
				mLayoutParams.height = LayoutParams.WRAP_CONTENT;
				mLayoutParams.x = 0;
				mLayoutParams.y = 0;
				mLayoutParams.windowAnimations = android.R.style.Animation_Toast;
			}

			try {
				mWindowManager.addView(mGuideView, mLayoutParams);
			} catch (Exception e) {
				Logger.logDebugError(tag, "createGuideView", e);
			}
		}
	}
	
	/***
	 * 移除提示
	 */
	public void hide() {
		if (mWindowManager != null && mGuideView != null) {
			try {
				mWindowManager.removeView(mGuideView);
			} catch (Exception e) {
				Logger.logDebugError(tag, "removeGuideView", e);
			}
			// Clearing both lets the next show inflate and add a fresh view.
			mGuideView = null;
			mWindowManager = null;
		}
	}
	
	/***
	 * 是否正在显示
	 */
	public boolean isShowing() {
		// isShown is false for a view that exists but is detached or hidden.
		return mGuideView != null && mGuideView.isShown();
	}
	
}

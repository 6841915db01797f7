/*
 * A RelativeLayout that can act as a checkable row. It keeps its own checked flag and copies each
 * change to its direct children that implement Checkable, so a check-mark child follows the row's
 * state.
 */
package app.wd.launcher.widgetdiy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked;

	public CheckedRelativeLayout(Context context) {
		super(context);
	}

	public CheckedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Only direct children are visited. Checkable views nested deeper in the tree keep their
		// own state.
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof Checkable) {
				((Checkable) v).setChecked(checked);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void toggle() {
		setChecked(!this.checked);
	}

}

package app.wd.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

/**
 * FocusOnlyTabWidget passes focus it receives itself on to the selected tab.
 */
public class FocusOnlyTabWidget extends TabWidget {
	
	public View getSelectedTab() {
		// Try to find which tab is selected
		final int tabCount = getTabCount();
		for (int i = 0; i < tabCount; ++i) {
			final View tab = getChildTabViewAt(i);
			if (tab.isSelected()) {
				return tab;
			}
		}
		return null;
	}
	
	public int indexOfTab(View tabView) {
		final int tabCount = getTabCount();
		for (int i = 0; i < tabCount; ++i) {
			final View tab = getChildTabViewAt(i);
			if (tab == tabView) {
				return i;
			}
		}
		return -1;
	}
	
	public void setCurrentTabToFocusedTab() {
		View currentFocus = null;
		int index = -1;

		final int tabCount = getTabCount();
		for (int i = 0; i < tabCount; ++i) {
			final View v = getChildTabViewAt(i);
			if (v.hasFocus()) {
				index = i;
				currentFocus = v;
				break;
			}
		}
		if (index > -1) {
			// Make the focused tab the current one and report its focus to TabWidget
			super.setCurrentTab(index);
			super.onFocusChange(currentFocus, true);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == this && hasFocus) {
			// Move focus automatically to the selected tab
			final int tabCount = getTabCount();
			if (tabCount > 0) {
				getSelectedTab().requestFocus();
			}
		}
	}

	public FocusOnlyTabWidget(Context context) {
		super(context);
	}
	public FocusOnlyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FocusOnlyTabWidget(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

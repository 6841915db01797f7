/*
 * Moves D-pad focus between the tabs of a FocusOnlyTabWidget. The handler finds the pressed tab's
 * index, steps one tab left or right, and consumes the key only when that neighbour exists.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import app.wd.launcher.drawer.FocusOnlyTabWidget;

/**
 * D-pad keys on a tab of a FocusOnlyTabWidget move the focus to the neighbouring tab.
 */
public class KeyEventRouter {

    public static boolean handleKeyEvent(View tab, int keyCode, KeyEvent event) {
        if (!(tab.getParent() instanceof FocusOnlyTabWidget)) {
            return false;
        }
        FocusOnlyTabWidget tabs = (FocusOnlyTabWidget) tab.getParent();
        int index = tabs.indexOfTab(tab);
        int next;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            next = index - 1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            next = index + 1;
        } else {
            return false;
        }
        // A negative index means the view is not one of the widget's tabs. Past either end the key
        // is not consumed: LEFT on tab 0 gives next = -1, and RIGHT on the last tab gives next =
        // getTabCount().
        if (index < 0 || next < 0 || next >= tabs.getTabCount()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            tabs.getChildTabViewAt(next).requestFocus();
        }
        return true;
    }
}

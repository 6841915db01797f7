package unnamed;

import android.content.res.Configuration;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the focus between the icons of a dock with the D-pad. In landscape the dock is a column,
 * so left and right are forwarded as up and down.
 */
public class OrientationKeyEventForwarder implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean landscape = v.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int direction;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            direction = landscape ? View.FOCUS_DOWN : View.FOCUS_LEFT;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            direction = landscape ? View.FOCUS_UP : View.FOCUS_RIGHT;
        } else {
            return false;
        }
        View focused = v.findFocus();
        if (!(v instanceof ViewGroup) || focused == null) {
            return false;
        }
        View next = FocusFinder.getInstance().findNextFocus((ViewGroup) v, focused, direction);
        if (next == null) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            next.requestFocus(direction);
        }
        return true;
    }
}

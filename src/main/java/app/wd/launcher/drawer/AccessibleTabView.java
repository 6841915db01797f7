/*
 * A TextView whose key-down and key-up events go to KeyEventRouter first. An event is consumed
 * when the router returns true, and otherwise goes through normal TextView key handling.
 */
package app.wd.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import unnamed.KeyEventRouter;

public class AccessibleTabView extends TextView {
    public AccessibleTabView(Context context) {
        super(context);
    }

    public AccessibleTabView(Context context, AttributeSet set) {
        super(context, set);
    }

    public AccessibleTabView(Context context, AttributeSet set,
            int defStyle) {
        super(context, set, defStyle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both key directions use the same router call. A true result returns at once, so super
        // never sees that key.
        if (KeyEventRouter.handleKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEventRouter.handleKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

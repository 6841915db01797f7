package app.wd.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout with no behaviour of its own; both constructors pass straight to the superclass,
 * the one-argument form with null attributes.
 */
public class DragTopLayout extends FrameLayout {

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

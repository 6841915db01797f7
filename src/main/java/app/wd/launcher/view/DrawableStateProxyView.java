/*
 * Copies this layout's pressed and hovered state onto another view named by an XML attribute, so
 * that view draws as pressed while this one is touched. The target is looked up among the parent's
 * descendants on the first drawable-state change. This view is not focusable and does not consume
 * hover events.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.wd.launcher.R;

public class DrawableStateProxyView extends LinearLayout {

    private int  targetId;

    private View proxiedView;

    public DrawableStateProxyView(Context context) {
        this(context, null);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableStateProxyView, defStyleAttr, 0);
        // Index 0 of the styleable; with no attribute the id is -1 and no target view is found.
        targetId = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        setFocusable(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (proxiedView == null) {
            // Looked up once and cached; while the lookup fails it is retried on each state
            // change.
            proxiedView = ((View) this.getParent()).findViewById(targetId);
        }
        if (proxiedView != null) {
            proxiedView.setPressed(isPressed());
            proxiedView.setHovered(isHovered());
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Returning false leaves hover events unconsumed by this view.
        return false;
    }
}

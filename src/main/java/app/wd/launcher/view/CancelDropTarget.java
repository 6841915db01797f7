package app.wd.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.DragListener.DragInfo;
import unnamed.DropTarget;

/**
 * Cancels the drag: it is hit during every drag but refuses the drop, so the source puts the
 * item back where it was.
 */
public class CancelDropTarget extends ButtonDropTarget {

    public CancelDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CancelDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDragEnter(DropTarget dragSource, Object dragInfo, int dragAction) {
        acceptingDrop = true;
    }

    @Override
    public void onDragReset() {
        acceptingDrop = false;
    }

    @Override
    public boolean acceptsDrag(DragInfo dragInfo) {
        return false;
    }
}

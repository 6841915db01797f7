package app.wd.launcher.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.wd.launcher.Launcher;

import unnamed.DragController;
import unnamed.DragListener;
import unnamed.DropTarget;

/**
 * A labelled drop target of the drop target bars (info, delete, cancel, desk). DragController
 * talks to it through DragListener: onDragStart(DragInfo) is the drop and onDragMove the fling;
 * they reach the subclasses as onDragDrop and onDropCompleted. Its global drag start and end
 * reach them as onDragEnter(DropTarget, Object, int) and onDragReset.
 */
public class ButtonDropTarget extends TextView implements DragController.DragListener, DragListener {
    protected Launcher launcher;
    protected DragController dragController;
    protected DropTargetBar dropTargetBar;
    protected int hoverColor;
    /** Set by the subclasses that take a drop for this drag. */
    protected boolean acceptingDrop;
    /** Set by the subclasses that only show themselves for this drag. */
    protected boolean active;
    protected int transitionDuration = 200;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        dragController = launcher.getDragController();
    }

    public void setDropTargetBar(DropTargetBar dropTargetBar) {
        this.dropTargetBar = dropTargetBar;
    }

    /**
     * The bar shows only the cancel target: this one takes no drop.
     */
    public void prepareDrop() {
        acceptingDrop = false;
        active = false;
    }

    /**
     * The bar shows only this target: it takes the drop.
     */
    public void showCancel() {
        acceptingDrop = true;
    }

    /**
     * The first compound drawable (start, top, end, bottom).
     */
    public Drawable getCurrentDrawable() {
        for (Drawable d : getCompoundDrawablesRelative()) {
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * The rect, in drag layer coordinates, that a view of viewWidth x viewHeight takes when its
     * centre lies on this target's icon (drawableWidth x drawableHeight at the start of the text).
     */
    public Rect getIconRect(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
        Rect to = new Rect();
        launcher.getDragLayer().getViewRectRelativeToSelf(this, to);
        int left = to.left + getPaddingLeft();
        int top = to.top + (getMeasuredHeight() - drawableHeight) / 2;
        to.set(left, top, left + drawableWidth, top + drawableHeight);
        to.offset(-(viewWidth - drawableWidth) / 2, -(viewHeight - drawableHeight) / 2);
        return to;
    }

    /**
     * Subclasses widen the hit rect of this target.
     */
    public void expandDropRect(Rect outRect) {
    }

    // Templates of the subclasses.

    public boolean acceptsDrag(DragInfo dragInfo) {
        return true;
    }

    /** A drag starts somewhere; the target decides whether it takes part. */
    public void onDragEnter(DropTarget dragSource, Object dragInfo, int dragAction) {
    }

    /** The drag has ended. */
    public void onDragReset() {
    }

    public void onDragDrop(DragInfo dragInfo) {
    }

    public void onDropCompleted(DragInfo dragInfo, int x, int y, PointF velocity) {
    }

    // DragController.DragListener

    @Override
    public void onDragStart(DropTarget source, Object info, int dragAction) {
        onDragEnter(source, info, dragAction);
    }

    @Override
    public void onDragEnd() {
        onDragReset();
    }

    // DragListener (drop target)

    @Override
    public void setDragBounds(Rect bounds) {
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, bounds);
        expandDropRect(bounds);
    }

    @Override
    public void onDragStart(DragInfo info) {
        onDragDrop(info);
    }

    @Override
    public void onDragMove(DragInfo info, int x, int y, PointF velocity) {
        onDropCompleted(info, x, y, velocity);
    }

    @Override
    public void onDragEnter(DragInfo info) {
    }

    @Override
    public void onDragExit(DragInfo info) {
    }

    @Override
    public void onDragOver(DragInfo info) {
    }

    @Override
    public boolean acceptDrop(DragInfo info) {
        return acceptingDrop && acceptsDrag(info);
    }

    /**
     * Hit only while it takes part in the drag and its bar shows.
     */
    @Override
    public boolean isDragActive() {
        return (acceptingDrop || active) && (dropTargetBar == null || dropTargetBar.active);
    }
}

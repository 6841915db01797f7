/*
 * Provides a hover zone that never accepts a drop. acceptsDrag clears dropEnabled and refuses.
 * Holding a drag over the zone for 600 ms closes the drawer, shows the workspace and shows the
 * DeskDropTargetBar given to setDropBar. The DragInfo onDragEnter starts the hover tint and
 * schedules message 1, and onDragExit cancels that message and undoes the tint. The source-aware
 * onDragEnter copies the bar's active state into acceptingDrop.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import app.wd.launcher.R;

import unnamed.DragListener.DragInfo;
import unnamed.DropTarget;
import unnamed.Logger;

public class DeskDropTarget extends ButtonDropTarget {
    private TransitionDrawable hoverDrawable;
    private ColorStateList normalTextColors;
    private int hoverTextColor;
    private DeskDropTargetBar dropBar;

    /**
     * Message 1 fires only when a drag lasts 600 ms. onDragExit removes it otherwise. When it fires
     * it closes the drawer, shows the workspace and shows dropBar, so setDropBar must have been
     * called first.
     */
    private final Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    launcher.getDrawerController().close();
                    launcher.showWorkspace();
                    dropBar.show();
                    break;
            }
        }
    };

    public DeskDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeskDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropBar(DeskDropTargetBar dropBar) {
        this.dropBar = dropBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        normalTextColors = getTextColors();
        hoverTextColor = getResources().getColor(R.color.move_desk_hover_color);
        hoverDrawable = (TransitionDrawable) getCurrentDrawable();
    }

    @Override
    public void expandDropRect(Rect outRect) {
        super.expandDropRect(outRect);
        Logger.logInfo("DropTarget", "outRect:" + outRect);
        outRect.top -= 26;
        outRect.bottom += 18;
        outRect.left -= 100;
        outRect.right += 100;
    }

    @Override
    public boolean acceptsDrag(DragInfo dragInfo) {
        // Clearing dropEnabled on the shared DragInfo marks this drag as not droppable.
        dragInfo.dropEnabled = false;
        return false;
    }

    private void startHoverTransition() {
        // The transition is skipped when no drawable was found at inflate, but the text tint still
        // applies.
        if (hoverDrawable != null) {
            hoverDrawable.startTransition(transitionDuration);
        }
        setTextColor(hoverTextColor);
    }

    private void resetHoverTransition() {
        if (hoverDrawable != null) {
            hoverDrawable.resetTransition();
        }
        setTextColor(normalTextColors);
    }

    @Override
    public void onDragEnter(DropTarget dragSource, Object dragInfo, int where) {
        // Reads dropBar without a null check, so setDropBar must run before any drag.
        acceptingDrop = dropBar.isActive();
    }

    @Override
    public void onDragEnter(DragInfo dragInfo) {
        super.onDragEnter(dragInfo);
        startHoverTransition();
        delayHandler.sendEmptyMessageDelayed(1, 600L);
    }

    @Override
    public void onDragExit(DragInfo dragInfo) {
        super.onDragExit(dragInfo);
        // removeMessages drops every queued message 1, including those from repeated enters.
        delayHandler.removeMessages(1);
        if (!dragInfo.fromInside) {
            resetHoverTransition();
        } else {
            dragInfo.dragView.setColor(hoverColor);
        }
    }
}

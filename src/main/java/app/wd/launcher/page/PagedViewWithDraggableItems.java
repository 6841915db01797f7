/*
 * Adds long-press drag detection to a paged view. Every ACTION_DOWN seen through intercept or
 * touch handling resets the drag state, and item views report touches through onTouch. Either a
 * long click or a steep enough vertical move beyond the touch slop marks longPressActive. While it
 * is set, handleTouchEvent stops passing events to the paging logic so pages do not scroll during
 * the drag. resetDragState clears it again on the next down or when the view is detached.
 */
package app.wd.launcher.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.wd.launcher.Launcher;

/**
 * An extension of the PagedView that dispatches long-click events for custom
 * dragging.
 */
public abstract class PagedViewWithDraggableItems extends PagedView implements View.OnLongClickListener, View.OnTouchListener {
	private View touchedView;
	private boolean longPressActive;
	private boolean touchDown;
	private float dragSlopeThreshold;
	private Launcher launcher;

	public PagedViewWithDraggableItems(Context context) {
		this(context, null);
	}

	public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int page) {
		super(context, attrs, page);
		// The context must be a Launcher; any other context fails this cast.
		launcher = (Launcher) context;
	}

	/**
	 * Returns a boolean to indicate whether this is a new long press drag
	 */
	public boolean beginLongPressDrag(View view) {
		// Only the first call between resets returns true; later calls report a drag already in
		// progress.
		boolean result = !longPressActive;
		longPressActive = true;
		return result;
	}

	public void resetDragState() {
		longPressActive = false;
		touchedView = null;
		touchDown = false;
	}

	private void dispatchTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			resetDragState();
			touchDown = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drag checks run only after a down has been seen and before any drag has started.
			if ((touchState != 1) && !longPressActive && touchDown) {
				checkForDrag(event);
			}
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		dispatchTouch(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dispatchTouch(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Remember the touched view so a vertical drag can start a long-press drag
		touchedView = view;
		touchDown = true;
		// Returning false leaves the event to the item view, so its own click and long-click
		// handling still run.
		return false;
	}

	@Override
	public boolean onLongClick(View view) {
		// A long click starts a drag only with no page change pending, dragging enabled, the
		// workspace not switching state and the apps view visible.
		if(view.isInTouchMode() && nextPage == -1 && this.launcher.isDraggingEnabled() && !this.launcher.getWorkspace().isSwitchingState() && this.launcher.isAppsViewVisible()){
			return beginLongPressDrag(view);
		}else{
			return false;
		}
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		if (!longPressActive) {
			super.handleTouchEvent(event);
		}
	}

	public void checkForDrag(MotionEvent event) {
		int index = event.findPointerIndex(activePointerId);
		float x = event.getX(index);
		float y = event.getY(index);
		int diffX = (int) Math.abs(x - downMotionX);
		int diffY = (int) Math.abs(y - downMotionY);
		boolean diffYTest = diffY > touchSlop;
		// For example, diffY 30 over diffX 10 gives 3.0, which passes a threshold of 2; with diffX
		// 0 the float division gives infinity, so a purely vertical move passes.
		boolean slopeTest = ((float) diffY / diffX) > dragSlopeThreshold;
		if (slopeTest && diffYTest && touchedView != null) {
			beginLongPressDrag(touchedView);
			// Cancels the current page's pending long press so it does not also fire for this
			// drag.
			if (allowLongPress) {
				allowLongPress = false;
				View currentPageView = getPageAt(currentPage);
				if (currentPageView != null) {
					currentPageView.cancelLongPress();
				}
			}
		}
	}

	/**
	 * Until this is called the threshold is 0, so any move beyond the vertical slop passes the
	 * slope test.
	 */
	public void setDragSlopeThreshold(float dragSlopeThreshold) {
		this.dragSlopeThreshold = dragSlopeThreshold;
	}

	@Override
	public void onDetachedFromWindow() {
		// Clearing the state on detach stops a stale touchedView or active drag from carrying over
		// when the view is attached again.
		resetDragState();
		super.onDetachedFromWindow();
	}
}

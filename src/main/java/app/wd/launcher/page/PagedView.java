/*
 * Lays out each child as one page, a view-width apart, and turns horizontal drags into page
 * changes. onInterceptTouchEvent and determineScrollingStart decide when a touch becomes a page
 * scroll. handleTouchEvent then moves the scroll by the finger's delta and, on release, picks a
 * page from the drag distance and the fling velocity. Every animated page change goes through
 * scrollToPage, which records nextPage and starts the Scroller. computeScrollHelper advances the
 * Scroller each frame and makes nextPage the current page once it stops. scrollTo keeps
 * unboundedScrollX as asked while clamping the real scroll, and deltas are measured from that
 * unclamped value.
 */
package app.wd.launcher.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontally paged container: every child is one page as wide as the view. A drag scrolls the
 * pages and the release snaps to the nearest page, or to the next one after a fling.
 */
public abstract class PagedView extends ViewGroup {
    protected static final int INVALID_PAGE = -1;
    /**
     * Touch states: 0 = resting, 1 = scrolling the pages.
     */
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Means no finger is tracked; onInterceptTouchEvent ignores MOVE events while activePointerId
     * holds it, for example before any DOWN.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Milliseconds for a snap; snapToPageWithVelocity can only shorten it.
     */
    private static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    // A release past 40% of the page width turns the page even without a fling.
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
    // Fling speed in dp per second that turns the page.
    private static final int FLING_THRESHOLD_VELOCITY = 500;

    /**
     * Index of the page shown at rest; it is clamped to the page range wherever it is set after
     * construction.
     */
    protected int currentPage;
    /**
     * Page the scroller is heading for, -1 when none.
     */
    protected int nextPage = INVALID_PAGE;
    protected int touchState = TOUCH_STATE_REST;
    /**
     * Scaled slop in pixels: a vertical move past it cancels the long press, and a running scroll
     * nearer than this to its end counts as finished on a new touch.
     */
    protected int touchSlop;
    /**
     * Id of the finger whose moves scroll the pages; it is handed to the other finger when this
     * one lifts.
     */
    protected int activePointerId = INVALID_POINTER;
    /**
     * Scroll position as asked for, before it is clamped to the first and last page.
     */
    protected int unboundedScrollX;
    /**
     * Position at touch down; ACTION_UP measures the whole drag from downMotionX.
     */
    protected float downMotionX;
    protected float downMotionY;
    /**
     * The scroll x the touch aims for, kept in step with scrollTo and moved by each drag delta;
     * smoothingTime is when it last changed, in seconds.
     */
    protected float touchX;
    protected float smoothingTime;
    protected boolean allowLongPress;
    /**
     * When true, drag moves don't scroll the view; they update touchX and lastMotionX and only
     * invalidate.
     */
    protected boolean deferScrollUpdate;
    /**
     * Chooses pagingTouchSlop over touchSlop as the sideways distance that starts a page scroll.
     */
    protected boolean usePagingTouchSlop = true;
    protected Scroller scroller;

    private float lastMotionX;
    private float lastMotionY;
    private int pagingTouchSlop;
    private int maximumVelocity;
    /**
     * FLING_THRESHOLD_VELOCITY in pixels per second; at density 2 it is 1000.
     */
    private int flingThresholdVelocity;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the constructor; subclasses may replace the scroller here.
     */
    protected void init() {
        // onLayout and the touch handlers call the scroller without null checks, so it must exist
        // before the first layout.
        scroller = new Scroller(getContext());
        currentPage = 0;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /**
     * Shows the page at once, without animation.
     */
    public void setCurrentPage(int page) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            // Otherwise computeScrollHelper would move to the page the aborted scroll aimed at.
            nextPage = INVALID_PAGE;
        }
        // With no pages, currentPage is left as it was and the view isn't scrolled.
        if (getPageCount() == 0) {
            return;
        }
        // With 3 pages, 7 becomes 2 and -1 becomes 0.
        currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        scrollTo(getChildOffset(currentPage), 0);
        invalidate();
    }

    /**
     * Scroll x at which the page is shown.
     */
    protected int getChildOffset(int index) {
        // Padding isn't added, so pages sit a full measured width apart; at width 1080, page 2 is
        // shown at 2160.
        return index * getMeasuredWidth();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the x as asked, before clamping, so drags past an edge add up and snaps measure
        // from where the finger asked to be.
        unboundedScrollX = x;
        // The last page's offset is the largest allowed scroll; 3 pages of 1080 clamp to 0..2160,
        // and no pages clamp to 0.
        int maxScrollX = getPageCount() > 0 ? getChildOffset(getPageCount() - 1) : 0;
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX)), y);
        touchX = x;
        smoothingTime = System.nanoTime() / 1000000000F;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Builds on unboundedScrollX, not getScrollX, so an overscroll keeps growing: at unbounded
        // -50, scrollBy(-30, 0) asks for -80 while the view stays at 0.
        scrollTo(unboundedScrollX + x, getScrollY() + y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Pages are measured to exactly the view's size less its padding, so each fills one page
        // slot.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getPageCount(); i++) {
            View child = getPageAt(i);
            if (child.getVisibility() != GONE) {
                // Pages are placed at their scroll offsets, shifted right by the left padding.
                int childLeft = getChildOffset(i) + getPaddingLeft();
                child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        // Keep the current page in place when the size or the page count changes.
        if (scroller.isFinished() && nextPage == INVALID_PAGE && touchState == TOUCH_STATE_REST
                && getPageCount() > 0) {
            // When pages were removed, the current page is clamped; 4 pages cut to 2 with
            // currentPage 3 gives page 1 at its offset.
            currentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
            scrollTo(getChildOffset(currentPage), 0);
        }
    }

    /**
     * Advances the scroller; when it has stopped, the page it aimed at becomes the current page.
     * Returns true while this scrolled or changed the page.
     */
    protected boolean computeScrollHelper() {
        // computeScrollOffset stays true while the scroll animates.
        if (scroller.computeScrollOffset()) {
            // unboundedScrollX is checked too because the scroller can run outside the clamped
            // range, where getScrollX no longer changes.
            if (getScrollX() != scroller.getCurrX() || unboundedScrollX != scroller.getCurrX()) {
                scrollTo(scroller.getCurrX(), getScrollY());
            }
            invalidate();
            return true;
        } else if (nextPage != INVALID_PAGE) {
            // The scroll has ended, so the target page becomes current; this branch returns true
            // once, on that frame.
            currentPage = Math.max(0, Math.min(nextPage, getPageCount() - 1));
            nextPage = INVALID_PAGE;
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    protected int getPageNearestToCenterOfScreen() {
        // screenCenter is the x, in scroll coordinates, of the middle of the visible area.
        int screenCenter = getScrollX() + getMeasuredWidth() / 2;
        int nearest = currentPage;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getPageCount(); i++) {
            // With scrollX 700 and width 1080 the centre is 1240; page 0's centre is 700 away and
            // page 1's is 380, so page 1 wins; on a tie the lower index stays.
            int distance = Math.abs(getChildOffset(i) + getMeasuredWidth() / 2 - screenCenter);
            if (distance < minDistance) {
                minDistance = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    protected void snapToDestination() {
        snapToPage(getPageNearestToCenterOfScreen());
    }

    /**
     * Snaps to the page; a faster fling gives a shorter scroll.
     */
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        // Measured from unboundedScrollX, the same start that scrollToPage gives the scroller.
        int delta = getChildOffset(whichPage) - unboundedScrollX;
        int duration = PAGE_SNAP_ANIMATION_DURATION;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // Duration is four times the time the fling would take to cover delta: 540 px at 6000
            // px/s gives 4 × 90 = 360 ms, while at 2000 px/s 1080 ms is capped to 550.
            duration = Math.min(duration, 4 * Math.round(1000f * Math.abs(delta) / velocity));
        }
        scrollToPage(whichPage, delta, duration);
    }

    public void snapToPage(int whichPage) {
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        scrollToPage(whichPage, getChildOffset(whichPage) - unboundedScrollX, PAGE_SNAP_ANIMATION_DURATION);
    }

    /**
     * Scrolls by delta over the duration; the page becomes current when the scroll ends.
     */
    protected void scrollToPage(int whichPage, int delta, int duration) {
        // Set before a running scroll is aborted, so the new target replaces the old one.
        nextPage = whichPage;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Starts from unboundedScrollX so delta lands exactly on the page offset, even from an
        // overscroll.
        scroller.startScroll(unboundedScrollX, 0, delta, 0, duration);
        invalidate();
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Moves a page, e.g. for a key press while an item is dragged.
        if (direction == View.FOCUS_LEFT && currentPage > 0) {
            snapToPage(currentPage - 1);
            return true;
        } else if (direction == View.FOCUS_RIGHT && currentPage < getPageCount() - 1) {
            snapToPage(currentPage + 1);
            return true;
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event reaches the tracker, including those seen before the gesture is intercepted,
        // so the release velocity covers the whole move.
        acquireVelocityTrackerAndAddMovement(ev);
        if (getPageCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Once scrolling, MOVE events are taken without testing the slop again.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != INVALID_POINTER) {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downMotionX = lastMotionX = ev.getX();
                downMotionY = lastMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                allowLongPress = true;
                // A touch that stops a running page scroll keeps the pages scrolling under the finger.
                boolean finishedScrolling = scroller.isFinished()
                        || Math.abs(scroller.getFinalX() - scroller.getCurrX()) < touchSlop;
                if (finishedScrolling) {
                    touchState = TOUCH_STATE_REST;
                    scroller.abortAnimation();
                } else {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                allowLongPress = false;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // True steals the rest of the gesture from the pages' children.
        return touchState != TOUCH_STATE_REST;
    }

    /**
     * Starts scrolling once the finger has moved sideways past the slop; any move past the slop
     * cancels the long press on the current page.
     */
    private void determineScrollingStart(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        // lastMotionX changes only once scrolling starts, so until then xDiff is the distance from
        // the touch down.
        final int xDiff = (int) Math.abs(x - lastMotionX);
        final int yDiff = (int) Math.abs(y - lastMotionY);
        final boolean xMoved = xDiff > (usePagingTouchSlop ? pagingTouchSlop : touchSlop);
        if (xMoved) {
            touchState = TOUCH_STATE_SCROLLING;
            lastMotionX = x;
            // The drag starts aiming from the present scroll position.
            touchX = getScrollX();
            smoothingTime = System.nanoTime() / 1000000000F;
        }
        // A move past the slop on either axis cancels the long press on the current page, once per
        // gesture.
        if ((xMoved || yDiff > touchSlop) && allowLongPress) {
            allowLongPress = false;
            View currentPageView = getPageAt(currentPage);
            if (currentPageView != null) {
                currentPageView.cancelLongPress();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, the event gets the default view handling.
        if (getPageCount() <= 0) {
            return super.onTouchEvent(ev);
        }
        handleTouchEvent(ev);
        // Returning true keeps this view receiving the gesture's later events.
        return true;
    }

    protected void handleTouchEvent(MotionEvent ev) {
        acquireVelocityTrackerAndAddMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downMotionX = lastMotionX = ev.getX();
                downMotionY = lastMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1) {
                        break;
                    }
                    final float x = ev.getX(pointerIndex);
                    // Positive when the finger moves left, which scrolls towards later pages.
                    final float deltaX = lastMotionX - x;
                    // Moves under a pixel are skipped, and their distance counts towards the next
                    // event.
                    if (Math.abs(deltaX) >= 1.0f) {
                        touchX += deltaX;
                        smoothingTime = System.nanoTime() / 1000000000F;
                        if (!deferScrollUpdate) {
                            scrollBy((int) deltaX, 0);
                        } else {
                            invalidate();
                        }
                        // Only the whole pixels scrolled are taken off, so the fraction carries
                        // over: last 100.0 and x 97.4 scroll 2 and leave last at 98.0.
                        lastMotionX = deferScrollUpdate ? x : lastMotionX - (int) deltaX;
                    }
                } else {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // If the tracked finger isn't in this event, the first pointer is read.
                    final int pointerIndex = Math.max(0, ev.findPointerIndex(activePointerId));
                    final int deltaX = (int) (ev.getX(pointerIndex) - downMotionX);
                    // Velocity in pixels per second, capped at maximumVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    final int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    final boolean isSignificantMove = Math.abs(deltaX) > getMeasuredWidth() * SIGNIFICANT_MOVE_THRESHOLD;
                    final boolean isFling = Math.abs(velocityX) > flingThresholdVelocity;
                    // A fling turns the page its way; otherwise a long enough move does.
                    if (((isSignificantMove && deltaX > 0 && !isFling) || (isFling && velocityX > 0)) && currentPage > 0) {
                        snapToPageWithVelocity(currentPage - 1, velocityX);
                    } else if (((isSignificantMove && deltaX < 0 && !isFling) || (isFling && velocityX < 0))
                            && currentPage < getPageCount() - 1) {
                        snapToPageWithVelocity(currentPage + 1, velocityX);
                    } else {
                        // A short, slow drag, or a turn past the first or last page, settles on
                        // the nearest page.
                        snapToDestination();
                    }
                }
                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // A cancelled scroll settles on the nearest page, without reading the
                    // velocity.
                    snapToDestination();
                }
                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
    }

    /**
     * When the tracked finger lifts, follows the other one.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // Takes whichever of the first two pointers didn't lift.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // downMotionX restarts at the new finger, so the release measures the drag from the
            // handover.
            downMotionX = lastMotionX = ev.getX(newPointerIndex);
            lastMotionY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                // Drops the lifted finger's motion so it doesn't count in the release velocity.
                velocityTracker.clear();
            }
        }
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Set to null so the next gesture obtains a fresh tracker.
            velocityTracker = null;
        }
    }
}

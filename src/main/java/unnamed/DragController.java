package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import app.wd.launcher.DragActivity;
import app.wd.launcher.R;
import app.wd.launcher.drag.DragView;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.view.ButtonDropTarget;
import app.wd.launcher.view.DeleteDropTarget;

import java.util.ArrayList;

/**
 * Class for initiating a drag within a view or across multiple views.
 *
 */
public class DragController {
    /**
     * Interface to receive notifications when a drag starts or stops
     */
    public interface DragListener {

        /**
         * A drag has begun
         *
         * @param source     An object representing where the drag originated
         * @param info       The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link DragController#DRAG_MODE_MOVE}
         */
        void onDragStart(DropTarget source, Object info, int dragAction);

        /**
         * The drag has eneded
         */
        void onDragEnd();
    }

    private static final String TAG = "Launcher.DragController";

    /**
     * Indicates the drag is a move.
     */
    public static int DRAG_MODE_MOVE = 0;

    /**
     * Indicates the drag is a copy.
     */
    public static int DRAG_MODE_COPY = 1;

    // Activity that this view is part of.
    private DragActivity activity;

    // Rectangle cache
    private Rect targetRect = new Rect();

    /**
     * Shared scratch array, reused by startDrag, findDropTarget, updateDragPosition,
     * refreshDragTarget, dropAt and flingDrop. Its contents are valid only until the next of these
     * calls.
     */
    private final int[] tmpLocation = new int[2];

    // Drag state
    private boolean dragging;

    // These are the drop targets that are listening for drag events. We can't store state in the
    // drop targets themselves because the same target may be under multiple drags simultaneously.
    private ArrayList<unnamed.DragListener> dropTargets = new ArrayList<unnamed.DragListener>();

    private ArrayList<DragListener> listeners = new ArrayList<DragListener>();

    private IBinder windowToken;

    /**
     * X coordinate of the down event.
     */
    private int downX;

    /**
     * Y coordinate of the down event.
     */
    private int downY;

    private Handler handler;

    /**
     * Who can receive a fling gesture.
     */
    private unnamed.DragListener flingTarget;

    // Variables for scrolling handling; scroll state 0 = outside the scroll zone, 1 = inside it
    private int scrollZone;
    private int scrollState = 0;
    private ScrollRunnable scrollRunnable = new ScrollRunnable();

    private View scrollView;
    private DragScrollHandler scroller;

    private View unhandledMoveView;

    // X screen coordinate of drop location
    private int[] lastLocation = new int[2];
    /**
     * -1 means no touch has been recorded since the last clear.
     */
    private long lastTouchTime = -1;

    /**
     * Distance moved during the drag state.
     */
    private int dragDistance = 0;

    private InputMethodManager inputMethodManager;

    /**
     * The drop target currently under the drag point.
     */
    private unnamed.DragListener dropTarget;

    private VelocityTracker velocityTracker;

    private int[] clampedLocation = new int[2];
    private Rect visibleRect = new Rect();
    /**
     * Compared against the Y velocity in pixels per second; upward flings have negative Y
     * velocity.
     */
    protected int flingMinVelocity;

    /**
     * Constructor
     */
    public DragController(DragActivity activity) {
        Resources res = activity.getResources();

        this.activity = activity;
        handler = new Handler();
        scrollZone = res.getDimensionPixelSize(R.dimen.scroll_zone);
        velocityTracker = VelocityTracker.obtain();

        float density = res.getDisplayMetrics().density;
        // The config value is scaled by screen density; for example, 500 at density 2 gives 1000.
        flingMinVelocity = (int) (res.getInteger(R.integer.config_flingToDeleteMinVelocity) * density);
    }

    /**
     * Starts a drag.
     *
     * @param v                   The view that is being dragged
     * @param b                   The bitmap that represents the drag viewx
     * @param dragSource          An object representing where the drag originated
     * @param dragInfo            The data associated with the object that is being dragged
     * @param dragAction          The drag action: either {@link DragController#DRAG_MODE_MOVE}
     * @param dragVisualizeOffset Coordinates of the touchdown point from the top left of the drag
     *                            view.
     */
    public void startDrag(View v, Bitmap b, DropTarget dragSource, Object dragInfo, int dragAction,
                          Point dragVisualizeOffset, float initialDragViewScale) {
        int[] dragLayerPos = tmpLocation;
        activity.getDragLayer().getLocationInDragLayer(v, dragLayerPos);

        int dragLayerX = dragVisualizeOffset == null ? 0 : dragVisualizeOffset.x;
        int dragLayerY = dragVisualizeOffset == null ? 0 : dragVisualizeOffset.y;

        // The view's position in the drag layer plus its padding places the bitmap over the view's
        // content.
        dragLayerX += dragLayerPos[0] + v.getPaddingLeft();
        dragLayerY += dragLayerPos[1] + v.getPaddingTop();

        // center the bitmap initially
        dragLayerX += (int) (((b.getWidth() * initialDragViewScale - b.getWidth())) / 2f);
        dragLayerY += (int) (((b.getHeight() * initialDragViewScale - b.getHeight())) / 2f);

        startDrag(b, dragLayerX, dragLayerY, dragSource, dragInfo, dragAction, null, null,
                initialDragViewScale);

        // A move hides the source view; a copy leaves it visible.
        if (dragAction == DRAG_MODE_MOVE) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a drag.
     *
     * @param b                   The bitmap to drag
     * @param dragLayerX          The x position in the dragLayer of the left-top of the bitmap.
     * @param dragLayerY          The y position in the dragLayer of the left-top of the bitmap.
     * @param dragSource          An object representing where the drag originated
     * @param dragInfo            The data associated with the object that is being dragged
     * @param dragAction          The drag action: either {@link DragController#DRAG_MODE_MOVE}
     * @param dragVisualizeOffset The offset from the touch point to the left-top of the bitmap.
     * @param dragRegion          Area of the bitmap that represents the laucher item.
     */
    public void startDrag(Bitmap b, int dragLayerX, int dragLayerY,
                          DropTarget dragSource, Object dragInfo, int dragAction,
                          Point dragVisualizeOffset, Rect dragRegion, float initialDragViewScale) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);

        // Listeners run before dragging is set and before the new dragObject exists.
        for (DragListener listener : listeners) {
            listener.onDragStart(dragSource, dragInfo, dragAction);
        }

        // Touch point relative to the bitmap's top-left. For example, down at x 300 with the
        // bitmap at x 260 gives 40.
        final int registrationX = downX - dragLayerX;
        final int registrationY = downY - dragLayerY;

        final int left = (dragRegion == null) ? 0 : dragRegion.left;
        final int top = (dragRegion == null) ? 0 : dragRegion.top;

        dragging = true;

        dragObject = new unnamed.DragListener.DragInfo();
        dragObject.fromInside = false;
        // Also subtracts the drag region's origin, so the offset is measured from the region
        // rather than the whole bitmap.
        dragObject.offsetX = downX - (dragLayerX + left);
        dragObject.offsetY = downY - (dragLayerY + top);
        // This field holds the drag source. onDrop is called on it at the end of every drop,
        // cancel and fling.
        dragObject.dragSource = dragSource;
        dragObject.dragObject = dragInfo;

        final DragView dragView = dragObject.dragView = new DragView(activity, b, registrationX, registrationY,
                0, 0, b.getWidth(), b.getHeight(),
                initialDragViewScale);
        if (dragVisualizeOffset != null) {
            dragView.setDragVisualizeOffset(new Point(dragVisualizeOffset));
        }
        if (dragRegion != null) {
            dragView.setDragRegion(new Rect(dragRegion));
        }

        activity.getDragLayer().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // downX/downY come from the last ACTION_DOWN seen, so that down must have been delivered
        // before the drag starts.
        dragView.show(downX, downY);
        updateDragPosition(downX, downY);
    }

    private unnamed.DragListener.DragInfo dragObject;

    /**
     * Set by deferDragEnd: the release leaves the drag running until endDrag is called.
     */
    private boolean dragEndDeferred;

    /**
     * Detect in-drage: confirm whether we are dragging or not.
     */
    public boolean isDragging(KeyEvent keyEvent) {
        return dragging;
    }

    /* 确认当前是否处于拖拽状态. */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Stop dragging without dropping.
     */
    public void cancelDrag() {
        // Leaves the current target, disables the drop and reports to the source with a null
        // target and no success. endDrag then removes the drag view because dropEnabled is false.
        if (dragging) {
            if (dropTarget != null) {
                dropTarget.onDragExit(dragObject);
            }
            dragObject.dropEnabled = false;
            dragObject.animating = true;
            dragObject.fromInside = true;
            dragObject.dragSource.onDrop(null, dragObject, false, false);
        }
        endDrag();
    }

    /**
     * Cancels the drag if the dragged app is among the given items.
     */
    public void cancelDragIfItemRemoved(ArrayList<AppInfo> queue, Context context) {
        if (dragObject != null) {
            Object o = dragObject.dragObject;
            if (o instanceof AppInfo) {
                AppInfo appName = (AppInfo) o;

                for (AppInfo e : queue) {
                    // Items are matched by component name against the dragged app's intent.
                    if (appName.intent != null && appName.intent.getComponent().equals(e.componentName)) {
                        cancelDrag();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The drop target animates the drop and calls endDrag itself when done, instead of the
     * release ending the drag.
     */
    public void deferDragEnd() {
        dragEndDeferred = true;
    }

    /**
     * If the drop was enabled, the drag view is kept and onDragEnd is deferred to finishDrag or
     * onFlingAnimationEnd, unless deferDragEnd was called. The velocity tracker is released on
     * every call, even when no drag is active.
     */
    public void endDrag() {
        boolean endDrag = true;
        if (dragging) {
            dragging = false;
            stopScroll();

            if (dragObject.dragView != null) {
                endDrag = !dragObject.dropEnabled || dragEndDeferred;
                if (!dragObject.dropEnabled) {
                    dragObject.dragView.remove();
                }
                dragObject.dragView = null;
            }
            if (endDrag) {
                for (DragListener listener : listeners) {
                    listener.onDragEnd();
                }
            }
        }
        dragEndDeferred = false;
        releaseVelocityTracker();
    }

    /**
     * Counterpart to endDrag for enabled drops: removes the view and fires onDragEnd only when the
     * drop was enabled.
     */
    public void finishDrag(DragView dragView) {
        dragView.remove();
        if (dragObject.dropEnabled) {
            for (DragListener listener : listeners) {
                listener.onDragEnd();
            }
        }
    }

    /**
     * Called when the animation of a fling to a drop target ends: ends a deferred drag, or fires
     * the onDragEnd that endDrag kept back, and tells the source.
     */
    public void onFlingAnimationEnd(unnamed.DragListener.DragInfo dragInfo) {
        if (dragEndDeferred) {
            endDrag();
        } else if (dragInfo.dropEnabled) {
            for (DragListener listener : listeners) {
                listener.onDragEnd();
            }
        }
        finishDragSource(dragInfo);
    }

    /**
     * Stops the scrolling of the page under the drag before a drop animation starts.
     */
    public void finishAnimations() {
        stopScroll();
    }

    public void finishDragSource(unnamed.DragListener.DragInfo dragInfo) {
        dragInfo.dragSource.onDragFinished();
    }

    private int[] clampToVisible(float x, float y) {
        activity.getDragLayer().getLocalVisibleRect(visibleRect);

        // right and bottom are exclusive, hence -1. With a visible rect from 0 to 1080, x 1200
        // becomes 1079.
        clampedLocation[0] = (int) Math.max(visibleRect.left, Math.min(x, visibleRect.right - 1));
        clampedLocation[1] = (int) Math.max(visibleRect.top, Math.min(y, visibleRect.bottom - 1));

        return clampedLocation;
    }

    public long getLastTouchTime() {
        // While dragging, reports the current time, so callers see the touch as still in progress.
        return dragging ? System.currentTimeMillis() : lastTouchTime;
    }

    public void clearLastTouchTime() {
        lastTouchTime = -1;
    }

    /**
     * Detects and records a touch action.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Every event feeds the velocity tracker, even when no drag is active.
        trackVelocity(event);
        int action = event.getAction();

        int[] clamped = clampToVisible(event.getX(), event.getY());
        int clampedX = clamped[0];
        int clampedY = clamped[1];

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = clampedX;
                downY = clampedY;
                // A new gesture starts with no current target.
                dropTarget = null;
                break;

            case MotionEvent.ACTION_UP:
                lastTouchTime = System.currentTimeMillis();
                if (dragging) {
                    PointF vec = getFlingVelocity(dragObject.dragSource);
                    // Only deletable items can be flung; other items fall back to a normal drop.
                    if (!DeleteDropTarget.isDeletableItem(dragObject.dragObject)) {
                        vec = null;
                    }
                    if (vec != null) {
                        flingDrop(clampedX, clampedY, vec);
                    } else {
                        dropAt(clampedX, clampedY);
                    }
                }
                // Runs even when not dragging, which releases the velocity tracker.
                if (!dragEndDeferred) {
                    endDrag();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;

            default:
                break;
        }

        // After ACTION_UP or ACTION_CANCEL this is always false.
        return dragging;
    }

    public void setUnhandledMoveView(View v) {
        unhandledMoveView = v;
    }

    /**
     * 处理unhandled(换屏)长按拖拽事件.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return unhandledMoveView != null && unhandledMoveView.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Stop the scrolling if it started before.
     */
    private void stopScroll() {
        // Pending scrolls are removed even if the zone was never entered.
        handler.removeCallbacks(scrollRunnable);
        if (scrollState == 1) {
            scrollState = 0;
            scrollRunnable.setDirection(1);
            scroller.isDragging();
            activity.getDragLayer().onExitScrollArea();
        }
    }

    private void updateDragPosition(int x, int y) {
        // Update the coordinates of the view.
        dragObject.dragView.move(x, y);

        // Drop to a target
        // map rawX/rawY to dragLayerX/dragLayerY
        final int[] coordinates = this.tmpLocation;
        unnamed.DragListener dropTarget = findDropTarget(x, y, coordinates);
        Logger.logInfo(TAG, "dropTarget:" + dropTarget);
        dragObject.originX = coordinates[0];
        dragObject.originY = coordinates[1];
        setDropTarget(dropTarget);

        // Update movement statistics
        dragDistance += Math.sqrt(Math.pow(lastLocation[0] - x, 2) +
                Math.pow(lastLocation[1] - y, 2));
        lastLocation[0] = x;
        lastLocation[1] = y;

        checkAutoScroll(x, y);
    }

    public void refreshDragTarget() {
        final int[] coordinates = this.tmpLocation;
        unnamed.DragListener dropTarget = findDropTarget(lastLocation[0], lastLocation[1], coordinates);
        dragObject.originX = coordinates[0];
        dragObject.originY = coordinates[1];
        setDropTarget(dropTarget);
    }

    /**
     * Callbacks are sent as follows: onDragExit to a target being left, onDragEnter to a newly
     * entered target, and onDragOver on every update while over a target.
     */
    private void setDropTarget(unnamed.DragListener dropTarget) {
        if (dropTarget != null) {
            if (this.dropTarget != dropTarget) {
                if (this.dropTarget != null) {
                    this.dropTarget.onDragExit(dragObject);
                }
                dropTarget.onDragEnter(dragObject);
            }
            dropTarget.onDragOver(dragObject);
        } else {
            if (this.dropTarget != null) {
                this.dropTarget.onDragExit(dragObject);
            }
        }
        this.dropTarget = dropTarget;
    }

    /**
     * Check if we should scroll the scroller, and start it if necessary
     */
    private void checkAutoScroll(int x, int y) {
        final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        // Waits 900 ms if the drag has moved less than the touch slop since the last scroll,
        // otherwise 500 ms.
        final int delay = dragDistance < slop ? 900 : 500;

        final DragLayer dragLayer = activity.getDragLayer();
        final boolean rtl = dragLayer.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Scroll directions: 0 = left, 1 = right, swapped for right-to-left layouts
        final int LEFT = rtl ? 1 : 0;
        final int RIGHT = rtl ? 0 : 1;

        // Zones are x < scrollZone and x > width - scrollZone; with width 1080 and zone 40, the
        // right zone is x > 1040. scrollState becomes 1 even if the scroller declines, so there is
        // no retry until the drag leaves the zone.
        if (x < scrollZone) {
            if (scrollState == 0) {
                scrollState = 1;
                if (scroller.onDragMove(x, y, LEFT)) {
                    dragLayer.onEnterScrollArea(LEFT);
                    scrollRunnable.setDirection(LEFT);
                    handler.postDelayed(scrollRunnable, delay);
                }
            }
        } else if (x > scrollView.getWidth() - scrollZone) {
            if (scrollState == 0) {
                scrollState = 1;
                if (scroller.onDragMove(x, y, RIGHT)) {
                    dragLayer.onEnterScrollArea(RIGHT);
                    scrollRunnable.setDirection(RIGHT);
                    handler.postDelayed(scrollRunnable, delay);
                }
            }
        } else {
            stopScroll();
        }
    }

    /**
     * Returns false when no drag is active, so the caller can handle the event itself.
     */
    public boolean handleDragTouch(MotionEvent event) {
        boolean set = true;
        if (dragging) {
            trackVelocity(event);
            int action = event.getAction();
            // clampedXY is the potential new coordinates of (x,y)
            int[] clamped = clampToVisible(event.getX(), event.getY());
            int clampedX = clamped[0];
            int clampedY = clamped[1];

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = clampedX;
                    downY = clampedY;
                    // A down in a zone schedules a scroll after 500 ms without asking the scroller
                    // first.
                    if (clampedX < scrollZone ||
                            clampedX > scrollView.getWidth() - scrollZone) {
                        scrollState = 1;
                        handler.postDelayed(scrollRunnable, 500);
                    } else {
                        scrollState = 0;
                    }
                    updateDragPosition(clampedX, clampedY);
                    break;

                /* 拖拽结束. */
                case MotionEvent.ACTION_UP:
                    // Updates the position first so the target matches the release point.
                    updateDragPosition(clampedX, clampedY);

                    handler.removeCallbacks(scrollRunnable);
                    if (dragging) {
                        PointF vec = getFlingVelocity(dragObject.dragSource);
                        if (!DeleteDropTarget.isDeletableItem(dragObject.dragObject)) {
                            vec = null;
                        }
                        if (vec != null) {
                            flingDrop(clampedX, clampedY, vec);
                        } else {
                            dropAt(clampedX, clampedY);
                        }
                    }
                    if (!dragEndDeferred) {
                        endDrag();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(scrollRunnable);
                    cancelDrag();
                    break;

                case MotionEvent.ACTION_MOVE:
                    updateDragPosition(clampedX, clampedY);
                    break;

                default:
                    break;
            }
        } else {
            set = false;
        }
        return set;
    }

    /**
     * Returns the velocity of an upward fling to delete, or null if there is none.
     */
    private PointF getFlingVelocity(DropTarget target) {
        PointF vec = null;
        // Requires a fling target and a source that accepts drops.
        if (flingTarget != null && target.acceptsDrop()) {
            final ViewConfiguration config = ViewConfiguration.get(activity);

            // Velocity in pixels per second, capped at the system maximum fling velocity.
            velocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());
            if (velocityTracker.getYVelocity() < flingMinVelocity) {
                vec = new PointF(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

                PointF upVec = new PointF(0, -1f);
                float dot = vec.x * upVec.x + vec.y * upVec.y;
                float mag = vec.length();
                float upMag = upVec.length();
                // Angle between the velocity and straight up. (0, -2000) gives 0 and passes;
                // (2000, -2000) gives 45 degrees and is rejected. A zero velocity gives NaN, which
                // fails the test below and yields null.
                float angle = (float) Math.acos(dot / (upMag * mag));

                // Only flings within 35 degrees of straight up count
                if (!(angle <= Math.toRadians(35))) {
                    vec = null;
                }
            }
        }
        return vec;
    }

    private void flingDrop(float x, float y, PointF velocity) {
        final int coordinateArray[] = this.tmpLocation;
        // Uses the coordinates left in tmpLocation by the last position update.
        dragObject.originX = coordinateArray[0];
        dragObject.originY = coordinateArray[1];
        if (this.dropTarget != null && flingTarget != this.dropTarget) {
            this.dropTarget.onDragExit(dragObject);
        }

        flingTarget.onDragEnter(dragObject);

        dragObject.fromInside = true;
        flingTarget.onDragExit(dragObject);

        boolean canDrop = flingTarget.acceptDrop(dragObject);
        if (canDrop) {
            flingTarget.onDragMove(dragObject, dragObject.originX, dragObject.originY, velocity);
        }

        // The source is told this was a fling, and whether the fling target accepted it.
        dragObject.dragSource.onDrop((View) flingTarget, dragObject, true, canDrop);
    }

    /**
     * Drop the drag item at the location.
     */
    private void dropAt(float x, float y) {
        unnamed.DragListener dropTarget;
        final int coordinateArray[] = this.tmpLocation;
        dropTarget = findDropTarget((int) x, (int) y, coordinateArray);
        dragObject.originX = coordinateArray[0];
        dragObject.originY = coordinateArray[1];

        boolean canDrop = true;
        // With no target under the point the drop fails, but the source still gets onDrop.
        if (dropTarget != null) {
            dragObject.fromInside = true;
            dropTarget.onDragExit(dragObject);
            canDrop = dropTarget.acceptDrop(dragObject);
            if (canDrop) {
                dropTarget.onDragStart(dragObject);
            }
        } else {
            canDrop = false;
        }

        dragObject.dragSource.onDrop((View) dropTarget, dragObject, false, canDrop);
    }

    private unnamed.DragListener findDropTarget(int x, int y, int[] coordinateArray) {
        unnamed.DragListener dropTarget = null;
        final Rect r = targetRect;
        final ArrayList<unnamed.DragListener> dropTargets = this.dropTargets;
        // Searched from the most recently added target backwards, so later targets win where they
        // overlap. Inactive targets are skipped.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            dropTarget = dropTargets.get(i);
            if (!dropTarget.isDragActive()) {
                Logger.logInfo(TAG, "target:" + dropTarget + " not enabled");
                continue;
            }

            dropTarget.setDragBounds(r);
            Logger.logInfo(TAG, "x:" + x + ", y:" + y + ", r:" + r + ", target:" + dropTarget);

            dragObject.originX = x;
            dragObject.originY = y;
            if (r.contains(x, y)) {
                coordinateArray[0] = x;
                coordinateArray[1] = y;
                // Button targets map the point into overlay coordinates; other targets map it into
                // their own coordinates through the drag layer.
                if (dropTarget instanceof ButtonDropTarget) {
                    IconRenderer.mapPointToAncestorMatrix((View) dropTarget, activity.getOverlayView(), coordinateArray);
                } else {
                    activity.getDragLayer().mapCoordInSelfToDescendant((View) dropTarget, coordinateArray);
                }
                return dropTarget;
            }
        }
        return null;
    }

    public void setScroller(DragScrollHandler scroller) {
        this.scroller = scroller;
    }

    public void setWindowToken(IBinder token) {
        windowToken = token;
    }

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    public void addDropTarget(unnamed.DragListener target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(unnamed.DragListener target) {
        dropTargets.remove(target);
    }

    /**
     * Sets the view that should handle fling-to-delete.
     */
    public void setFlingTarget(unnamed.DragListener dropTarget) {
        flingTarget = dropTarget;
    }

    private void trackVelocity(MotionEvent event) {
        // Obtained again lazily after endDrag has released it.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setScrollView(View v) {
        scrollView = v;
    }

    /**
     * Scrolls the scroller in the set direction once the drag has stayed in a scroll zone.
     */
    class ScrollRunnable implements Runnable {
        private int direction;

        ScrollRunnable() {
        }

        @Override
        public void run() {
            if (scroller != null) {
                if (direction == 0) {
                    scroller.onDragStart();
                } else {
                    scroller.onDragEnd();
                }
                scrollState = 0;

                dragDistance = 0;
                scroller.isDragging();
                activity.getDragLayer().onExitScrollArea();

                if (isDragging()) {
                    checkAutoScroll(lastLocation[0], lastLocation[1]);
                }
            }
        }

        void setDirection(int direction) {
            this.direction = direction;
        }
    }
}

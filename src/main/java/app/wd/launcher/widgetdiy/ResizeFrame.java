/*
 * A FrameLayout drawn as a resize box: four edge handles and a delete button sit inside it.
 * Dragging within touchMargin of an edge moves that edge by rewriting the frame's own
 * FrameLayout.LayoutParams margins, width and height. Each move sends the listener a draft set of
 * bounds, and touch up or cancel sends the final ones; both reports use inner bounds with the
 * padding rect removed. applyBounds takes bounds in that same inner form and converts them back.
 * setCellDimension sets the smallest inner size a drag can reach, which stays zero until it is
 * called.
 */
package app.wd.launcher.widgetdiy;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.wd.launcher.R;

import java.util.Arrays;

public class ResizeFrame extends FrameLayout implements View.OnClickListener {

    /**
     * Distance from an edge, in pixels, within which a touch grabs that edge's handle: the system
     * touch slop plus twice the default padding.
     */
    private final int touchMargin;
    /**
     * Indices into handleViews and handleActive; they differ from the order in which the children
     * are added.
     */
    private final int handleLeft = 0;
    private final int handleTop = 1;
    private final int handleRight = 2;
    private final int handleBottom = 3;

    private ImageView[] handleViews;
    /**
     * Which edges the current drag moves; set on touch down and cleared on up or cancel. One
     * horizontal and one vertical edge can be active at once, giving a corner drag.
     */
    private boolean[] handleActive;

    /**
     * Raw screen coordinates are used here because the view itself moves while its left or top
     * edge is dragged, which would shift view-local coordinates under the finger.
     */
    private PointF touchDown;
    private PointF touchCurrent;
    /**
     * Margins and size captured at touch down; every move is computed from these plus the total
     * finger offset, not step by step.
     */
    private PointF startPosition;
    private PointF startSize;

    /**
     * Value returned from onTouchEvent; it keeps whatever the last touch down set.
     */
    private boolean isTouchingHandle;

    private OnResizeListener resizeListener;
    private float cellWidth;
    private float cellHeight;

    // Padding around the whole frame; the reported bounds and the layout params are offset by it.
    private Rect padding = new Rect();

    public interface OnResizeListener {
        /**
         * Bounds exclude the frame padding. isDraft is true for reports during a drag and false
         * for the report on touch up or cancel.
         */
        public void onFrameResized(ResizeFrame frame, int left, int top, int width, int height, boolean isDraft);

        public void onDeleteRequested(ResizeFrame frame);
    }

    public ResizeFrame(Context context) {
        this(context, null);
    }

    public ResizeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.widget_resize_frame_holo);
        int defPadding = getResources().getDimensionPixelSize(R.dimen.widgetdiy_padding);
        padding.set(defPadding, defPadding, defPadding, defPadding);

        // Example: a slop of 16 px and padding of 8 px give a 32 px grab zone along each edge.
        touchMargin = ViewConfiguration.get(context).getScaledTouchSlop() + (2 * defPadding);
        // The padding rect is kept only for the bounds math; the view's real padding is zeroed so
        // the handles sit at the very edges.
        setPadding(0, 0, 0, 0);

        // Children (in order):
        // |- Handle LEFT
        // |- Handle RIGHT
        // |- Handle TOP
        // |- Handle BOTTOM
        // |- Delete button
        handleViews = new ImageView[4];
        handleActive = new boolean[4];

        // Left handle
        handleViews[handleLeft] = new ImageView(context);
        handleViews[handleLeft].setImageResource(R.drawable.widget_resize_handle_left);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(handleViews[handleLeft], leftParams);

        // Right handle
        handleViews[handleRight] = new ImageView(context);
        handleViews[handleRight].setImageResource(R.drawable.widget_resize_handle_right);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(handleViews[handleRight], rightParams);

        // Top handle
        handleViews[handleTop] = new ImageView(context);
        handleViews[handleTop].setImageResource(R.drawable.widget_resize_handle_top);
        LayoutParams topParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(handleViews[handleTop], topParams);

        // Bottom handle
        handleViews[handleBottom] = new ImageView(context);
        handleViews[handleBottom].setImageResource(R.drawable.widget_resize_handle_bottom);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(handleViews[handleBottom], bottomParams);

        ImageView deleteBtn = new ImageView(context);
        deleteBtn.setPadding(defPadding, defPadding, defPadding, defPadding);
        deleteBtn.setOnClickListener(this);
        deleteBtn.setImageResource(R.drawable.delete);
        addView(deleteBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));

        touchDown = new PointF();
        touchCurrent = new PointF();
        startPosition = new PointF();
        startSize = new PointF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float screenX = event.getRawX();
        float screenY = event.getRawY();

        LayoutParams params = (LayoutParams) getLayoutParams();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float localX = event.getX();
                float localY = event.getY();
                // Near-edge tests on local coordinates. A frame narrower than two margins can flag
                // both left and right, but the move code then uses only left; top likewise wins
                // over bottom.
                handleActive[handleLeft] = (localX < touchMargin);
                handleActive[handleRight] = (localX > getWidth() - touchMargin);
                handleActive[handleTop] = (localY < touchMargin);
                handleActive[handleBottom] = (localY > getHeight() - touchMargin);

                isTouchingHandle = handleActive[handleLeft] || handleActive[handleRight] ||
                        handleActive[handleTop] || handleActive[handleBottom];

                if (isTouchingHandle) {
                    // Stops ancestors, such as a scrolling container, from taking over the gesture
                    // mid-drag.
                    requestDisallowInterceptTouchEvent(true);

                    touchDown.set(screenX, screenY);
                    for (int i = 0; i < handleViews.length; ++i) {
                        // Only the grabbed handles stay visible while dragging.
                        handleViews[i].setAlpha(handleActive[i] ? 1.0f : 0.0f);
                    }
                    startPosition.set(params.leftMargin, params.topMargin);
                    startSize.set(getWidth(), getHeight());
                }
                // Falls through: the move handling also runs on touch down

            case MotionEvent.ACTION_MOVE:
                touchCurrent.set(screenX, screenY);
                float diffX = touchCurrent.x - touchDown.x;
                float diffY = touchCurrent.y - touchDown.y;

                // Perform left/right resizing
                if (handleActive[handleLeft]) {
                    // The lower bound keeps leftMargin at zero or more, and the upper bound keeps
                    // the inner width at least cellWidth. Example: start margin 40, width 300,
                    // padding 10 per side and cellWidth 100 give diffX in [-40, 180]. leftMargin
                    // then runs 0..220 while width runs 340..120, so the right edge stays put.
                    diffX = clamp(diffX, -startPosition.x, startSize.x - padding.left - padding.right - cellWidth);
                    params.leftMargin = (int) (startPosition.x + diffX);
                    params.width = (int) (startSize.x - diffX);
                } else if (handleActive[handleRight]) {
                    // Inner width never drops below cellWidth. Growth to the right is unbounded.
                    diffX = clamp(diffX, -(startSize.x - padding.left - padding.right - cellWidth), Float.POSITIVE_INFINITY);
                    params.width = (int) (startSize.x + diffX);
                }

                // Perform top/bottom resizing
                if (handleActive[handleTop]) {
                    // Same rule as the left edge: topMargin stays at zero or more and the inner
                    // height at least cellHeight, with the bottom edge held fixed.
                    diffY = clamp(diffY, -startPosition.y, startSize.y - padding.top - padding.bottom - cellHeight);
                    params.topMargin = (int) (startPosition.y + diffY);
                    params.height = (int) (startSize.y - diffY);
                } else if (handleActive[handleBottom]) {
                    diffY = clamp(diffY, -(startSize.y - padding.top - padding.bottom - cellHeight), Float.POSITIVE_INFINITY);
                    params.height = (int) (startSize.y + diffY);
                }

                // Notify the resize listener
                if (resizeListener != null) {
                    // Also reached straight from touch down through the fall-through. When no
                    // handle was hit nothing above changed, yet the listener still receives the
                    // current bounds as a draft.
                    resizeListener.onFrameResized(this, params.leftMargin + padding.left,
                            params.topMargin + padding.top, params.width - (padding.left + padding.right),
                            params.height - (padding.top + padding.bottom), true);
                }

                // params is the object returned by getLayoutParams, so a relayout is enough for
                // the new margins and size to show.
                requestLayout();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag: no edge is active and every handle becomes visible again.
                Arrays.fill(handleActive, false);
                for (int i = 0; i < handleViews.length; ++i) {
                    handleViews[i].setAlpha(1.0f);
                }

                // Lets ancestors intercept touches again.
                requestDisallowInterceptTouchEvent(false);

                // Notify the resize listener
                if (resizeListener != null) {
                    resizeListener.onFrameResized(this, params.leftMargin + padding.left,
                            params.topMargin + padding.top, params.width - (padding.left + padding.right),
                            params.height - (padding.top + padding.bottom), false);
                }
                break;
        }

        // Returning false on touch down tells Android not to deliver the rest of that gesture
        // here, so touches away from the edges go to the parent instead.
        return isTouchingHandle;
    }

    /**
     * Inverse of the listener's conversion: the given inner bounds are widened by the padding
     * rect. Example: left 50 and width 200 with padding 10 per side give leftMargin 40 and width
     * 220.
     */
    public void applyBounds(final int left, final int top, final int width, final int height, boolean animate) {
        final LayoutParams params = (LayoutParams) getLayoutParams();

        if (!animate) {
            params.leftMargin = left - padding.left;
            params.topMargin = top - padding.top;
            params.width = padding.left + width + padding.right;
            params.height = padding.top + height + padding.bottom;
            requestLayout();
        } else {
            ObjectAnimator anim = new ObjectAnimator();
            anim.setTarget(params);
            // Each property animates from the params' current value to its target.
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofInt("leftMargin", params.leftMargin, left - padding.left);
            PropertyValuesHolder pvh2 = PropertyValuesHolder.ofInt("topMargin", params.topMargin, top - padding.top);
            PropertyValuesHolder pvh3 = PropertyValuesHolder.ofInt("width", params.width, padding.left + width + padding.right);
            PropertyValuesHolder pvh4 = PropertyValuesHolder.ofInt("height", params.height, padding.top + height + padding.bottom);
            anim.setValues(pvh1, pvh2, pvh3, pvh4);
            // On every frame, each animated value is copied back into the params and the view is
            // laid out again.
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.leftMargin = (Integer) animation.getAnimatedValue("leftMargin");
                    params.topMargin = (Integer) animation.getAnimatedValue("topMargin");
                    params.width = (Integer) animation.getAnimatedValue("width");
                    params.height = (Integer) animation.getAnimatedValue("height");
                    requestLayout();
                }
            });
            anim.setDuration(100);
            anim.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete button registers this listener, so any click here is a delete request;
        // with no listener set it is ignored.
        if (resizeListener != null)
            resizeListener.onDeleteRequested(this);
    }

    /**
     * Minimum inner width and height for a drag, used by the clamps in the move handling.
     */
    public void setCellDimension(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public void setOnResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    private float clamp(float v, float l, float u) {
        // If l exceeds u, u wins. That happens when the frame already starts smaller than one
        // cell, making the upper bound negative.
        return Math.min(Math.max(v, l), u);
    }
}

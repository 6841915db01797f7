package app.wd.launcher.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.drag.DragView;

import java.util.ArrayList;

import unnamed.DragController;

/**
 * The Launcher's root view: it holds the workspace, the dock and the bars, and above them the
 * views of a drag. Touches go to the DragController first, which takes them over while a drag
 * runs.
 */
public class DragLayer extends FrameLayout {
    /** Told once when the touch that registered it goes up or is cancelled. */
    public interface TouchCompleteListener {
        void onTouchComplete();
    }

    /** animateView's end style: the view is removed when the animation ends. */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    /** animateView's end style: the view stays where the animation put it. */
    public static final int ANIMATION_END_REMAIN_VISIBLE = 1;

    protected Launcher launcher;
    protected DragController dragController;
    private TouchCompleteListener touchCompleteListener;
    private ValueAnimator dropAnimator;
    private View dropView;
    private final float[] tmpPoint = new float[2];
    private final Matrix tmpMatrix = new Matrix();
    private final Paint scrollAreaPaint = new Paint();
    /** The side (0 left, 1 right) whose scroll zone the drag is in, or -1. */
    private int scrollAreaDirection = -1;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollAreaPaint.setColor(0x40FFFFFF);
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        touchCompleteListener = listener;
    }

    private void notifyTouchComplete(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && touchCompleteListener != null) {
            TouchCompleteListener listener = touchCompleteListener;
            touchCompleteListener = null;
            listener.onTouchComplete();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        notifyTouchComplete(ev);
        // A touch outside the open folder closes it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && launcher != null && launcher.getOpenFolder() != null) {
            Rect r = new Rect();
            getDescendantRectRelativeToSelf(launcher.getOpenFolder(), r);
            if (!r.contains((int) ev.getX(), (int) ev.getY())) {
                launcher.closeFolder();
                return true;
            }
        }
        return dragController != null && dragController.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        notifyTouchComplete(ev);
        return dragController != null && dragController.handleDragTouch(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController != null && dragController.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Maps the points (x, y pairs in the descendant's coordinates) to this view's coordinates,
     * through the position, scroll and transformation of every view between. Returns the scale
     * of the descendant relative to this view.
     */
    private float mapToSelf(View descendant, float[] points) {
        float scale = 1f;
        View v = descendant;
        while (v != this && v != null) {
            v.getMatrix().mapPoints(points);
            scale *= v.getScaleX();
            View parent = (View) v.getParent();
            for (int i = 0; i < points.length; i += 2) {
                points[i] += v.getLeft() - (parent != null ? parent.getScrollX() : 0);
                points[i + 1] += v.getTop() - (parent != null ? parent.getScrollY() : 0);
            }
            v = parent;
        }
        return scale;
    }

    /**
     * Writes the position of the view's top-left corner in this layer to loc and returns the
     * view's scale relative to this layer.
     */
    public float getLocationInDragLayer(View child, int[] loc) {
        tmpPoint[0] = 0;
        tmpPoint[1] = 0;
        float scale = mapToSelf(child, tmpPoint);
        loc[0] = Math.round(tmpPoint[0]);
        loc[1] = Math.round(tmpPoint[1]);
        return scale;
    }

    /**
     * The descendant's bounds in this layer's coordinates, scaled as drawn; returns the scale.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        float[] points = {0, 0, descendant.getWidth(), descendant.getHeight()};
        float scale = mapToSelf(descendant, points);
        r.set(Math.round(Math.min(points[0], points[2])), Math.round(Math.min(points[1], points[3])),
                Math.round(Math.max(points[0], points[2])), Math.round(Math.max(points[1], points[3])));
        return scale;
    }

    /**
     * Where the view shows in this layer (its scaled top-left), with its unscaled size.
     */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        int[] loc = new int[2];
        getLocationInDragLayer(v, loc);
        r.set(loc[0], loc[1], loc[0] + v.getMeasuredWidth(), loc[1] + v.getMeasuredHeight());
    }

    public void getViewRect(View v, Rect r) {
        getViewRectRelativeToSelf(v, r);
    }

    /**
     * Maps a point of this layer into the descendant's coordinates (the inverse of
     * getLocationInDragLayer).
     */
    public void mapCoordInSelfToDescendant(View descendant, int[] coord) {
        ArrayList<View> chain = new ArrayList<View>();
        for (View v = descendant; v != this && v != null; v = (View) v.getParent()) {
            chain.add(0, v);
        }
        tmpPoint[0] = coord[0];
        tmpPoint[1] = coord[1];
        View parent = this;
        for (View v : chain) {
            tmpPoint[0] += parent.getScrollX() - v.getLeft();
            tmpPoint[1] += parent.getScrollY() - v.getTop();
            v.getMatrix().invert(tmpMatrix);
            tmpMatrix.mapPoints(tmpPoint);
            parent = v;
        }
        coord[0] = Math.round(tmpPoint[0]);
        coord[1] = Math.round(tmpPoint[1]);
    }

    /**
     * The drag view that a drop animation moves now, or null.
     */
    public View getAnimatedView() {
        return dropView;
    }

    /**
     * Runs the updater over the duration on the drag view, then onComplete; with
     * ANIMATION_END_DISAPPEAR the view is removed at the end. anchor is unused.
     */
    public void animateView(final DragView view, ValueAnimator.AnimatorUpdateListener updater, int duration,
                            TimeInterpolator interpolator, final Runnable onComplete,
                            final int animationEndStyle, View anchor) {
        if (dropAnimator != null) {
            dropAnimator.cancel();
        }
        dropView = view;
        dropAnimator = ValueAnimator.ofFloat(0f, 1f);
        dropAnimator.setDuration(duration);
        dropAnimator.setInterpolator(interpolator);
        dropAnimator.addUpdateListener(updater);
        dropAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dropAnimator = null;
                if (onComplete != null) {
                    onComplete.run();
                }
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    view.remove();
                    if (dropView == view) {
                        dropView = null;
                    }
                }
            }
        });
        dropAnimator.start();
    }

    /**
     * Moves the drag view from the rect where it shows (from) to the rect whose top-left is its
     * final unscaled position (to), scaling it from the initial to the final scale and fading it
     * to finalAlpha.
     */
    public void animateView(final DragView view, Rect from, final Rect to, final float finalAlpha,
                            final float initScaleX, final float initScaleY, final float finalScaleX,
                            final float finalScaleY, int duration, final TimeInterpolator motionInterpolator,
                            final TimeInterpolator alphaInterpolator, Runnable onComplete,
                            int animationEndStyle, View anchor) {
        // from is where the view shows; its translation lies half the scaled growth further in.
        final float fromX = from.left + (view.getScaleX() - 1f) * view.getMeasuredWidth() / 2;
        final float fromY = from.top + (view.getScaleY() - 1f) * view.getMeasuredHeight() / 2;
        final float initAlpha = view.getAlpha();
        ValueAnimator.AnimatorUpdateListener updater = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float motion = motionInterpolator != null ? motionInterpolator.getInterpolation(t) : t;
                float alphaT = alphaInterpolator != null ? alphaInterpolator.getInterpolation(t) : t;
                view.setTranslationX(fromX + (to.left - fromX) * motion);
                view.setTranslationY(fromY + (to.top - fromY) * motion);
                view.setScaleX(initScaleX + (finalScaleX - initScaleX) * motion);
                view.setScaleY(initScaleY + (finalScaleY - initScaleY) * motion);
                view.setAlpha(initAlpha + (finalAlpha - initAlpha) * alphaT);
            }
        };
        animateView(view, updater, duration, null, onComplete, animationEndStyle, anchor);
    }

    public void animateViewIntoRect(DragView view, Rect from, Rect to, float finalAlpha, float initScaleX,
                                    float initScaleY, float finalScaleX, float finalScaleY, int duration,
                                    TimeInterpolator motionInterpolator, TimeInterpolator alphaInterpolator,
                                    Runnable onComplete, int animationEndStyle, View anchor) {
        animateView(view, from, to, finalAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY, duration,
                motionInterpolator, alphaInterpolator, onComplete, animationEndStyle, anchor);
    }

    /**
     * Flies the drag view onto the child (a cell of a page or of the dock), which shows again
     * when the drag view has landed; onComplete then runs.
     */
    public void animateViewIntoPosition(DragView view, final View child, Runnable onComplete) {
        Rect from = new Rect();
        getViewRectRelativeToSelf(view, from);
        Rect to = new Rect();
        float scale = getDescendantRectRelativeToSelf(child, to);
        // The drag view is centred on the child.
        to.offset((to.width() - view.getMeasuredWidth()) / 2, (to.height() - view.getMeasuredHeight()) / 2);
        child.setVisibility(INVISIBLE);
        final Runnable end = onComplete;
        animateView(view, from, to, 1f, view.getScaleX(), view.getScaleY(), scale, scale, 200,
                new android.view.animation.DecelerateInterpolator(1.5f), null, new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(VISIBLE);
                        if (end != null) {
                            end.run();
                        }
                    }
                }, ANIMATION_END_DISAPPEAR, null);
    }

    /**
     * The drag entered the scroll zone at one side (0 left, 1 right): that edge lights up until
     * the page turns or the drag leaves the zone.
     */
    public void onEnterScrollArea(int direction) {
        scrollAreaDirection = direction;
        invalidate();
    }

    public void onExitScrollArea() {
        scrollAreaDirection = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollAreaDirection >= 0) {
            int zone = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
            int left = scrollAreaDirection == 0 ? 0 : getWidth() - zone;
            canvas.drawRect(left, 0, left + zone, getHeight(), scrollAreaPaint);
        }
    }
}

/*
 * Keeps an animation from running ahead of what the screen has actually drawn, by comparing its
 * progress with a draw counter. startDrawTracking hooks one static draw listener into a view tree
 * and counts every draw in the static drawCount shared by all instances. Each instance records the
 * count at its first update. It keeps the animation at time 0 until a draw is seen, or lets it
 * move up to 16 ms after the first draw. Once two or more draws have happened, it detaches itself
 * from the animator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

public class DrawFrameAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Draws counted since tracking started, shared by every listener instance.
     */
    private static long drawCount;
    private long startDrawCount;

    private boolean frameAdjusted;
    /**
     * Guards against re-entry, because setCurrentPlayTime dispatches an update back into
     * onAnimationUpdate.
     */
    private boolean adjusting;
    /**
     * -1 means no update has been seen yet. The first update stores both the time and the
     * draw-count baseline.
     */
    private long startTime = -1;

    private static boolean drawTracking;
    private static ViewTreeObserver.OnDrawListener drawListener;

    private View view;

    public static void setDrawTracking(boolean tracking) {
        DrawFrameAnimationListener.drawTracking = tracking;
    }

    /**
     * Removes the previous draw listener from this view's tree observer, then installs a fresh one
     * and switches tracking on.
     */
    public static void startDrawTracking(View view) {
        if (drawListener != null) {
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
        }
        drawListener = new ViewTreeObserver.OnDrawListener() {
            private long createdTime = System.currentTimeMillis();

            @Override
            public void onDraw() {
                drawCount++;
            }
        };

        view.getViewTreeObserver().addOnDrawListener(drawListener);
        drawTracking = true;
    }

    public DrawFrameAnimationListener(ValueAnimator animator, View view) {
        this.view = view;
        animator.addUpdateListener(this);
    }

    public DrawFrameAnimationListener(ViewPropertyAnimator animator, View view) {
        this.view = view;
        animator.setListener(this);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The animation is cast to ValueAnimator, so it must be a ValueAnimator. An update is run
        // at once so the baseline is recorded at start time.
        ValueAnimator valueAnimator = (ValueAnimator) animation;
        valueAnimator.addUpdateListener(this);
        onAnimationUpdate(valueAnimator);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        long now = System.currentTimeMillis();
        if (startTime == -1) {
            startDrawCount = drawCount;
            startTime = now;
        }

        // Nothing is adjusted while tracking is off, during a nested update, or once the animation
        // has reached its duration.
        if (adjusting || !drawTracking || animator.getCurrentPlayTime() >= animator.getDuration()) {
            return;
        }
        adjusting = true;

        long drawCountDelta = drawCount - startDrawCount;
        boolean invalidRetry = (drawCountDelta == 0);
        // With no draw yet and under one second elapsed, the root view is redrawn and the
        // animation is rewound to 0, so no progress is lost before the first frame.
        if (invalidRetry && now < startTime + 1000) {
            view.getRootView().invalidate();
            animator.setCurrentPlayTime(0);
        } else if (drawCountDelta == 1 && now < startTime + 1000 && !frameAdjusted && now > startTime + 16) {
            animator.setCurrentPlayTime(16);
            frameAdjusted = true;
        } else if (drawCountDelta > 1) {
            // After two or more draws no more correction is needed. The removal is posted so the
            // animator's listener list is not changed during its own update callback.
            view.post(new Runnable() {
                @Override
                public void run() {
                    animator.removeUpdateListener(DrawFrameAnimationListener.this);
                }
            });
        }
        adjusting = false;

    }
}

/*
 * Each setter records its value, and a flag or sentinel records whether it was set. start()
 * applies only the set values to the view's ViewPropertyAnimator, installs one listener that
 * passes each event to the kept listeners, and starts the animation. Nothing is cleared after
 * start(), so calling it again replays the same end values and listeners.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * Animates a view's alpha and translationY through its ViewPropertyAnimator. The end values,
 * duration, interpolator and listeners are kept, so the same animation can be started again.
 */
public class BarAnimator {
    private final View view;
    private final ArrayList<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>();
    /**
     * This flag tells "never set" apart from an alpha of 0, so start() leaves alpha alone unless
     * alpha() was called.
     */
    private boolean hasAlpha;
    private float alpha;
    private boolean hasTranslationY;
    private float translationY;
    /**
     * -1 means no duration was set, and start() then keeps the animator's own duration; 0 is a
     * real value and is applied.
     */
    private long duration = -1;
    private TimeInterpolator interpolator;

    public BarAnimator(View view) {
        this.view = view;
    }

    public BarAnimator alpha(float value) {
        alpha = value;
        hasAlpha = true;
        return this;
    }

    public BarAnimator translationY(float value) {
        translationY = value;
        hasTranslationY = true;
        return this;
    }

    public BarAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BarAnimator setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Listeners are kept across starts and never removed; every start forwards each event to all
     * of them, in the order they were added.
     */
    public void addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
    }

    public void start() {
        ViewPropertyAnimator animator = view.animate();
        if (hasAlpha) {
            animator.alpha(alpha);
        }
        if (hasTranslationY) {
            animator.translationY(translationY);
        }
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        // The list is read when each event fires rather than when start() runs, so a listener
        // added between start() and the event still hears it.
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Animator.AnimatorListener listener : listeners) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (Animator.AnimatorListener listener : listeners) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (Animator.AnimatorListener listener : listeners) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (Animator.AnimatorListener listener : listeners) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        animator.start();
    }
}

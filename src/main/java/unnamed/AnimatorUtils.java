/*
 * Builds value, object and set animators and attaches one shared listener to each, so a static set
 * holds every tracked animator from the moment it starts until it ends or is cancelled.
 * cancelAllAnimators walks that set to stop whatever is still running, so an animator must come
 * from these factories or pass through trackAnimator to be cancelled in bulk. startOnFirstDraw
 * waits to start an animator until its view is first drawn. The object-animator factories also
 * construct a DrawFrameAnimationListener with the animator and a view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashSet;

/**
 * @Description 动画工具类
 */

public class AnimatorUtils {

    //正在运行的动画集合
    static HashSet<Animator> activeAnimators = new HashSet<>();

    //动画监听器
    static Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Entries are added on start, not at creation, so an animator that is built but never
            // started is never a candidate for cancelAllAnimators.
            activeAnimators.add(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activeAnimators.remove(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancel clears the entry too, which lets cancelAllAnimators shrink the set through
            // cancel() alone.
            activeAnimators.remove(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Every tracked animator receives the same listener instance, so set entries are keyed by the
     * Animator passed to each callback; tracking one animator twice still leaves a single set
     * entry.
     */
    public static void trackAnimator(Animator animator) {
        animator.addListener(animatorListener);
    }

    /**
     * 视图绘制后执行动画
     *
     * @param animator 动画
     * @param view     起始视图
     */
    public static void startOnFirstDraw(final Animator animator, final View view) {
        view.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            // onDraw fires on every frame, so this flag keeps the start to the first draw after
            // registration.
            private boolean started = false;

            @Override
            public void onDraw() {
                if (!started) {
                    started = true;
                    //动画执行
                    if (0 != animator.getDuration()) {
                        // An animator with zero duration is skipped; because started is already
                        // true, later frames do nothing.
                        animator.start();
                        //动画执行完,作为动画执行视图的观察者被移除
                        final ViewTreeObserver.OnDrawListener listener = this;
                        // The removal is posted rather than done inline because ViewTreeObserver
                        // rejects removing an OnDrawListener from inside its own onDraw callback.
                        view.post(new Runnable() {
                            public void run() {
                                view.getViewTreeObserver().removeOnDrawListener(listener);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 取消所有动画
     *
     **/
    public static void cancelAllAnimators() {
        // Iterates over a copy because cancel() triggers onAnimationCancel, which removes the
        // entry while the loop runs; iterating the live set would throw
        // ConcurrentModificationException.
        for (Animator listener : new HashSet<>(activeAnimators)) {
            if (listener.isRunning()) {
                listener.cancel();
            } else {
                // Entries that are no longer running are dropped here, since no further callback
                // will remove them.
                activeAnimators.remove(listener);
            }
        }
    }

    public static AnimatorSet createAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        trackAnimator(animatorSet);
        return animatorSet;
    }

    /**
     * 创建ValueAnimator动画，并且追踪
     *
     * @param obj    执行动画的view
     * @param values float 型值的变化
     * @return ValueAnimator
     */
    public static ValueAnimator createValueAnimator(View obj, float... values) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(values);
        //动画追踪
        trackAnimator(animator);
        return animator;
    }

    public static ObjectAnimator createObjectAnimator(View target, String propertyName, float... values) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        //设置属性动画作用的对象
        objectAnimator.setTarget(target);

        // ObjectAnimator resolves the property name to a setter on the target by reflection, so
        // "alpha" drives setAlpha.
        objectAnimator.setPropertyName(propertyName);
        objectAnimator.setFloatValues(values);
        trackAnimator(objectAnimator);
        new DrawFrameAnimationListener(objectAnimator, target);
        return objectAnimator;
    }


    public static ObjectAnimator createObjectAnimator(View target, PropertyValuesHolder... values) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        //设置属性动画作用的对象
        objectAnimator.setTarget(target);
        //设置initeValue和finalValue
        objectAnimator.setValues(values);
        //添加到追踪器
        trackAnimator(objectAnimator);
        new DrawFrameAnimationListener(objectAnimator, target);
        return objectAnimator;
    }


    /**
     * The animated object may be something other than a View, while frames are observed on the
     * separate frameTarget view.
     */
    public static ObjectAnimator createObjectAnimator(Object object, View frameTarget, PropertyValuesHolder... values) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setTarget(object);
        objectAnimator.setValues(values);
        trackAnimator(objectAnimator);
        //设置动画帧的view 观察者
        new DrawFrameAnimationListener(objectAnimator, frameTarget);
        return objectAnimator;
    }


}

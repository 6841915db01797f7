/*
 * Sets one interpolator on each view's property animator; it is read once from a new ValueAnimator
 * and then reused.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

// 为View的属性动画设置ValueAnimator的默认插值器
class ViewInterpolatorSetter implements ViewCallback {

	private TimeInterpolator interpolator;

	@Override
	public void accept(View view) {
		// Created lazily on the first accept and shared by all later calls.
		if (this.interpolator == null) {
			// ValueAnimator默认是AccelerateDecelerateInterpolator
			ValueAnimator animator = new ValueAnimator();
			this.interpolator = animator.getInterpolator();
		}

		view.animate().setInterpolator(this.interpolator);
	}
}

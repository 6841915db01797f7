/*
 * Maps progress through four joined upward parabolas, each 8 times a squared offset above a floor
 * of 0, 0.7, 0.9 or 0.95, so the output reaches 1 and dips back between segments.
 */
package unnamed;

import android.view.animation.Interpolator;

// 由几段抛物线组成的回弹插值曲线
public class CurveInterpolator implements Interpolator {

	private static float square(float root) {
		return 8 * root * root;
	}

    @Override
    public float getInterpolation(float x) {
        // Input 1 becomes 1.1226 and falls in the last segment, giving 0.95 + 8 × 0.0791² ≈ 1.0.
        x *= 1.1226f;
        if (x < 0.3535f)
            return square(x);
        else if (x < 0.7408f)
            return 0.7f + square(x - 0.54715f);
        else if (x < 0.9644f)
            return 0.9f + square(x - 0.8526f);
        else
            return 0.95f + square(x - 1.0435f);
    }
}

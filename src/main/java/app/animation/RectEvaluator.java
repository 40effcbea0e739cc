/*
 * Linearly interpolates each edge of two FloatRect bounds for Android property animation and
 * writes the result into one reused FloatRect. evaluate unwraps the untyped animator call into
 * interpolate; for example, fraction 0.5 with left going from 0 to 10 gives left 5.
 */
package app.animation;

import android.animation.TypeEvaluator;

public class RectEvaluator implements TypeEvaluator {


    /**
     * Created on the first call and overwritten by every later call, so a caller that keeps an
     * earlier result sees it change.
     */
    private FloatRect result;

    public FloatRect interpolate(float fraction, FloatRect startValue, FloatRect endValue) {
        float left = startValue.left + (endValue.left - startValue.left) * fraction;
        float top = startValue.top + (endValue.top - startValue.top) * fraction;
        float right = startValue.right + (endValue.right - startValue.right) * fraction;
        float bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;

        if (result == null) {
            result = new FloatRect(left, top, right, bottom);
        } else {
            result.set(left, top, right, bottom);
        }

        return result;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (FloatRect) startValue, (FloatRect) endValue);
    }
}

package app.animation;

import android.graphics.RectF;

/**
 * Float rectangle animated by RectEvaluator.
 */
public class FloatRect extends RectF {
    public FloatRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}

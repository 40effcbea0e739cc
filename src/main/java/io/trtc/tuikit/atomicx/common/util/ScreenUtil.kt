/*
 * Converts dp to pixels for the given display metrics; 10dp at density 2.0 gives 20px.
 */
package io.trtc.tuikit.atomicx.common.util

import android.util.DisplayMetrics
import android.util.TypedValue

object ScreenUtil {
    fun dp2px(dp: Float, metrics: DisplayMetrics): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }
}

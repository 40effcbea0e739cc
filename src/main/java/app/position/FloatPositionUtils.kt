/*
 * Builds edge-snap animations for a floating view in a WindowManager. computeSnapAnimator measures
 * the view's distance to each display edge and picks an axis and an off-screen target from the
 * anchor. It returns a 150 ms animator that writes each frame into layoutParams.x or y and then
 * updates the layout. Bottom targets add the status-bar height from getStatusBarHeightIfAtTop.
 */
package app.position

import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import wkrtc.floating.Anchor

object FloatPositionUtils {

    fun getStatusBarHeightIfAtTop(mView: View, layoutParams: WindowManager.LayoutParams): Int {
        val location = IntArray(2)
        mView.getLocationOnScreen(location)
        // The status_bar_height dimension is returned only when the on-screen y equals
        // layoutParams.y. Otherwise, or when the resource is missing, the result is 0.
        if (location[1] == layoutParams.y) {
            val resources = mView.context.applicationContext.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) return resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    /**
     * Creates an animator that moves the window between its current position and an
     * off-screen target; [reverseAnimation] swaps start and end.
     */
    fun computeSnapAnimator(
        mView: View,
        layoutParams: WindowManager.LayoutParams,
        windowManager: WindowManager,
        anchor: Anchor,
        reverseAnimation: Boolean
    ): ValueAnimator {
        val rect = Rect()
        windowManager.defaultDisplay.getRectSize(rect)
        val left = layoutParams.x
        // For example, a width of 1080, x of 100 and view right of 200 give right = 1080 - 300 =
        // 780, so the left edge is nearer.
        val right = rect.right - (mView.right + left)
        val top = layoutParams.y
        val bottom = rect.bottom - (mView.bottom + top)

        val minX = left.coerceAtMost(right)
        val minY = top.coerceAtMost(bottom)

        // Branches follow the declaration order of Anchor.
        val triple: Triple<Int, Int, Boolean> = when (anchor.ordinal) {
            // These ordinals move horizontally toward the closer edge. Left wins only when left <
            // right, so a tie goes right.
            0, 5, 12 -> {
                val target = if (left < right) -mView.right else rect.right
                Triple(target, layoutParams.x, true)
            }
            1, 8 -> Triple(-mView.right, layoutParams.x, true)
            2, 9 -> Triple(rect.right, layoutParams.x, true)
            3, 10 -> Triple(-mView.bottom, layoutParams.y, false)
            4, 11 ->
                Triple(rect.bottom + getStatusBarHeightIfAtTop(mView, layoutParams), layoutParams.y, false)
            6, 13 -> {
                val target = if (top < bottom) -mView.bottom else rect.bottom + getStatusBarHeightIfAtTop(mView, layoutParams)
                Triple(target, layoutParams.y, false)
            }
            else -> if (minX <= minY) {
                val target = if (left < right) -mView.right else rect.right
                Triple(target, layoutParams.x, true)
            } else {
                val target = if (top < bottom) -mView.bottom else rect.bottom + getStatusBarHeightIfAtTop(mView, layoutParams)
                Triple(target, layoutParams.y, false)
            }
        }

        val (targetX, targetY, isHorizontal) = triple
        // The triple holds the target, the current position and the axis. Without reverse the
        // animation runs from the target to the current position, and reverse runs the other way.
        return ValueAnimator.ofInt(
            if (reverseAnimation) targetY else targetX,
            if (reverseAnimation) targetX else targetY
        ).setDuration(150).apply {
            addUpdateListener { anim ->
                try {
                    val value = anim.animatedValue as Int
                    if (isHorizontal) layoutParams.x = value else layoutParams.y = value
                    windowManager.updateViewLayout(mView, layoutParams)
                } catch (e: Exception) {
                    // Any exception during a frame update cancels the animation.
                    this@apply.cancel()
                }
            }
        }
    }
}

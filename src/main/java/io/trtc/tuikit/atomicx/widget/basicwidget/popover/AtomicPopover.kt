/*
 * Adds a ValueAnimator extension that registers a listener whose only non-empty hook runs the
 * given no-argument action when the animation ends.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.popover

import android.animation.Animator
import android.animation.ValueAnimator
import callback.NoArgFunction

/**
 * Each call attaches a new listener and none is removed, so calling this twice on one animator
 * runs both actions at the end.
 */
fun ValueAnimator.doOnEnd(action: NoArgFunction) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        // Android also delivers onAnimationEnd after cancel(), so the action runs for cancelled
        // animations too.
        override fun onAnimationEnd(animation: Animator) {
            action.invoke()
        }
    })
}

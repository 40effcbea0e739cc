/*
 * Builds the call debug overlay view and the FrameLayout params that pin it to the top-start
 * corner, 250dp wide with wrap-content height, 72dp below the top and 20dp in from the start edge.
 */
package com.sylavio.com.call

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

object CallDebugOverlayFactory {
    fun createOverlayView(context: Context): View {
        return CallDebugOverlayView(context)
    }

    fun createLayoutParams(context: Context): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            DisplayUtils.dpToPx(context, 250),
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            topMargin = DisplayUtils.dpToPx(context, 72)
            marginStart = DisplayUtils.dpToPx(context, 20)
        }
    }
}

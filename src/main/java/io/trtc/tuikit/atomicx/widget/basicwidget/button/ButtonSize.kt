/*
 * Defines four fixed button sizes, each with a height, a minimum width and an icon size in dp. The
 * getters turn these into pixels using the given context's display metrics, so results differ by
 * screen density. M and L share a 20dp icon.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

import android.content.Context
import io.trtc.tuikit.atomicx.common.util.ScreenUtil

enum class ButtonSize private constructor(
    val heightDp: Float,
    val minWidthDp: Float,
    val iconSizeDp: Float
) {
    XS(24f, 48f, 14f),
    S(32f, 64f, 16f),
    M(40f, 80f, 20f),
    L(48f, 96f, 20f);

    fun getHeightPx(context: Context): Int {
        // The dp2px result is truncated toward zero by toInt, not rounded, so a fractional pixel
        // is dropped.
        return ScreenUtil.dp2px(heightDp, context.resources.displayMetrics).toInt()
    }

    fun getIconSizePx(context: Context): Int {
        return ScreenUtil.dp2px(iconSizeDp, context.resources.displayMetrics).toInt()
    }

    fun getMinWidthPx(context: Context): Int {
        return ScreenUtil.dp2px(minWidthDp, context.resources.displayMetrics).toInt()
    }
}

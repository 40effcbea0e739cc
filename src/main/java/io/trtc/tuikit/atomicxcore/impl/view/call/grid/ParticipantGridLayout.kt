package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import android.content.Context
import android.view.ViewGroup

/**
 * Lays the call tiles out as squares: one tile fills the width, two to four go two per row, more go
 * three per row. The tile at showLargeViewIndex (-99 for none) takes a full-width row on top.
 */
class ParticipantGridLayout(context: Context) : ViewGroup(context) {
    var showLargeViewIndex: Int = -99

    private fun columns(count: Int) = when {
        count <= 1 -> 1
        count <= 4 -> 2
        else -> 3
    }

    private fun cells(width: Int): List<Triple<Int, Int, Int>> {
        val count = childCount
        val large = showLargeViewIndex.takeIf { it in 0 until count }
        val cols = columns(if (large != null) count - 1 else count)
        val size = width / cols
        val result = ArrayList<Triple<Int, Int, Int>>(count)
        var top = if (large != null) width else 0
        var col = 0
        for (i in 0 until count) {
            if (i == large) {
                result.add(Triple(0, 0, width))
                continue
            }
            result.add(Triple(col * size, top, size))
            col++
            if (col == cols) {
                col = 0
                top += size
            }
        }
        return result
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var height = 0
        cells(width).forEachIndexed { i, (_, top, size) ->
            val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            getChildAt(i).measure(spec, spec)
            height = maxOf(height, top + size)
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        cells(r - l).forEachIndexed { i, (left, top, size) ->
            getChildAt(i).layout(left, top, left + size, top + size)
        }
    }
}

package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import android.view.GestureDetector
import android.view.MotionEvent

/** Touches on a grid tile: a single tap clicks the tile (which toggles its large view). */
class ParticipantGestureListener(private val participant: ParticipantEntry) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        participant.view?.performClick()
        return true
    }
}

/*
 * Function object that holds a room ID, end reason and message, and passes all three unchanged to
 * a LiveListListener's onLiveEnded.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener

/**
 * Notifier for live ended event
 */
class LiveEndedNotifier(
    private val roomId: String,
    private val reason: LiveEndedReason,
    private val message: String
) : (LiveListListener) -> Unit {
    override fun invoke(listener: LiveListListener) {
        listener.onLiveEnded(roomId, reason, message)
    }
}

/*
 * Function object that passes a room ID, kicked-out reason and message unchanged to a
 * LiveListListener's onKickedOutOfLive.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener

class LiveKickedOutNotifier(
    private val roomId: String,
    private val reason: LiveKickedOutReason,
    private val message: String
) : (LiveListListener) -> Unit {
    override fun invoke(listener: LiveListListener) {
        listener.onKickedOutOfLive(roomId, reason, message)
    }
}

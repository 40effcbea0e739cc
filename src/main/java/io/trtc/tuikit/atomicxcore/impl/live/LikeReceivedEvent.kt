/*
 * Invoked with a LikeListener, it passes the room ID, the total like count and the sending user to
 * onReceiveLikesMessage.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal class LikeReceivedEvent(
    val liveID: String,
    val totalLikeCount: Long,
    val userInfo: LiveUserInfo
) : (LikeListener) -> Unit {
    override fun invoke(listener: LikeListener) {
        listener.onReceiveLikesMessage(liveID, totalLikeCount, userInfo)
    }
}

package io.trtc.tuikit.atomicxcore.api.live

/**
 * Listener for like-related callbacks.
 */
abstract class LikeListener {

    /**
     * Broadcast notification of likeMsg.
     *
     * @param liveID Live ID
     * @param totalLikesReceived Total likes received
     * @param sender User who sent the likes
     */
    open fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {}
}

package io.trtc.tuikit.atomicxcore.impl.live

/**
 * Notice that the local user is about to leave a live (sent, like the end-live notice, before the
 * room's stores are destroyed).
 */
class LeaveLiveNotifier(
    private val liveId: String
) : (RoomLeaveObserver) -> Unit {
    override fun invoke(listener: RoomLeaveObserver) {
        listener.onWillLeaveRoom(liveId)
    }
}

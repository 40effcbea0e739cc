package io.trtc.tuikit.atomicxcore.impl.live

/**
 * Notifier Class for will leave room
 */
class WillLeaveRoomNotifier(
    private val roomId: String
) : (RoomLeaveObserver) -> Unit {
    /**
     * Carries only the room ID to each observer it is applied to.
     */
    override fun invoke(listener: RoomLeaveObserver) {
        listener.onWillLeaveRoom(roomId)
    }
}

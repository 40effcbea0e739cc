/*
 * Tells a guest listener it was removed from a seat, passing the seat index unchanged and the
 * operating user converted to LiveUserInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.GuestListener

internal class KickedOffSeatEvent(
    private val store: CoGuestStoreImpl,
    private val seatIndex: Int,
    private val operateUser: TUIRoomDefine.UserInfo
): (GuestListener) -> Unit {

    override fun invoke(listener: GuestListener) {
        // Runs once per listener, so this log line repeats for each listener that is invoked.
        store.logger.log(0, "Listener: onKickedOffSeat with seatIndex=$seatIndex, operateUserID=${operateUser.userId}")
        listener.onKickedOffSeat(
            seatIndex,
            RoomUserInfoMapper.toLiveUserInfo(operateUser)
        )
    }
}

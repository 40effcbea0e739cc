/*
 * Reports a cancelled guest application to a host listener. It logs the applicant's ID and
 * converts the engine user through RoomUserInfoMapper.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.HostListener

internal class GuestApplicationCancelledEvent(
    private val store: CoGuestStoreImpl,
    private val request: TUIRoomDefine.Request
): (HostListener) -> Unit {

    override fun invoke(listener: HostListener) {
        // Logging happens inside invoke, so three listeners produce three log lines.
        store.logger.log(0, "Listener: onGuestApplicationCancelled with userID=${request.fromUser.userId}")
        listener.onGuestApplicationCancelled(RoomUserInfoMapper.toLiveUserInfo(request.fromUser))
    }
}

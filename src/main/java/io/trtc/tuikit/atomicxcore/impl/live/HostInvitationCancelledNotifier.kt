/*
 * A function object for a GuestListener that logs only the inviting user's ID. It then calls
 * onHostInvitationCancelled with request.fromUser mapped to LiveUserInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.GuestListener

internal class HostInvitationCancelledNotifier(
    private val store: CoGuestStoreImpl,
    private val request: TUIRoomDefine.Request,
) : ((GuestListener) -> Unit) {
    override fun invoke(it: GuestListener) {
        store.logger.sendLog(0, "Listener: onHostInvitationCancelled with userID=${request.fromUser.userId}")
        it.onHostInvitationCancelled(RoomUserInfoMapper.toLiveUserInfo(request.fromUser))
    }
}

/*
 * A function object for a GuestListener that maps the invitation's sender to LiveUserInfo once. It
 * logs that whole object and passes the same instance to onHostInvitationReceived.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.GuestListener

internal class HostInvitationReceivedNotifier(
    private val request: TUIRoomDefine.Request,
    private val store: CoGuestStoreImpl,
) : ((GuestListener) -> Unit) {
    override fun invoke(it: GuestListener) {
        val liveUserInfo = RoomUserInfoMapper.toLiveUserInfo(request.fromUser)
        store.logger.sendLog(0, "Listener: onHostInvitationReceived with liveUserInfo=$liveUserInfo")
        it.onHostInvitationReceived(liveUserInfo)
    }
}

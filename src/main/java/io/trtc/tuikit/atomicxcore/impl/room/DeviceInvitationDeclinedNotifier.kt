/*
 * Holds a declined device invitation and, applied to a listener, reports it as device request info
 * together with the request's target user.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationDeclinedNotifier(private val request: TUIRoomDefine.Request) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationDeclined(
            toDeviceRequestInfo(request),
            toRoomUser(request.toUser)
        )
    }
}

/*
 * Holds an approved device request and, applied to a listener, reports it as device request info
 * together with the request's target user.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestApprovedNotifier(private val request: TUIRoomDefine.Request) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestApproved(
            toDeviceRequestInfo(request),
            toRoomUser(request.toUser)
        )
    }
}

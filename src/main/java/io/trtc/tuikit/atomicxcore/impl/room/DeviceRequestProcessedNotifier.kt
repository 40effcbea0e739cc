/*
 * Captures the request and its operating user. On every invoke both are freshly converted and
 * passed together to the listener's onDeviceRequestProcessed.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestProcessedNotifier(
    private val request: TUIRoomDefine.Request,
    private val operateUser: TUIRoomDefine.UserInfo,
) : (RoomParticipantListener) -> Unit {

    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestProcessed(
            toDeviceRequestInfo(request),
            toRoomUser(operateUser),
        )
    }
}

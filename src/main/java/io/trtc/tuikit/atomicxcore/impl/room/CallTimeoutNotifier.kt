/*
 * Holds an engine room and a timed-out invitation. Each call with a RoomListener converts both and
 * reports them through onCallTimeout, with the room status fixed at RUNNING.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallTimeoutNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallTimeout(
            toRoomInfo(roomInfo, RoomStatus.RUNNING),
            toRoomCall(invitation)
        )
    }
}

/*
 * Holds an engine room, an incoming invitation and a call data string. Invoking it with a
 * RoomListener calls onCallReceived with the converted room at status RUNNING, the converted call
 * and the string untouched.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallReceivedNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val callData: String,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallReceived(
            toRoomInfo(roomInfo, RoomStatus.RUNNING),
            toRoomCall(invitation),
            callData
        )
    }
}

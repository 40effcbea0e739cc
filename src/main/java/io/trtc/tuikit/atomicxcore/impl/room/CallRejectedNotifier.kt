/*
 * Holds an engine room, a rejected invitation and the engine's rejection reason. Invoking it
 * converts the room (at status RUNNING) and the call, maps the reason onto CallRejectionReason,
 * and then calls onCallRejected.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.CallRejectionReason
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallRejectedNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val rejectedReason: TUIConferenceInvitationManager.RejectedReason,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        val info = toRoomInfo(roomInfo, RoomStatus.RUNNING)
        val call = toRoomCall(invitation)
        // This when is an expression without an else branch, so it must list every RejectedReason
        // constant; for example, IN_OTHER_CONFERENCE reaches the listener as IN_OTHER_ROOM.
        val reason = when (rejectedReason) {
            TUIConferenceInvitationManager.RejectedReason.REJECT_TO_ENTER -> CallRejectionReason.REJECTED
            TUIConferenceInvitationManager.RejectedReason.IN_OTHER_CONFERENCE -> CallRejectionReason.IN_OTHER_ROOM
        }
        listener.onCallRejected(info, call, reason)
    }
}

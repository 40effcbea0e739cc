/*
 * Turns the engine's per-key invitation outcome map into a RoomCallResult map and hands it, or the
 * engine error value and message, to an optional completion handler.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import io.trtc.tuikit.atomicxcore.api.room.CallUserToRoomCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomCallResult

internal class InviteUsersCallbackAdapter(
    private val handler: CallUserToRoomCompletionHandler?
) : TUIConferenceInvitationManager.InviteUsersCallback {
    override fun onSuccess(resultMap: Map<String, TUIConferenceInvitationManager.InvitationCode>) {
        // Keys stay unchanged and each code maps one-to-one, e.g. ALREADY_IN_CONFERENCE becomes
        // ALREADY_IN_ROOM. Because this is a when expression over the enum, it must stay
        // exhaustive, so a new engine code stops compilation until it is mapped here.
        val results = resultMap.mapValues { (_, code) ->
            when (code) {
                TUIConferenceInvitationManager.InvitationCode.SUCCESS -> RoomCallResult.SUCCESS
                TUIConferenceInvitationManager.InvitationCode.ALREADY_IN_INVITATION_LIST -> RoomCallResult.ALREADY_IN_CALLING
                TUIConferenceInvitationManager.InvitationCode.ALREADY_IN_CONFERENCE -> RoomCallResult.ALREADY_IN_ROOM
            }
        }
        handler?.onSuccess(results.toMap())
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        handler?.onFailure(error.value, message)
    }
}

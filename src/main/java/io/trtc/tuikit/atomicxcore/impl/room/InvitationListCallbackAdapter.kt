/*
 * Adapts the engine's invitation-list callback to the kit's list handler. Each engine invitation
 * is converted with toRoomCall, in the same order, and delivered with the result cursor for
 * fetching the next page.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomCall

internal class InvitationListCallbackAdapter(
    private val handler: ListResultCompletionHandler<RoomCall>?
) : TUIConferenceInvitationManager.GetInvitationListCallback {
    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        val calls = result.invitationList.map { toRoomCall(it) }
        // With a null handler, success and error are both discarded.
        handler?.onSuccess(calls, result.cursor)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        handler?.onFailure(error.value, message)
    }
}

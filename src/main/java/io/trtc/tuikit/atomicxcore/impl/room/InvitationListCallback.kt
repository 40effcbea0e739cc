/*
 * Turns the engine's callback for listing a room's invitations into a suspended coroutine result:
 * success resumes the waiting caller with the page, and failure resumes it by throwing a
 * RoomException.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes with one page of a room's pending invitations, or with a RoomException on error.
 */
internal class InvitationListCallback(
    private val continuation: Continuation<TUIConferenceInvitationManager.InvitationListResult>,
    private val store: RoomParticipantStoreImpl,
) : TUIConferenceInvitationManager.GetInvitationListCallback {
    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        continuation.resume(result)
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        // The engine error code is passed through unchanged, and a null message becomes an empty
        // string.
        continuation.resumeWithException(RoomException(error.value, message ?: ""))
    }
}

/*
 * Bridges the invitation-list callback of TUIConferenceInvitationManager to a suspended coroutine.
 * On success, the captured continuation resumes with the raw list result. On failure, the error is
 * logged and the continuation resumes with a RoomException.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Callback for fetching invitation list
 */
internal class FetchInvitationListCallback(
    private val continuation: Continuation<Any?>,
    private val owner: RoomParticipantStoreImpl
) : TUIConferenceInvitationManager.GetInvitationListCallback {
    
    override fun onError(error: TUICommonDefine.Error, message: String) {
        owner.logger.log(2, "fetchInvitationList, onError error:$error,message:$message")
        // The engine error's numeric value and message become the RoomException's code and
        // message, so the suspended caller sees a thrown exception.
        continuation.resumeWithException(RoomException(error.value, message))
    }

    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        // The continuation is typed Any?, so the caller casts the result back to
        // InvitationListResult.
        continuation.resume(result)
    }
}

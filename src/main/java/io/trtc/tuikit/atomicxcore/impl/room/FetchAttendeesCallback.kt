/*
 * Bridges the attendee-fetch callback of TUIConferenceListManager to a suspended coroutine. On
 * success, the captured continuation resumes with the attendee result. On failure, the error is
 * logged and the continuation resumes with a RoomException.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Callback for fetching attendees
 */
internal class FetchAttendeesCallback(
    private val continuation: Continuation<Any?>,
    private val owner: RoomParticipantStoreImpl
) : TUIConferenceListManager.FetchScheduledAttendeesCallback {
    
    override fun onError(error: TUICommonDefine.Error, message: String) {
        owner.logger.log(2, "fetchAttendeeList, onError error:$error,message:$message")
        // The engine error's numeric value and message become the RoomException's code and
        // message, so the suspended caller sees a thrown exception.
        continuation.resumeWithException(RoomException(error.value, message))
    }

    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        // The result is passed on unconverted as Any?, so the caller casts it.
        continuation.resume(result)
    }
}

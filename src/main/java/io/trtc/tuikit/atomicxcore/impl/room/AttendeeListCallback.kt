/*
 * Turns the engine's callback for fetching scheduled attendees into a suspended coroutine result:
 * success resumes the waiting caller with the page, and failure resumes it by throwing a
 * RoomException.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes with one page of a scheduled room's attendees, or with a RoomException on error.
 */
internal class AttendeeListCallback(
    private val continuation: Continuation<TUIConferenceListManager.ScheduledAttendeesResult>,
    private val store: RoomParticipantStoreImpl,
) : TUIConferenceListManager.FetchScheduledAttendeesCallback {
    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        continuation.resume(result)
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        // A null engine message becomes an empty string, so RoomException always gets the engine
        // error code and a non-null text.
        continuation.resumeWithException(RoomException(error.value, message ?: ""))
    }
}

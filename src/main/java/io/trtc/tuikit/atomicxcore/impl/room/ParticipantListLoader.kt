/*
 * Runs one participant list load for the store. It raises the loading flag and fetches a page for
 * the given user; on the first successful load it also fetches invitations and attendees for the
 * session before marking the store as entered. It then publishes the merged list. A failure in any
 * step skips the steps after it and reaches the handler as an error code and message, while
 * cancellation is rethrown instead of reported.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import kotlin.coroutines.cancellation.CancellationException

internal class ParticipantListLoader(
    private val manager: RoomParticipantStoreImpl,
    private val userId: String,
    private val sessionId: String,
    private val handler: ListResultCompletionHandler<RoomParticipant>?
) {
    suspend fun load() {
        val failure = runCatching {
            manager._isLoadingParticipants = true
            manager.loadParticipantPage(userId)
            if (!manager._isEntered) {
                manager.fetchInvitationList(sessionId)
                manager.fetchAttendeeList(sessionId)
                // Set only after both fetches succeed, so a failed first load fetches them again
                // on the next call.
                manager._isEntered = true
            }
            manager.publishMergedParticipants()
        }.exceptionOrNull()

        // runCatching also catches cancellation, so the flag is cleared here because the rethrow
        // skips the final reset.
        if (failure is CancellationException) {
            manager._isLoadingParticipants = false
            throw failure
        }
        if (failure == null) {
            handler?.onSuccess(manager._participantsFlow.value, manager._participantListCursorFlow.value)
        } else {
            val (errorCode, errorMessage) = if (failure is RoomException) {
                failure.errorCode to failure.errorMessage
            } else {
                // Exceptions that are not room exceptions get the engine's generic FAILED code,
                // and "unknown error" when they carry no message.
                TUICommonDefine.Error.FAILED.value to (failure.message ?: "unknown error")
            }
            manager.logger.log(2, "handleError failed: $errorCode, $errorMessage")
            handler?.onFailure(errorCode, errorMessage)
        }

        manager._isLoadingParticipants = false
    }
}

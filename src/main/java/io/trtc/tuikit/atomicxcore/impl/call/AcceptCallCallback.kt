package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus

import kotlinx.coroutines.flow.update

/**
 * Callback that fills in the call info and marks the local participant as accepted.
 */
class AcceptCallCallback(
    private val store: CallStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val callId: String
) : TUICommonDefine.Callback {

    /**
     * Replaces any earlier call info wholesale; media type always starts as Audio here.
     */
    override fun onSuccess() {
        // Start the call info with the call id and the audio media type
        val newInfo = CallInfo()
        newInfo.callId = callId
        newInfo.mediaType = CallMediaType.Audio
        store.callInfo.value = newInfo

        // Set selfParticipant to Accept
        store.selfParticipant.update { it.copy(status = CallParticipantStatus.Accept) }
        // Status is written to both selfParticipant and the participant list so the two agree.
        CallStoreImpl.updateParticipantStatus(store, store.selfParticipant.value.id, CallParticipantStatus.Accept)

        // Notify AudioCallStarted
        store.listenerHub.notify(AudioCallStartedNotifier(callId))

        completionHandler?.onSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        // State is cleared before the handler runs; a null message is passed on as an empty
        // string.
        CallStoreImpl.resetState(store)
        completionHandler?.onFailure(errorCode, errorMessage ?: "")
    }
}

/*
 * Finishes the start-call request. On failure it resets the store and reports the error. On
 * success it takes device focus, replaces callInfo with the invitation details, marks the local
 * user Waiting, notifies listeners and then completes the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import kotlinx.coroutines.flow.update

internal class StartCallCallback(
    private val callStore: CallStoreImpl,
    private val handler: CompletionHandler?,
    private val inviteeIds: List<String>,
    private val mediaType: CallMediaType,
    private val inviterId: String,
    private val params: CallParams?,
) : TUICommonDefine.Callback {

    /**
     * The store is reset before the caller hears of the failure, and a null message is passed on
     * as an empty string.
     */
    override fun onError(errorCode: Int, errorMessage: String?) {
        CallStoreImpl.resetState(callStore)
        handler?.onFailure(errorCode, errorMessage ?: "")
    }

    override fun onSuccess() {
        DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)
        // callInfo is replaced rather than copied, so callId keeps the CallInfo default. roomId
        // and chatGroupId change only when params supplies them.
        callStore.callInfo.value = CallInfo().apply {
            this.inviteeIds = LinkedHashSet(this@StartCallCallback.inviteeIds)
            this.mediaType = this@StartCallCallback.mediaType
            this.inviterId = this@StartCallCallback.inviterId
            if (params?.roomId != null) this.roomId = params.roomId
            if (params?.chatGroupId != null) this.chatGroupId = params.chatGroupId
        }
        callStore.selfParticipant.update { current ->
            current.copy(status = CallParticipantStatus.Waiting)
        }
        // Reads selfParticipant after the update above, so the list entry gets the local id with
        // Waiting status.
        CallStoreImpl.updateParticipantStatus(callStore, callStore.selfParticipant.value.id, CallParticipantStatus.Waiting)
        callStore.listenerHub.notify {
            // The started event carries an empty call id together with the media type passed to
            // the constructor.
            it.onCallStarted("", mediaType)
        }
        // The caller's handler completes only after the listeners have been notified.
        handler?.onSuccess()
    }
}

/*
 * Success resets the store's current live and then calls the handler. Failure only logs and
 * forwards the error.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate

/**
 * Left the live: the current live info goes back to its default.
 */
internal class LeaveLiveCallbackImpl(
    private val store: LiveListStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        // A fresh LiveInfo with the nine-seat dynamic grid template replaces the left live, so
        // observers of liveInfoFlow stop seeing the old live's fields.
        store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        // After a failure liveInfoFlow keeps the live the user tried to leave.
        store.logger.logInfo("leaveLive onError: $error, $message")
        handler?.onFailure(error.value, message ?: "")
    }
}

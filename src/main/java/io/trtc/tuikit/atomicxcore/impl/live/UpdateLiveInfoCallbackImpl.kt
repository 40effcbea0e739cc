/*
 * Reports whether the engine accepted an info update. The store is not written here, so it changes
 * only when the engine's change event arrives.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo

/**
 * Result of updating the live info; the new values reach the state through the engine's
 * live-info-changed event.
 */
internal class UpdateLiveInfoCallbackImpl(
    private val store: LiveListStoreImpl,
    private val modifyFlagList: List<LiveInfo.ModifyFlag>,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        // The modify flags are used only for this log line.
        store.logger.logInfo("updateLiveInfo onSuccess: $modifyFlagList")
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.logger.logInfo("updateLiveInfo onError: $error, $message")
        // The error code is forwarded unchanged, and a null message becomes an empty string.
        handler?.onFailure(error.value, message ?: "")
    }
}

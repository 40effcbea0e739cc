/*
 * Passes the engine's live-info answer to the caller. Success converts the info before handing it
 * over. Failure logs the error and forwards the engine's error code.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler

/**
 * One live's info, converted; the store's state is left as it is.
 */
internal class FetchLiveInfoCallbackImpl(
    private val store: LiveListStoreImpl,
    private val handler: LiveInfoCompletionHandler?
) : TUILiveListManager.LiveInfoCallback {
    override fun onSuccess(engineLiveInfo: TUILiveListManager.LiveInfo) {
        // With a null handler the converted info is simply dropped.
        handler?.onSuccess(LiveInfoConverter.toLiveInfo(engineLiveInfo))
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.logger.logInfo("fetchLiveInfo onError: $error, $message")
        // A null message is passed on as an empty string.
        handler?.onFailure(error.value, message ?: "")
    }
}

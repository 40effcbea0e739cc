/*
 * Completes a createLive request. On success it converts the engine's live info into the store's
 * LiveInfo and publishes it to liveInfoFlow, then logs it and hands it to StoreFactory.shared
 * under its liveID. Only after that does it call the optional handler. On failure it turns live
 * QoS off and passes the engine error code and message to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler

import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

/**
 * Single Responsibility: Handle createLive callback
 */
internal class CreateLiveCallbackImpl(
    private val store: LiveListStoreImpl,
    private val handler: LiveInfoCompletionHandler?
) : TUILiveListManager.LiveInfoCallback {
    override fun onSuccess(engineLiveInfo: TUILiveListManager.LiveInfo) {
        store.liveInfoFlow.value = LiveInfoConverter.toLiveInfo(engineLiveInfo)
        store.logger.sendLog(
            0,
            "createLive onSuccess,liveInfo:${store.liveInfoFlow.value}"
        )
        StoreFactory.shared.dispatchInfo(store.liveInfoFlow.value.liveID, store.liveInfoFlow.value)
        handler?.onSuccess(store.liveInfoFlow.value)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "createLive onError: $error, $message")
        // Success was never reached, so liveInfoFlow is left as it was.
        store.setLiveQosEnabled(false)
        handler?.onFailure(error.value, message)
    }
}

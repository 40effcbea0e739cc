package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

/**
 * Joined a live: its info becomes the current live and is handed to the room's stores before the
 * handler runs. On failure QoS is switched off again.
 */
internal class JoinLiveCallbackImpl(
    private val store: LiveListStoreImpl,
    private val handler: LiveInfoCompletionHandler?
) : TUILiveListManager.LiveInfoCallback {
    override fun onSuccess(engineLiveInfo: TUILiveListManager.LiveInfo) {
        store.liveInfoFlow.value = LiveInfoConverter.toLiveInfo(engineLiveInfo)
        StoreFactory.shared.dispatchInfo(store.liveInfoFlow.value.liveID, store.liveInfoFlow.value)
        handler?.onSuccess(store.liveInfoFlow.value)
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.logger.logInfo("joinLive onError: $error, $message")
        store.setLiveQosEnabled(false)
        handler?.onFailure(error.value, message ?: "")
    }
}

package io.trtc.tuikit.atomicxcore.impl.ai

import com.tencent.trtc.TRTCCloudListener

/**
 * TRTC experimental events (named JSON events) go to the transcriber store like the engines'
 * events do.
 */
internal class TrtcCloudListener(private val store: AiTranscriberStoreImpl) : TRTCCloudListener() {
    override fun onExperimentalEvent(eventName: String?, params: String?) {
        if (eventName.isNullOrEmpty()) return
        store.handleStateEvent(eventName, params ?: "")
    }
}

/*
 * Completion handler that ties a start attempt to the store's pending update: failure fails and
 * clears updateHandler, and success starts the transcriber with the held config.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberConfig

internal class StartCompletionHandler(
    private val store: AiTranscriberStoreImpl,
    private val config: TranscriberConfig,
) : CompletionHandler {
    override fun onFailure(code: Int, desc: String) {
        store.updateHandler?.onFailure(code, desc)
        store.updateHandler = null
    }

    override fun onSuccess() {
        // No handler is passed here, so the pending updateHandler is settled later by the started
        // or error callback in TranscriberListenerImpl.
        store.startRealtimeTranscriber(config, null)
    }
}

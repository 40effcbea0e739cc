/*
 * Shared by live-store actions to log the engine's outcome with a module and action label, then
 * forward it to the caller.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.view.LogFactory

/**
 * Logs the engine's answer to a live-store action and passes it on to the caller's handler.
 */
internal object LiveStoreError {
    /**
     * One logger serves every call of this object.
     */
    private val logger = LogFactory.createLogger("LiveStoreError", "file", "AtomicXCore-Live", "LiveStoreError")

    /**
     * params only go into the log line; the handler gets nothing from them.
     */
    fun handleCallbackSuccess(module: String, action: String, params: Map<String, Any?>, completion: CompletionHandler?) {
        logger.logInfo("$module $action success: $params")
        completion?.onSuccess()
    }

    fun handleCallbackError(
        module: String,
        action: String,
        error: TUICommonDefine.Error,
        message: String?,
        completion: CompletionHandler?
    ) {
        logger.logInfo("$module $action failed: ${error.value}, $message")
        // The engine's code is passed through unchanged, and a null message becomes an empty
        // string.
        completion?.onFailure(error.value, message ?: "")
    }
}

package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import callback.OneArgFunction

internal object RequestParamsHelper {
    /**
     * Hands back request.params unchanged, including null.
     */
    fun getRequestParams(
        request: HybridRequest,
        storeName: String,
        callback: OneArgFunction,
        errorMsg: String
    ): Map<String, Any?>? {
        return request.params
    }
}

/*
 * Returns the request's params map exactly as it stands, null included; the store name, callback
 * and error message have no effect on the result.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest

internal object RequestParamsHelper {
    fun getRequestParams(
        request: HybridRequest,
        storeName: String,
        callback: (String) -> Unit,
        errorMsg: String
    ): Map<String, Any?>? {
        return request.params
    }
}

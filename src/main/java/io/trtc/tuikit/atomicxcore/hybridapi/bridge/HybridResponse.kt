/*
 * Builds the JSON reply sent back to a hybrid caller, holding the API name, a result code, an
 * optional message and an optional payload, serialized with the shared Gson instance.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal data class HybridResponse(
    val api: String,
    val code: Int,
    val message: String? = null,
    val data: Any? = null
) {
    fun toJson(): String {
        return sharedGson.toJson(this)
    }

    companion object {
        /**
         * Success replies always use code 0 and leave message null.
         */
        fun success(api: String, data: Any? = null): String = HybridResponse(api = api, code = 0, data = data).toJson()
        fun failure(api: String, code: Int, message: String, data: Any? = null): String =
            HybridResponse(api = api, code = code, message = message, data = data).toJson()
    }
}

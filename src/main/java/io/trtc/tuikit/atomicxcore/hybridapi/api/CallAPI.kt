/*
 * Maps hybrid call requests onto the shared CallStore instance, using one completion factory for
 * every method. accept, hangup and reject take no parameters and forward straight away. The other
 * methods pull typed values out of the request's parameter map, with fallbacks, before calling the
 * store. Every response carries request.api, plus either nothing or the store's failure code and
 * message.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class CallAPI(private val context: Context) {

    /**
     * Builds a fresh handler for each request so the response is tagged with that request's api.
     * Success sends no data payload.
     */
    private fun createCompletionHandler(request: HybridRequest, callback: (String) -> Unit): CompletionHandler {
        return object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(api = request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(api = request.api, code = code, message = desc))
            }
        }
    }

    fun accept(request: HybridRequest, callback: (String) -> Unit) {
        CallStore.shared.accept(createCompletionHandler(request, callback))
    }

    fun calls(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        // Only a real list is accepted here, with no JSON-string fallback. Non-string IDs are
        // dropped, and a missing list becomes empty.
        val participantIds = (params?.get("participantIds") as? List<*>)?.filterIsInstance<String>() ?: emptyList()
        // The number is matched against each CallMediaType value. An absent value uses 1, and a
        // value no entry matches, such as 99, falls back to Video.
        val mediaTypeValue = (params?.get("mediaType") as? Number)?.toInt() ?: 1
        val mediaType = CallMediaType.entries.firstOrNull { it.value == mediaTypeValue } ?: CallMediaType.Video
        val callParamsRaw = params?.get("params") as? Map<*, *>
        // Unlike BattleConfig in the battle bridge, there is no default: a missing or unparsable
        // params object passes null to the store.
        val callParams = callParamsRaw?.let {
            val callParamsJson = sharedGson.toJson(it)
            runCatching {
                sharedGson.fromJson(callParamsJson, CallParams::class.java)
            }.getOrNull()
        }
        CallStore.shared.calls(
            participantIds = participantIds,
            mediaType = mediaType,
            params = callParams,
            completion = createCompletionHandler(request, callback)
        )
    }

    fun deleteRecentCalls(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        // The key read here is "callIdList", not "callIds".
        val callIds = (params?.get("callIdList") as? List<*>)?.filterIsInstance<String>() ?: emptyList()
        CallStore.shared.deleteRecentCalls(callIds, createCompletionHandler(request, callback))
    }

    fun hangup(request: HybridRequest, callback: (String) -> Unit) {
        CallStore.shared.hangup(createCompletionHandler(request, callback))
    }

    fun invite(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val participantIds = (params?.get("participantIds") as? List<*>)?.filterIsInstance<String>() ?: emptyList()
        val callParamsRaw = params?.get("params") as? Map<*, *>
        val callParams = callParamsRaw?.let {
            val callParamsJson = sharedGson.toJson(it)
            runCatching {
                sharedGson.fromJson(callParamsJson, CallParams::class.java)
            }.getOrNull()
        }
        CallStore.shared.invite(participantIds, callParams, createCompletionHandler(request, callback))
    }

    fun join(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        // A missing or non-string callId is sent as an empty string.
        val callId = params?.get("callId") as? String ?: ""
        CallStore.shared.join(callId, createCompletionHandler(request, callback))
    }

    fun queryRecentCalls(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val cursor = params?.get("cursor") as? String ?: ""
        // A missing count defaults to 20, and fractional values truncate, so 2.9 becomes 2. A
        // missing cursor is sent as an empty string.
        val count = (params?.get("count") as? Number)?.toInt() ?: 20
        // The shared handler's success response holds only the api name, so nothing from the query
        // is placed in the response here.
        CallStore.shared.queryRecentCalls(cursor, count, createCompletionHandler(request, callback))
    }

    fun reject(request: HybridRequest, callback: (String) -> Unit) {
        CallStore.shared.reject(createCompletionHandler(request, callback))
    }
}

package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import callback.OneArgFunction

/**
 * Bridges hybrid requests to LiveAudienceStore. Each method reads its parameters, calls the store
 * for the given liveID, and answers through the callback with a response tagged with request.api.
 */
class LiveAudienceAPI(private val context: Context) {

    fun disableSendMessage(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        // params is nullable. If it is null, or the key is absent or not a String, the ID becomes
        // an empty string and the store call still goes ahead with it.
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        // A missing or non-Boolean isDisable becomes false, so such a request asks for sending to
        // be allowed, not blocked.
        val isDisable = params?.get("isDisable") as? Boolean ?: false
        // The store is looked up by liveID on every call. Either onSuccess or onFailure answers
        // the callback.
        LiveAudienceStore.create(liveID).disableSendMessage(userID, isDisable, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                // The store's code and desc are passed through unchanged so the caller sees the
                // original error.
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun fetchAudienceList(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        LiveAudienceStore.create(liveID).fetchAudienceList(object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun kickUserOutOfRoom(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        LiveAudienceStore.create(liveID).kickUserOutOfRoom(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun revokeAdministrator(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        LiveAudienceStore.create(liveID).revokeAdministrator(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun setAdministrator(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        LiveAudienceStore.create(liveID).setAdministrator(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}

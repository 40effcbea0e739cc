package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import callback.OneArgFunction

/**
 * Routes gift requests to the GiftStore for the given liveID, and every reply carries request.api.
 */
class GiftAPI(private val context: Context) {

    fun setLanguage(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        // A missing liveID or language is passed on as an empty string instead of rejecting the
        // request.
        val liveID = params?.get("liveID") as? String ?: ""
        val language = params?.get("language") as? String ?: ""
        // The store is looked up through GiftStore.create on every call rather than being held by
        // this class.
        GiftStore.create(liveID).setLanguage(language)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun refreshUsableGifts(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val completionHandler = object : CompletionHandler {
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }

            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
        }
        // Success or failure is reported only when the store invokes the completion handler.
        GiftStore.create(liveID).refreshUsableGifts(completionHandler)
    }

    fun sendGift(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val giftID = params?.get("giftID") as? String ?: ""
        // A missing count becomes 0, and a fractional count such as 2.5 is truncated to 2.
        val count = (params?.get("count") as? Number)?.toInt() ?: 0
        val completionHandler = object : CompletionHandler {
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }

            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
        }
        GiftStore.create(liveID).sendGift(giftID, count, completionHandler)
    }
}

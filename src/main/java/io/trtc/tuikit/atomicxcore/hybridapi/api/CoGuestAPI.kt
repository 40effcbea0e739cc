/*
 * Bridges string-based hybrid calls for co-guest seat actions onto CoGuestStore. Every public
 * method takes the same path: it pulls a parameter map out of the HybridRequest and reads typed
 * fields from it, falling back when a field is missing or has the wrong type. It then gets a store
 * for the request's liveID and runs one store operation. The store's CompletionHandler result is
 * turned into a string by HybridResponse, tagged with request.api, and passed to the caller's
 * callback. Apart from the context, the class keeps no state between calls, and each request's
 * liveID picks the store it works on.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.api.RequestParamsHelper.getRequestParams

/**
 * Methods return nothing; each result reaches the caller only when the store invokes the
 * CompletionHandler.
 */
class CoGuestAPI(private val context: Context) {

    fun acceptApplication(request: HybridRequest, callback: (String) -> Unit) {
        // Every read below uses params?. so a null map does not throw. Each field then takes its
        // default and the store call still runs.
        val params = getRequestParams(request, "request", callback, "callback")
        // A missing or non-string liveID becomes the empty string instead of ending the call, and
        // the store is created with that value.
        val liveID = params?.get("liveID") as? String ?: ""
        // userID stays nullable and is passed on as is, so a non-string value also arrives as
        // null.
        val userID = params?.get("userID") as? String
        CoGuestStore.create(liveID).acceptApplication(userID, object : CompletionHandler {
            // Both outcomes carry request.api so the hybrid side can match the response to its
            // call. On failure the store's code and desc are forwarded unchanged.
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun acceptInvitation(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // The inviterID handling matches userID in acceptApplication: it is nullable, with no
        // fallback.
        val inviterID = params?.get("inviterID") as? String
        CoGuestStore.create(liveID).acceptInvitation(inviterID, object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun applyForSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // Any Number subtype is accepted and truncated by toInt, so 2.9 becomes seat 2. A missing
        // or non-numeric seatIndex gives -1, and timeout likewise gives 0.
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: -1
        val timeout = (params?.get("timeout") as? Number)?.toInt() ?: 0
        // extraInfo is optional and null when absent or not a string.
        val extraInfo = params?.get("extraInfo") as? String
        CoGuestStore.create(liveID).applyForSeat(seatIndex, timeout, extraInfo, object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun cancelApplication(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // Only liveID is read here, because the store call takes no user or seat argument.
        CoGuestStore.create(liveID).cancelApplication(object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun cancelInvitation(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // Unlike userID and inviterID, inviteeID falls back to the empty string, not null.
        val inviteeID = params?.get("inviteeID") as? String ?: ""
        CoGuestStore.create(liveID).cancelInvitation(inviteeID, object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun disconnect(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        CoGuestStore.create(liveID).disconnect(object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun inviteToSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val inviteeID = params?.get("inviteeID") as? String ?: ""
        // Same fallbacks and truncation as applyForSeat: -1 for the seat and 0 for the timeout.
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: -1
        val timeout = (params?.get("timeout") as? Number)?.toInt() ?: 0
        val extraInfo = params?.get("extraInfo") as? String
        CoGuestStore.create(liveID).inviteToSeat(inviteeID, seatIndex, timeout, extraInfo, object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun rejectApplication(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // A null userID is forwarded to rejectApplication unchanged, as in acceptApplication.
        val userID = params?.get("userID") as? String
        CoGuestStore.create(liveID).rejectApplication(userID, object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun rejectInvitation(request: HybridRequest, callback: (String) -> Unit) {
        val params = getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // A null inviterID is forwarded unchanged, as in acceptInvitation.
        val inviterID = params?.get("inviterID") as? String
        CoGuestStore.create(liveID).rejectInvitation(inviterID, object : CompletionHandler {
            override fun onSuccess() = callback.invoke(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback.invoke(HybridResponse.failure(request.api, code, desc))
        })
    }
}

/*
 * Exposes live-room seat operations to a hybrid bridge by turning each HybridRequest into a call
 * on the LiveSeatStore for the request's liveID. Every method reads its arguments from the
 * request's params map and falls back to a default when a key is missing or has the wrong type. It
 * then calls create(liveID) and the matching store operation. The result goes back as a string
 * built by HybridResponse.success or failure, tagged with request.api so the caller can match it
 * to its request. The class keeps nothing between calls except the constructor's context, so the
 * methods can be called in any order.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

/**
 * Every public method has the same shape, taking the request and a callback that receives the
 * serialized response string.
 */
class LiveSeatAPI(private val context: Context) {

    /**
     * The callback is invoked from the store's CompletionHandler, so the response arrives whenever
     * the store reports the outcome rather than before this method returns.
     */
    fun closeRemoteCamera(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // The safe cast with the elvis operator yields "" when params is null, the key is absent
        // or the value is not a String (for example the number 42). That empty ID is still passed
        // on, so rejecting it is left to the store.
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        // The store is obtained from create(liveID) on each call instead of being held in a field,
        // so every request targets the room it names.
        LiveSeatStore.create(liveID).closeRemoteCamera(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                // The store's error code and description are passed through unchanged, along with
                // request.api.
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Mirrors closeRemoteCamera, reading liveID and userID with the same empty-string defaults.
     */
    fun closeRemoteMicrophone(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        LiveSeatStore.create(liveID).closeRemoteMicrophone(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Same parameter handling as the close methods; only the store operation differs.
     */
    fun kickUserOutOfSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        LiveSeatStore.create(liveID).kickUserOutOfSeat(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Only liveID is read here and no userID is sent to the store.
     */
    fun leaveSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        LiveSeatStore.create(liveID).leaveSeat(object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun lockSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        // Any Number is accepted, so a bridge value of 2.0 becomes 2 and 2.7 is truncated to 2. A
        // missing or non-numeric value becomes 0.
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: 0
        LiveSeatStore.create(liveID).lockSeat(seatIndex, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun moveUserToSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        val targetIndex = (params?.get("targetIndex") as? Number)?.toInt() ?: 0
        // The policy integer defaults to 0 when absent and is mapped by MoveSeatPolicy.parse.
        // targetIndex gets the same Number-to-Int truncation as seatIndex.
        val policy = MoveSeatPolicy.parse((params?.get("policy") as? Number)?.toInt() ?: 0)
        LiveSeatStore.create(liveID).moveUserToSeat(userID, targetIndex, policy, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * The store's muteMicrophone takes no handler, so this method cannot see an outcome.
     */
    fun muteMicrophone(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        LiveSeatStore.create(liveID).muteMicrophone()
        // Success is reported as soon as the store call returns.
        callback.invoke(HybridResponse.success(request.api))
    }

    fun openRemoteCamera(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        // The default policy integer here is 1, unlike the 0 used for MoveSeatPolicy, before
        // DeviceControlPolicy.parse maps it.
        val policy = DeviceControlPolicy.parse((params?.get("policy") as? Number)?.toInt() ?: 1)
        LiveSeatStore.create(liveID).openRemoteCamera(userID, policy, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Same parsing as openRemoteCamera, including the policy default of 1.
     */
    fun openRemoteMicrophone(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        val policy = DeviceControlPolicy.parse((params?.get("policy") as? Number)?.toInt() ?: 1)
        LiveSeatStore.create(liveID).openRemoteMicrophone(userID, policy, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Reads seatIndex exactly as lockSeat does, so a missing index requests index 0.
     */
    fun takeSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: 0
        LiveSeatStore.create(liveID).takeSeat(seatIndex, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Counterpart of lockSeat with identical seatIndex parsing and defaults.
     */
    fun unlockSeat(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: 0
        LiveSeatStore.create(liveID).unlockSeat(seatIndex, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Unlike muteMicrophone, this store call takes a CompletionHandler, so failures reach the
     * bridge as failure responses.
     */
    fun unmuteMicrophone(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        LiveSeatStore.create(liveID).unmuteMicrophone(object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}

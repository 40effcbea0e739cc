package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import callback.OneArgFunction

/**
 * CoHost Hybrid API
 */
class CoHostAPI(
    private val context: Context
) {

    /**
     * A missing or non-string fromHostLiveID is passed on as null. A missing or non-string liveID
     * becomes "" when the store is created. Every CoHost call here follows these rules.
     */
    fun acceptHostConnection(request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val liveID = params?.get("liveID") as? String
        val fromHostLiveID = params?.get("fromHostLiveID") as? String

        CoHostStore.create(liveID ?: "").acceptHostConnection(
            fromHostLiveID,
            object : CompletionHandler {
                override fun onSuccess() {
                    // Each response carries request.api so the caller can tell which call it
                    // answers. Failures also pass the store's code and desc through unchanged.
                    callback.invoke(HybridResponse.success(request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }

    fun cancelHostConnection(request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val liveID = params?.get("liveID") as? String
        val toHostLiveID = params?.get("toHostLiveID") as? String

        CoHostStore.create(liveID ?: "").cancelHostConnection(
            toHostLiveID,
            object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }

    /**
     * This call only needs liveID, because exiting is not tied to a particular peer host.
     */
    fun exitHostConnection(request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val liveID = params?.get("liveID") as? String

        CoHostStore.create(liveID ?: "").exitHostConnection(
            object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }

    fun rejectHostConnection(request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val liveID = params?.get("liveID") as? String
        val fromHostLiveID = params?.get("fromHostLiveID") as? String

        CoHostStore.create(liveID ?: "").rejectHostConnection(
            fromHostLiveID,
            object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }

    fun requestHostConnection(request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val liveID = params?.get("liveID") as? String
        // Unlike the other peer IDs in this class, a missing targetHostLiveID becomes "" instead
        // of null.
        val targetHostLiveID = params?.get("targetHostLiveID") as? String ?: ""
        // The value is read as Number because bridged JSON numbers may arrive as Double. toInt()
        // truncates, so 2.0 becomes 2 and 2.7 also becomes 2. An absent or non-numeric value falls
        // back to 1.
        val layoutTemplateValue = (params?.get("layoutTemplate") as? Number)?.toInt() ?: 1
        // An absent or non-numeric timeout is passed as 0.
        val timeout = (params?.get("timeout") as? Number)?.toInt() ?: 0
        val extraInfo = params?.get("extraInfo") as? String

        CoHostStore.create(liveID ?: "").requestHostConnection(
            targetHostLiveID,
            CoHostLayoutTemplate.parse(layoutTemplateValue),
            timeout,
            extraInfo,
            object : CompletionHandler {
                override fun onSuccess() {
                    callback.invoke(HybridResponse.success(request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }
}

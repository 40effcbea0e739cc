/*
 * Handles the bridge's like request: it reads liveID and count from the request, sends the likes
 * through a LikeStore for that live room, and reports success or failure through callback.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

internal class LikeAPI(private val context: Context) {

    fun sendLike(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val count = (params?.get("count") as? Number)?.toInt() ?: 0
        // A store is obtained for each call, keyed by liveID, which defaults to "" if it is
        // absent.
        val store = LikeStore.create(liveID)
        store.sendLike(count, object : CompletionHandler {
            override fun onSuccess() {
                // This replies with HybridResponse directly, keyed by the api name, instead of the
                // chat helpers that GroupMemberAPI uses.
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}

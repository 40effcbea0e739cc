/*
 * Applies basic beauty levels from bridge requests to the shared BaseBeautyStore. Each setter
 * reads one numeric parameter as a Float, uses 0f when it is missing or not a number, and forwards
 * it to BaseBeautyStore.shared(). The callback gets a success response right after the store call.
 * reset clears all levels through the same singleton.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class BaseBeautyAPI(private val context: Context) {

    fun setSmoothLevel(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // Any Number is converted to Float, so 5 becomes 5.0f; no range check is done here, and
        // the value goes to the store as given.
        val smoothLevel = (params?.get("smoothLevel") as? Number)?.toFloat() ?: 0f
        BaseBeautyStore.shared().setSmoothLevel(smoothLevel)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setWhitenessLevel(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val whitenessLevel = (params?.get("whitenessLevel") as? Number)?.toFloat() ?: 0f
        BaseBeautyStore.shared().setWhitenessLevel(whitenessLevel)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setRuddyLevel(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val ruddyLevel = (params?.get("ruddyLevel") as? Number)?.toFloat() ?: 0f
        BaseBeautyStore.shared().setRuddyLevel(ruddyLevel)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun reset(request: HybridRequest, callback: (String) -> Unit) {
        // Takes no parameters, and success is reported right after the store reset returns.
        BaseBeautyStore.shared().reset()
        callback.invoke(HybridResponse.success(request.api))
    }
}

/*
 * Applies voice-effect settings from bridge requests to the shared AudioEffectStore and reports
 * back through the callback. Each method reads one value from request.params, falls back to 0 or
 * false when the key is missing or has the wrong type, and passes it to AudioEffectStore.shared().
 * The callback then gets a success response tagged with request.api right after the store call,
 * since no result is checked. The settings live in the store singleton, so they stay in effect
 * across calls until reset.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class AudioEffectAPI(private val context: Context) {

    fun setAudioChangerType(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // Any Number is accepted, so integer and floating values both work; toInt truncates, so
        // 2.9 becomes 2, and a missing or non-numeric value becomes 0 before parse.
        val changerType = (params?.get("changerType") as? Number)?.toInt() ?: 0
        val type = AudioChangerType.parse(changerType)
        AudioEffectStore.shared().setAudioChangerType(type)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setAudioReverbType(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val reverbType = (params?.get("reverbType") as? Number)?.toInt() ?: 0
        val type = AudioReverbType.parse(reverbType)
        AudioEffectStore.shared().setAudioReverbType(type)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setVoiceEarMonitorEnable(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // Only a real Boolean counts, so a string such as "true" falls back to false and turns
        // monitoring off.
        val enable = params?.get("enable") as? Boolean ?: false
        AudioEffectStore.shared().setVoiceEarMonitorEnable(enable)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setVoiceEarMonitorVolume(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // The volume is not range-checked here and is forwarded as is; 55.8 becomes 55.
        val volume = (params?.get("volume") as? Number)?.toInt() ?: 0
        AudioEffectStore.shared().setVoiceEarMonitorVolume(volume)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun reset(request: HybridRequest, callback: (String) -> Unit) {
        // Takes no parameters, so any params in the request are ignored.
        AudioEffectStore.shared().reset()
        callback.invoke(HybridResponse.success(request.api))
    }
}

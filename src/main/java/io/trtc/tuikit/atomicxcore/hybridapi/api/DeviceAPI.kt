package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import callback.OneArgFunction

/**
 * Routes bridge requests to the shared DeviceStore. Every reply is tagged with request.api so the
 * caller can match it to its request.
 */
class DeviceAPI(private val context: Context) {

    fun openLocalCamera(request: HybridRequest, callback: OneArgFunction) {
        // If params is null, every lookup falls back to its default, so the camera opens on the
        // front side.
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        // A missing or non-Boolean isFront selects the front camera.
        val isFront = params?.get("isFront") as? Boolean ?: true
        val completionHandler = object : CompletionHandler {
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }

            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
        }
        // The reply waits for the store's completion handler, so the caller gets either the
        // failure code and description or a success, not an early success.
        DeviceStore.shared().openLocalCamera(isFront, completionHandler)
    }

    fun closeLocalCamera(request: HybridRequest, callback: OneArgFunction) {
        // Closing takes no completion handler, so success is reported as soon as the call returns.
        DeviceStore.shared().closeLocalCamera()
        callback.invoke(HybridResponse.success(request.api))
    }

    fun openLocalMicrophone(request: HybridRequest, callback: OneArgFunction) {
        val completionHandler = object : CompletionHandler {
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }

            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
        }
        DeviceStore.shared().openLocalMicrophone(completionHandler)
    }

    fun closeLocalMicrophone(request: HybridRequest, callback: OneArgFunction) {
        DeviceStore.shared().closeLocalMicrophone()
        callback.invoke(HybridResponse.success(request.api))
    }

    fun startScreenShare(request: HybridRequest, callback: OneArgFunction) {
        // Success here only means the call to the store returned; nothing waits for screen sharing
        // to actually start.
        DeviceStore.shared().startScreenShare()
        callback.invoke(HybridResponse.success(request.api))
    }

    fun stopScreenShare(request: HybridRequest, callback: OneArgFunction) {
        DeviceStore.shared().stopScreenShare()
        callback.invoke(HybridResponse.success(request.api))
    }

    fun switchCamera(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        val isFront = params?.get("isFront") as? Boolean ?: true
        DeviceStore.shared().switchCamera(isFront)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun switchMirror(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        // Casting to Number accepts both integer and floating values from the bridge. toInt
        // truncates, so 1.9 becomes 1, and a missing value becomes 0.
        val mirrorType = (params?.get("mirrorType") as? Number)?.toInt() ?: 0
        DeviceStore.shared().switchMirror(MirrorType.parse(mirrorType))
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setAudioRoute(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        val audioRoute = (params?.get("audioRoute") as? Number)?.toInt() ?: 0
        DeviceStore.shared().setAudioRoute(AudioRoute.parse(audioRoute))
        callback.invoke(HybridResponse.success(request.api))
    }

    fun updateVideoQuality(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        // Quality falls back to 1, unlike the other numeric fields in this class, which fall back
        // to 0.
        val quality = (params?.get("quality") as? Number)?.toInt() ?: 1
        DeviceStore.shared().updateVideoQuality(VideoQuality.parse(quality))
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setCaptureVolume(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        // The volume is forwarded without a range check, and a fractional value such as 80.6
        // arrives as 80.
        val volume = (params?.get("volume") as? Number)?.toInt() ?: 0
        DeviceStore.shared().setCaptureVolume(volume)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun setOutputVolume(request: HybridRequest, callback: OneArgFunction) {
        val params = RequestParamsHelper.getParams(request, "request", callback, "callback")
        val volume = (params?.get("volume") as? Number)?.toInt() ?: 0
        DeviceStore.shared().setOutputVolume(volume)
        callback.invoke(HybridResponse.success(request.api))
    }

    fun reset(request: HybridRequest, callback: OneArgFunction) {
        DeviceStore.shared().reset()
        callback.invoke(HybridResponse.success(request.api))
    }
}

/*
 * Forwards DeviceStore's device state to a hybrid layer as named "state" events. startObserving
 * starts one coroutine per device property, and each sends every value it collects through
 * dispatchEvent under a key built from baseKey with the property name filled in.
 * dispatchCurrentState answers a request for one named property with a snapshot of its present
 * value, shaped like the streamed events, so a listener gets a value without waiting for a change.
 * Both paths use the same thirteen property names, and each payload map holds one entry named
 * after its property.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Dispatcher for DeviceStore (state subscription).
 * 
 * Manages 13 subscription keys:
 * DeviceState:
 * 1. networkInfo - Network quality info changes
 * 2. microphoneStatus - Microphone status changes
 * 3. currentAudioRoute - Audio route changes
 * 4. screenStatus - Screen sharing status changes
 * 5. localMirrorType - Local mirror type changes
 * DeviceState (camera):
 * 6. cameraLastError - Camera error changes
 * 7. cameraStatus - Camera status changes
 * 8. localVideoQuality - Video quality changes
 * 9. isFrontCamera - Camera position changes
 * DeviceState (microphone):
 * 10. microphoneLastError - Microphone error changes
 * DeviceState (volume):
 * 11. captureVolume - Capture volume changes
 * 12. currentMicVolume - Current mic level changes
 * DeviceState (speaker):
 * 13. outputVolume - Output volume changes
 */
class DeviceDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {

    /**
     * Template for every event key. Each emission copies it and sets only name, so the "state" and
     * "DeviceStore" fields and the remaining arguments are shared by all thirteen properties.
     */
    private val baseKey = HybridListenerKey(
        "state",
        "DeviceStore",
        "",
        null,
        null
    )

    override fun startObserving() {
        // Each property gets its own launch because collect suspends for as long as the flow keeps
        // emitting, so one coroutine could not collect two flows in turn. All collectors run on
        // Dispatchers.Main inside observerScope.
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.microphoneStatus.collect { status ->
                val key = baseKey.copy(name = "microphoneStatus")
                // The status is unwrapped with .value so the payload carries the inner value
                // rather than the wrapper object. The error, camera, mirror, quality, route and
                // screen properties below are unwrapped the same way.
                dispatchEvent(key, mutableMapOf("microphoneStatus" to status.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.microphoneLastError.collect { error ->
                val key = baseKey.copy(name = "microphoneLastError")
                dispatchEvent(key, mutableMapOf("microphoneLastError" to error.value))
            }
        }

        // Capture volume
        observerScope.launch(Dispatchers.Main) {
            // captureVolume, currentMicVolume, outputVolume and isFrontCamera are forwarded
            // exactly as collected, with no .value unwrapping, unlike the status and error
            // properties.
            DeviceStore.shared().deviceState.captureVolume.collect { value ->
                val key = baseKey.copy(name = "captureVolume")
                dispatchEvent(key, mutableMapOf("captureVolume" to value))
            }
        }

        // Current microphone level
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.currentMicVolume.collect { value ->
                val key = baseKey.copy(name = "currentMicVolume")
                dispatchEvent(key, mutableMapOf("currentMicVolume" to value))
            }
        }

        // Output (speaker) volume
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.outputVolume.collect { value ->
                val key = baseKey.copy(name = "outputVolume")
                dispatchEvent(key, mutableMapOf("outputVolume" to value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.cameraStatus.collect { status ->
                val key = baseKey.copy(name = "cameraStatus")
                dispatchEvent(key, mutableMapOf("cameraStatus" to status.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.cameraLastError.collect { error ->
                val key = baseKey.copy(name = "cameraLastError")
                dispatchEvent(key, mutableMapOf("cameraLastError" to error.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.isFrontCamera.collect { isFrontCamera ->
                val key = baseKey.copy(name = "isFrontCamera")
                dispatchEvent(key, mutableMapOf("isFrontCamera" to isFrontCamera))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.localMirrorType.collect { mirrorType ->
                val key = baseKey.copy(name = "localMirrorType")
                dispatchEvent(key, mutableMapOf("localMirrorType" to mirrorType.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.localVideoQuality.collect { quality ->
                val key = baseKey.copy(name = "localVideoQuality")
                dispatchEvent(key, mutableMapOf("localVideoQuality" to quality.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.currentAudioRoute.collect { route ->
                val key = baseKey.copy(name = "currentAudioRoute")
                dispatchEvent(key, mutableMapOf("currentAudioRoute" to route.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.screenStatus.collect { status ->
                val key = baseKey.copy(name = "screenStatus")
                dispatchEvent(key, mutableMapOf("screenStatus" to status.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            // networkInfo is the only property sent as a string. sharedGson serializes the whole
            // object, so the receiving side must parse JSON instead of reading a plain value.
            DeviceStore.shared().deviceState.networkInfo.collect { networkInfo ->
                val key = baseKey.copy(name = "networkInfo")
                // Full NetworkInfo object as JSON
                dispatchEvent(key, mutableMapOf("networkInfo" to sharedGson.toJson(networkInfo)))
            }
        }
    }

    /**
     * Stopping only empties keys from Dispatcher. This method does not touch observerScope or the
     * collectors started in startObserving.
     */
    override fun stopObserving() {
        keys.clear()
    }

    /**
     * Sends one snapshot event for the property named by key.name, reusing the caller's key
     * unchanged so the event matches the key the listener used. Each branch reads the flow's
     * current value, and wrapped types need a second .value to give the same payload shape as the
     * collectors above. For example, name "cameraStatus" yields {"cameraStatus":
     * cameraStatus.value.value}. A name that matches no branch sends nothing, because the when has
     * no else.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        // Read once so every branch works from the same state holder returned by
        // DeviceStore.shared().
        val deviceState = DeviceStore.shared().deviceState
        when (key.name) {
            "microphoneStatus" -> {
                // The first .value is the flow's current element, and the second is the inner
                // value that the matching collector in startObserving also sends.
                dispatchEvent(key, mapOf("microphoneStatus" to deviceState.microphoneStatus.value.value))
            }
            "microphoneLastError" -> {
                dispatchEvent(key, mapOf("microphoneLastError" to deviceState.microphoneLastError.value.value))
            }
            "captureVolume" -> {
                // Volumes and isFrontCamera need only one .value, which matches the collectors
                // that forward them as is.
                dispatchEvent(key, mapOf("captureVolume" to deviceState.captureVolume.value))
            }
            "currentMicVolume" -> {
                dispatchEvent(key, mapOf("currentMicVolume" to deviceState.currentMicVolume.value))
            }
            "outputVolume" -> {
                dispatchEvent(key, mapOf("outputVolume" to deviceState.outputVolume.value))
            }
            "cameraStatus" -> {
                dispatchEvent(key, mapOf("cameraStatus" to deviceState.cameraStatus.value.value))
            }
            "cameraLastError" -> {
                dispatchEvent(key, mapOf("cameraLastError" to deviceState.cameraLastError.value.value))
            }
            "isFrontCamera" -> {
                dispatchEvent(key, mapOf("isFrontCamera" to deviceState.isFrontCamera.value))
            }
            "localMirrorType" -> {
                dispatchEvent(key, mapOf("localMirrorType" to deviceState.localMirrorType.value.value))
            }
            "localVideoQuality" -> {
                dispatchEvent(key, mapOf("localVideoQuality" to deviceState.localVideoQuality.value.value))
            }
            "currentAudioRoute" -> {
                dispatchEvent(key, mapOf("currentAudioRoute" to deviceState.currentAudioRoute.value.value))
            }
            "screenStatus" -> {
                dispatchEvent(key, mapOf("screenStatus" to deviceState.screenStatus.value.value))
            }
            "networkInfo" -> {
                // Serialized with sharedGson here too, so a snapshot and a streamed networkInfo
                // event carry the same JSON string form.
                dispatchEvent(key, mapOf("networkInfo" to sharedGson.toJson(deviceState.networkInfo.value)))
            }
        }
    }
}

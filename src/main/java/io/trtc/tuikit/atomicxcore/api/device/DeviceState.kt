/*
 * Groups device-related observable values into one holder: microphone, camera, screen, audio
 * route, volumes and network. Each value is a StateFlow that can be read now or collected for
 * changes.
 */
package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

/**
 * Holds StateFlow objects rather than plain values, so the generated equals and copy work on the
 * flows themselves, not on their current values.
 */
data class DeviceState(
    val microphoneStatus: StateFlow<DeviceStatus>,
    val microphoneLastError: StateFlow<DeviceError>,
    val captureVolume: StateFlow<Int>,
    val currentMicVolume: StateFlow<Int>,
    val outputVolume: StateFlow<Int>,
    val cameraStatus: StateFlow<DeviceStatus>,
    val cameraLastError: StateFlow<DeviceError>,
    val isFrontCamera: StateFlow<Boolean>,
    val localMirrorType: StateFlow<MirrorType>,
    val localVideoQuality: StateFlow<VideoQuality>,
    val currentAudioRoute: StateFlow<AudioRoute>,
    val screenStatus: StateFlow<DeviceStatus>,
    val networkInfo: StateFlow<NetworkInfo>,
    val networkType: StateFlow<NetworkType>
)

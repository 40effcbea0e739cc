/*
 * Applies the room engine's answer to opening a camera to the store's camera flows and then to the
 * completion handler. On success it sets status ON, clears the error, records which side is open
 * and applies the mirror. On failure it sets OFF and records the mapped device error.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

/**
 * Room-engine answer to opening the camera: ON, the side opened and its mirror on success, else
 * OFF with the device error.
 */
internal class OpenCameraCallback(
    private val store: DeviceStoreImpl,
    private val isFront: Boolean,
    private val completion: CompletionHandler?,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.cameraStatus.value = DeviceStatus.ON
        store.cameraError.value = DeviceError.NO_ERROR
        // frontCamera is written before updateMirror so the store's side matches the isFront that
        // updateMirror receives.
        store.frontCamera.value = isFront
        // The current mirror mode is applied again with the side just opened, since whether
        // mirroring shows can depend on the side.
        store.updateMirror(store.mirrorMode.value, isFront)
        completion?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.cameraStatus.value = DeviceStatus.OFF
        store.cameraError.value = DeviceTypeMapper.toDeviceError(error)
        completion?.onFailure(error.value, message ?: "")
    }
}

/*
 * Applies the room engine's answer to opening the microphone to micStatus and micError, and then
 * to the optional handler. Its effect on the state matches the call-engine variant, which differs
 * only in taking an integer error code.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

/**
 * Room-engine answer to opening the microphone: ON on success, else OFF with the device error.
 */
internal class OpenMicrophoneCallback(
    private val store: DeviceStoreImpl,
    private val completion: CompletionHandler?,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.micStatus.value = DeviceStatus.ON
        store.micError.value = DeviceError.NO_ERROR
        completion?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.micStatus.value = DeviceStatus.OFF
        // A failure both turns the microphone OFF and records why.
        store.micError.value = DeviceTypeMapper.toDeviceError(error)
        completion?.onFailure(error.value, message ?: "")
    }
}

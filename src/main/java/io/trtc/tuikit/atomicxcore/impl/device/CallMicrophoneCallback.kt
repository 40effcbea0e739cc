/*
 * Turns the call engine's answer to opening the microphone into the store's micStatus and
 * micError, and then into the optional completion handler. The flows are written before the
 * handler runs, so a handler reading the store sees the outcome.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

/**
 * Call-engine answer to opening the microphone: ON on success, else OFF with the device error.
 */
internal class CallMicrophoneCallback(
    private val store: DeviceStoreImpl,
    private val completion: CompletionHandler?,
) : TUICommonDefine.Callback {
    override fun onSuccess() {
        store.micStatus.value = DeviceStatus.ON
        store.micError.value = DeviceError.NO_ERROR
        completion?.onSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        store.micStatus.value = DeviceStatus.OFF
        // The engine's integer code is mapped to its Error value and then to DeviceError; the
        // handler still receives the raw integer code.
        store.micError.value = DeviceTypeMapper.toDeviceError(TUICommonDefine.Error.fromInt(errorCode))
        completion?.onFailure(errorCode, errorMessage ?: "")
    }
}

package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Room-engine answer to opening the front camera for a camera test: the mirror is applied on
 * success; the camera state flows are left as they are.
 */
internal class CameraTestCallback(
    private val store: DeviceStoreImpl,
    private val completion: CompletionHandler?,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.updateMirror(store.mirrorMode.value, true)
        completion?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.cameraError.value = DeviceTypeMapper.toDeviceError(error)
        completion?.onFailure(error.value, message ?: "")
    }
}

/*
 * Writes each emitted DeviceStatus into the room state's camera-opened LiveData: true only for ON,
 * false for every other status. setValue must run on the main thread, so the collecting coroutine
 * has to run there.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

// 收集摄像头状态
internal class CameraStatusCollector2(
    private val viewModel: LiveRoomStateManager
) : FlowCollector<DeviceStatus> {
    
    override suspend fun emit(value: DeviceStatus) {
        (viewModel.roomState.mediaState.isCameraOpened as MutableLiveData<Boolean>).setValue(value == DeviceStatus.ON)
    }
}

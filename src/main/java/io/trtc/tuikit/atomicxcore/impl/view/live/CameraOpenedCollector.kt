/*
 * Writes each emitted device status into the room's camera-opened LiveData.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

internal class CameraOpenedCollector(private val store: LiveRoomStateManager) : FlowCollector<DeviceStatus> {
    /**
     * Any status other than ON, including OFF, writes false; setValue must run on the main thread.
     */
    override suspend fun emit(value: DeviceStatus) {
        (store.roomState.mediaState.isCameraOpened as MutableLiveData<Boolean>).setValue(value == DeviceStatus.ON)
    }
}

/*
 * Forwards each emitted front-camera flag unchanged into the room state's front-camera LiveData.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.FlowCollector

internal class FrontCameraCollector(private val store: LiveRoomStateManager) : FlowCollector<Boolean> {
    /**
     * The cast fails if the exposed LiveData is not mutable, and setValue needs the main thread.
     */
    override suspend fun emit(value: Boolean) {
        (store.roomState.mediaState.isFrontCamera as MutableLiveData<Boolean>).setValue(value)
    }
}

/*
 * Forwards each emitted mirror flag unchanged into the room state's mirror-enabled LiveData.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.FlowCollector

internal class MirrorEnabledCollector(private val store: LiveRoomStateManager) : FlowCollector<Boolean> {
    /**
     * The same cast and main-thread rule as the other collectors applies.
     */
    override suspend fun emit(value: Boolean) {
        (store.roomState.mediaState.isMirrorEnabled as MutableLiveData<Boolean>).setValue(value)
    }
}

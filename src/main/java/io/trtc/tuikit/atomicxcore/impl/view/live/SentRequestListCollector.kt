/*
 * Each emitted list of seat users replaces the co-host state's sentConnectionRequestList, with
 * every entry mapped through SeatUserConverter, so order follows the emission.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.impl.live.SeatUserConverter
import kotlinx.coroutines.flow.FlowCollector

internal class SentRequestListCollector(private val viewModel: LiveRoomStateManager) :
    FlowCollector<List<SeatUserInfo>> {
    /**
     * The assignment uses LiveData's setValue, which must run on the main thread; the cast needs
     * the LiveData to be mutable.
     */
    override suspend fun emit(value: List<SeatUserInfo>) {
        (viewModel.roomState.coHostState.sentConnectionRequestList
                as MutableLiveData<List<TUILiveConnectionManager.ConnectionUser>>).value =
            value.map { SeatUserConverter.toConnectionUser(it) }
    }
}

/*
 * Copies the incoming co-host connection request into the room state's receivedConnectionRequest.
 * A non-null SeatUserInfo is converted by SeatUserConverter into the engine's ConnectionUser and
 * published, and null clears the value, so observers see either the latest request or nothing.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.impl.live.SeatUserConverter
import kotlinx.coroutines.flow.FlowCollector

// 收集连接请求
internal class ConnectionRequestCollector(
    private val viewModel: LiveRoomStateManager
) : FlowCollector<SeatUserInfo?> {
    
    override suspend fun emit(value: SeatUserInfo?) {
        // Null means no request is pending. Writing null, rather than skipping it, lets observers
        // drop a request they showed earlier.
        if (value != null) {
            (viewModel.roomState.coHostState.receivedConnectionRequest
                    as MutableLiveData<TUILiveConnectionManager.ConnectionUser?>).setValue(
                SeatUserConverter.toConnectionUser(value))
        } else {
            (viewModel.roomState.coHostState.receivedConnectionRequest
                    as MutableLiveData<TUILiveConnectionManager.ConnectionUser?>).setValue(null)
        }
    }
}

package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import kotlinx.coroutines.flow.combine

/**
 * Observes the local mirror type together with the front-camera flag.
 */
internal class DeviceStateObserverLambda(
    private val viewModel: LiveRoomStateManager,
    private val deviceStore: DeviceStore
) {
    suspend operator fun invoke() {
        // combine waits for both flows to emit once, then re-emits the latest pair on any change.
        combine(
            deviceStore.deviceState.localMirrorType,
            deviceStore.deviceState.isFrontCamera
        ) { mirrorType, isFrontCamera -> mirrorType to isFrontCamera }
            .collect(MirrorAutoResolver(viewModel))
    }
}

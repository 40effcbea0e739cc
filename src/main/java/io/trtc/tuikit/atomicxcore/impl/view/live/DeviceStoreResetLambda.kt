/*
 * Invoking this object suspends on the view model's collectMicrophoneStatus for the given device
 * store.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore

internal class DeviceStoreResetLambda(
    private val viewModel: LiveRoomStateManager,
    private val deviceStore: DeviceStore
) {
    suspend operator fun invoke() {
        viewModel.collectMicrophoneStatus(deviceStore)
    }
}

/*
 * Invoking this object suspends on the view model's collectCameraOpened for the given device
 * store.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore

internal class DeviceStoreCameraLambda(
    private val viewModel: LiveRoomStateManager,
    private val deviceStore: DeviceStore
) {
    suspend operator fun invoke() {
        viewModel.collectCameraOpened(deviceStore)
    }
}

/*
 * Any status other than ON counts as camera closed. The state is written before refreshView, so
 * the redraw sees the new value.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Updates the participant's camera state from the collected status and refreshes the view.
 */
public final class CameraStatusCollector implements FlowCollector {
    public final CallViewController host;

    public CameraStatusCollector(CallViewController host) {
        this.host = host;
    }

    @Override
    public final Object emit(Object status, Continuation $completion) {
        // The emitted value must be a DeviceStatus, or this cast throws.
        DeviceStatus deviceStatus = (DeviceStatus) status;
        host.participantState.setCameraOpened(deviceStatus == DeviceStatus.ON);
        host.refreshView();

        return Unit.INSTANCE;
    }
}

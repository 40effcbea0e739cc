package io.trtc.tuikit.atomicxcore.impl.view.call;

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Updates the participant's microphone state from the collected status and resets the volume level.
 */
public final class MicStatusCollector implements FlowCollector {
    public final CallViewController host;

    public MicStatusCollector(CallViewController host) {
        this.host = host;
    }

    @Override
    public final Object emit(Object status, Continuation $completion) {
        DeviceStatus deviceStatus = (DeviceStatus) status;
        // Any status other than ON marks the microphone closed. The level is then zeroed even when
        // the microphone turns on.
        host.participantState.setMicrophoneOpened(deviceStatus == DeviceStatus.ON);
        // Reset the volume level on every status change
        CallViewController.setVolumeLevel(host, 0);
        return Unit.INSTANCE;
    }
}

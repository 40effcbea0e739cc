/*
 * Receives each participant list a flow emits, keeps those whose camera status is ON, and
 * publishes the filtered list into the owner's adminsFlow, replacing its previous value.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus;
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ParticipantCameraCollector implements FlowCollector {
    public final RoomParticipantStoreImpl owner;

    public ParticipantCameraCollector(RoomParticipantStoreImpl owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object emit(Object allParticipants, Continuation $completion) {
        // A non-List value throws ClassCastException here. A wrong element type fails inside the
        // loop instead.
        List<RoomParticipant> all = (List<RoomParticipant>) allParticipants;

        MutableStateFlow target = owner.adminsFlow;
        // Keep only the participants whose camera is on
        ArrayList<RoomParticipant> cameraOn = new ArrayList<>();
        for (RoomParticipant p : all) {
            if (p.getCameraStatus() == DeviceStatus.ON) {
                cameraOn.add(p);
            }
        }
        // A fresh list is set on every emission, even when empty, so an input with no camera on
        // publishes an empty list. Input order is kept.
        target.setValue(cameraOn);

        return Unit.INSTANCE;
    }
}

/*
 * For each emitted participant list, finds the first participant whose screen share status is ON
 * and stores that participant's user id in the owner's pendingRequestFlow. When no one is sharing,
 * it stores null.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus;
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ParticipantScreenShareCollector implements FlowCollector {
    public final RoomParticipantStoreImpl owner;

    public ParticipantScreenShareCollector(RoomParticipantStoreImpl owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object emit(Object allParticipants, Continuation $completion) {
        List<RoomParticipant> all = (List<RoomParticipant>) allParticipants;

        // findFirst on a list stream returns the earliest match in list order, so with two sharers
        // the one nearer the front wins.
        Object screenShareHost = all.stream()
                .filter(p -> p.getScreenShareStatus() == DeviceStatus.ON)
                .findFirst()
                .orElse(null);

        owner.pendingRequestFlow.setValue(screenShareHost == null ? null : ((RoomParticipant) screenShareHost).getUserID());

        return Unit.INSTANCE;
    }
}

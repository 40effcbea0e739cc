/*
 * Mirrors each emitted CallParticipantInfo into the host's participantState and then triggers a
 * single refreshView.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Copies status, remark and name from the collected participant info and refreshes the view.
 */
public final class ParticipantInfoCollector implements FlowCollector {
    public final CallViewController host;

    public ParticipantInfoCollector(CallViewController host) {
        this.host = host;
    }

    @Override
    public final Object emit(Object participant, Continuation $completion) {
        CallParticipantInfo participantInfo = (CallParticipantInfo) participant;

        host.participantState.setStatus(participantInfo.getStatus());
        host.participantState.setRemark(participantInfo.getRemark());
        host.participantState.setName(participantInfo.getName());
        // The refresh comes after all three setters, so one redraw shows the status, remark and
        // name together rather than a half-updated state.
        host.refreshView();

        return Unit.INSTANCE;
    }

}

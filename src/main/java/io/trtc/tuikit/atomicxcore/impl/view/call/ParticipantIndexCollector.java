/*
 * Looks up the host participant's id in each emitted id-to-Integer map and, when found, passes the
 * value to CallViewController.setVolumeLevel.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Updates the volume level from the collected map's entry for this participant.
 */
public final class ParticipantIndexCollector implements FlowCollector {
    public final CallViewController host;

    public ParticipantIndexCollector(CallViewController host) {
        this.host = host;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object emit(Object indexMap, Continuation $completion) {
        Map<String, Integer> indexMapTyped = (Map<String, Integer>) indexMap;

        Integer index = indexMapTyped.get(host.participantState.getId());
        // An absent key leaves the previous level untouched. For example, a map holding only other
        // participants changes nothing for this view.
        if (index != null) {
            CallViewController.setVolumeLevel(host, index);
        }

        return Unit.INSTANCE;
    }

}

/*
 * Calls updateParticipants on the pip view each time a value is emitted, ignoring the value, just
 * as the map collector does.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class PipParticipantCollector implements FlowCollector {
    public final CallPipView pipController;

    public PipParticipantCollector(CallPipView pipController) {
        this.pipController = pipController;
    }

    @Override
    public final Object emit(Object p, Continuation $completion) {
        pipController.updateParticipants();
        return Unit.INSTANCE;
    }
}

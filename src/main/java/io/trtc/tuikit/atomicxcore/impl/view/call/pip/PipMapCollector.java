/*
 * Calls updateParticipants on the pip view for every emitted map without reading the map, the same
 * call the participant collector makes.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class PipMapCollector implements FlowCollector {
    public final CallPipView pipController;

    public PipMapCollector(CallPipView pipController) {
        this.pipController = pipController;
    }

    @Override
    public final Object emit(Object map, Continuation $completion) {
        pipController.updateParticipants();
        return Unit.INSTANCE;
    }
}

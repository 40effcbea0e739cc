/*
 * Calls the pip view's updateCallInfo for each emitted call info value. The value itself is
 * ignored, so every emission triggers an update.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class PipCallInfoCollector implements FlowCollector {
    public final CallPipView pipController;

    public PipCallInfoCollector(CallPipView pipController) {
        this.pipController = pipController;
    }

    @Override
    public final Object emit(Object info, Continuation $completion) {
        pipController.updateCallInfo();
        return Unit.INSTANCE;
    }
}

/*
 * Takes the call IDs the engine reports as removed and drops the matching calls from the store's
 * shared call set, then tells the optional completion handler it succeeded. On error the call set
 * is left untouched and only the code and message are passed on.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.api.call.CallInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Callback to handle removal of calls and update the call state.
 */
public final class CallRemovalCallback implements TUICommonDefine.ValueCallback<List<String>> {
    public final CallStoreImpl stateHolder;
    public final CompletionHandler completionHandler;

    public CallRemovalCallback(
            CallStoreImpl stateHolder,
            CompletionHandler completionHandler
    ) {
        this.stateHolder = stateHolder;
        this.completionHandler = completionHandler;
    }

    @Override
    public void onSuccess(List<String> removedCallIds) {
        // A null or empty ID list skips the state update but still signals success.
        if (removedCallIds != null && !removedCallIds.isEmpty()) {
            // A set gives constant-time membership checks per call and ignores duplicate IDs.
            Set<String> removedIds = CollectionsKt.toSet(removedCallIds);
            MutableStateFlow<LinkedHashSet<CallInfo>> reconciledState = stateHolder.callIdSet;
            LinkedHashSet<CallInfo> expectedCurrent;
            List<CallInfo> finalCalls;
            // Retry until the filtered set replaces the value it was computed from
            do {
                expectedCurrent = reconciledState.getValue();
                finalCalls = new ArrayList<>();
                // Kept calls stay in their original order because the result is rebuilt into a
                // LinkedHashSet, so current {A,B,C} with removed [B] becomes {A,C}.
                for (CallInfo call : expectedCurrent) {
                    if (!removedIds.contains(call.getCallId())) {
                        finalCalls.add(call);
                    }
                }
            } while (!reconciledState.compareAndSet(expectedCurrent,
                    CollectionsKt.toCollection(finalCalls, new LinkedHashSet<>())));
        }
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (completionHandler != null) {
            // A null message is replaced with an empty string, so the handler always gets non-null
            // text.
            completionHandler.onFailure(errCode, errMsg != null ? errMsg : "");
        }
    }
}

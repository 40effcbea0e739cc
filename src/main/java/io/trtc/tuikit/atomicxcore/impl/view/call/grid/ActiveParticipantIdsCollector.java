/*
 * Turns each emitted set of call participants into the set of ids whose status is not None, and
 * hands that set to the grid view's syncParticipants. Filtering, mapping and deduplication build
 * fresh collections in turn, so the input set is only read.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid;

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo;
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ActiveParticipantIdsCollector implements FlowCollector {
    public final CallGridView gridView;

    public ActiveParticipantIdsCollector(CallGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object emit(Object participants, Continuation $completion) {
        // The emitted value must be a LinkedHashSet; other Set types fail this cast.
        LinkedHashSet<CallParticipantInfo> participantsTyped = (LinkedHashSet<CallParticipantInfo>) participants;
        Iterable source = participantsTyped;
        Collection filtered = new ArrayList();

        for (Object element : source) {
            CallParticipantInfo it = (CallParticipantInfo) element;
            if (it.getStatus() != CallParticipantStatus.None) {
                ((Collection) filtered).add(element);
            }
        }

        Iterable filteredList = (List) filtered;
        Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(filteredList, 10));

        for (Object item : filteredList) {
            CallParticipantInfo it = (CallParticipantInfo) item;
            ids.add(it.getId());
        }

        // Kotlin's toSet keeps first-seen order and drops repeated ids. Example: participants A
        // (None), B and C (both active) give {B, C}.
        Set activeIds = CollectionsKt.toSet((List) ids);

        this.gridView.syncParticipants(activeIds);

        return Unit.INSTANCE;
    }

}

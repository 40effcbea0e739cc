package io.trtc.tuikit.atomicxcore.impl.room

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Replaces the item with the same id as [newItem], or appends it if none matches.
 */
internal fun <T> MutableStateFlow<List<T>>.upsertById(newItem: T, idSelector: (T) -> Any?) {
    // update reruns the lambda if another writer changed the list meanwhile.
    this.update { currentList ->
        val index = currentList.indexOfFirst { idSelector(it) == idSelector(newItem) }
        // Only the first match is replaced: ids [1, 2, 1] upserting 1 changes index 0 only.
        if (index == -1) {
            currentList + newItem
        } else {
            currentList.toMutableList().apply { set(index, newItem) }
        }
    }
}

package io.trtc.tuikit.atomicxcore.impl.room

/**
 * How a participant-list update applies: replace the whole list, or add, replace or remove entries.
 */
internal enum class ListUpdateType {
    FULL,
    ADD,
    REPLACE,
    REMOVE
}

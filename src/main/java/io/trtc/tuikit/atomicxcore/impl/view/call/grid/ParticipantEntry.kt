package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import io.trtc.tuikit.atomicxcore.impl.view.call.ParticipantView

/** A participant of the grid: its user id (which identifies the entry) and its tile. */
class ParticipantEntry {
    var userId: String = ""
    var view: ParticipantView? = null

    override fun equals(other: Any?): Boolean = other is ParticipantEntry && other.userId == userId

    override fun hashCode(): Int = userId.hashCode()
}

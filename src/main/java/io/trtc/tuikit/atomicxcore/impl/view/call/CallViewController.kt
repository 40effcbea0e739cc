package io.trtc.tuikit.atomicxcore.impl.view.call

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo

/**
 * Holds one call participant's state for its tile; the state collectors update it and ask the
 * tile to redraw.
 */
class CallViewController(private val view: ParticipantView, userId: String) {
    @JvmField
    val participantState = CallParticipantInfo(id = userId)

    /** Redraws the tile from the participant state. */
    fun refreshView() = view.bind(participantState)

    companion object {
        /** Shows the participant's speaking volume (0-100) on its tile. */
        @JvmStatic
        fun setVolumeLevel(host: CallViewController, volume: Int) = host.view.setVolume(volume)
    }
}

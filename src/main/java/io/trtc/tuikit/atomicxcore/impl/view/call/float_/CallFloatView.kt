/*
 * Builds a one-to-one call layout from the call store's state at construction. The remote
 * participant's tile fills the view and the local user's tile floats at the top end. The tile ids
 * are fixed at that point.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.float_

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.impl.view.call.ParticipantView

/**
 * One-to-one call layout: the other participant fills the view, the local user floats in a small
 * tile at the top end.
 */
@SuppressLint("ViewConstructor")
class CallFloatView(context: Context) : FrameLayout(context) {
    private val remoteView: ParticipantView
    private val selfView: ParticipantView

    init {
        val state = CallStore.shared.observerState
        val call = state.activeCall.value
        val selfId = state.selfInfo.value.id
        // If the local user placed the call, the first invitee is shown, or an empty id if there
        // are none. Otherwise the inviter is shown.
        val remoteId = if (call.inviterId == selfId) call.inviteeIds.firstOrNull().orEmpty() else call.inviterId
        remoteView = ParticipantView(context, remoteId)
        selfView = ParticipantView(context, selfId)
        addView(remoteView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Sizes are in dp times density. For example, at density 2 the local tile is 220 by 392
        // pixels, with a 128-pixel top margin.
        val density = resources.displayMetrics.density
        addView(selfView, LayoutParams((110 * density).toInt(), (196 * density).toInt(), Gravity.TOP or Gravity.END).apply {
            topMargin = (64 * density).toInt()
            marginEnd = (16 * density).toInt()
        })
    }

    /**
     * Both tiles get the same map, and each picks its own user's entry.
     */
    fun setParticipantsAvatar(avatars: Map<String, String>) {
        remoteView.setParticipantsAvatar(avatars)
        selfView.setParticipantsAvatar(avatars)
    }
}

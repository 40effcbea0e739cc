/*
 * Shows the participants of the active call as tiles in a grid and keeps that grid current while
 * the view is attached. On attach it first syncs the tiles with the call's current state. It then
 * starts one parent coroutine on the main dispatcher, whose child coroutines collect the active
 * call, the participant list and the speaker volumes through collector objects given this view;
 * detaching cancels the parent and so every child. updateCallInfo adds and removes tiles, and
 * updateParticipants only redraws them. The avatar and icon maps are cached so that tiles created
 * later get the same settings as existing ones.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.impl.view.call.ParticipantView
import io.trtc.tuikit.atomicxcore.impl.view.call.grid.ParticipantGridLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picture-in-picture call layout: a small grid of the call's participants (the other party of a
 * one-to-one call; everyone in a multi-party call). It follows the active call and participants
 * while attached.
 */
@SuppressLint("ViewConstructor")
class CallPipView(context: Context) : FrameLayout(context) {
    private val grid = ParticipantGridLayout(context)
    /**
     * Keyed by user id; each value is the tile currently in the grid for that user.
     */
    private val tiles = LinkedHashMap<String, ParticipantView>()
    /**
     * These three caches are applied to every tile that updateCallInfo creates after a setter has
     * run.
     */
    private var avatars: Map<String, String> = emptyMap()
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()
    private var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()
    private var job: Job? = null

    init {
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on the attaching thread, so the tiles match the call before the first collected
        // value arrives.
        updateCallInfo()
        val state = CallStore.shared.observerState
        job = CoroutineScope(Dispatchers.Main).launch {
            launch { state.activeCall.collect(PipCallInfoCollector(this@CallPipView)) }
            launch { state.allParticipants.collect(PipParticipantCollector(this@CallPipView)) }
            launch { state.speakerVolumes.collect(PipMapCollector(this@CallPipView)) }
            refreshDelayed()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the parent job also stops the three collecting children, so nothing updates a
        // detached view.
        job?.cancel()
        job = null
    }

    /** Keeps one tile per participant shown: added for new ones, removed for those who left. */
    fun updateCallInfo() {
        val state = CallStore.shared.observerState
        val call = state.activeCall.value
        val selfId = state.selfInfo.value.id
        // Example: inviter A, invitees [B], self A gives everyone [A, B]; size 2, so only B is
        // shown. With invitees [B, C] there are three ids and all are shown, self included.
        val everyone = (listOf(call.inviterId) + call.inviteeIds).filter { it.isNotEmpty() }
        val shown = if (everyone.size <= 2) everyone.filter { it != selfId } else everyone
        // filter copies the keys first, so removing entries from tiles inside the loop is allowed.
        tiles.keys.filter { it !in shown }.forEach { grid.removeView(tiles.remove(it)) }
        shown.filter { it !in tiles }.forEach { userId ->
            val tile = ParticipantView(context, userId)
            tile.setParticipantsAvatar(avatars)
            tile.setVolumeLevelIcons(volumeLevelIcons)
            tile.setNetworkQualityIcons(networkQualityIcons)
            tiles[userId] = tile
            grid.addView(tile)
        }
    }

    /** Redraws the tiles after participant or volume changes. */
    fun updateParticipants() {
        // Only redraws the tiles and re-measures the grid; no tile is added or removed here.
        tiles.values.forEach { it.invalidate() }
        grid.requestLayout()
    }

    /**
     * These wrappers let suspend callers on any dispatcher reach the view methods on the main
     * thread.
     */
    internal suspend fun refreshFirst() = withContext(Dispatchers.Main) { updateCallInfo() }

    internal suspend fun refreshSecond() = withContext(Dispatchers.Main) { updateParticipants() }

    internal suspend fun refreshInvitee() = withContext(Dispatchers.Main) {
        updateCallInfo()
        updateParticipants()
    }

    fun setParticipantsAvatar(avatars: Map<String, String>) {
        this.avatars = avatars
        tiles.values.forEach { it.setParticipantsAvatar(avatars) }
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIcons = icons
        tiles.values.forEach { it.setVolumeLevelIcons(icons) }
    }

    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIcons = icons
        tiles.values.forEach { it.setNetworkQualityIcons(icons) }
    }
}

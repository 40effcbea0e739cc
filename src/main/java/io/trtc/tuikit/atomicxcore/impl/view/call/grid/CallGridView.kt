/*
 * Shows the active call's participants in a vertically scrolling grid, and a tap on a participant
 * enlarges it. On attach it adds entries for CallStore's current inviter and invitees. It then
 * collects the active call and passes each new id set to syncParticipants, which adds and removes
 * entries to match. Participants are added to and removed from the set and the grid's children
 * together, so a participant's position in the set is its child index in ParticipantGridLayout,
 * which the large-view index relies on. Icon, avatar and animation settings are cached here so
 * that entries created later get the same values.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.transition.TransitionManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.view.call.ParticipantView
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class CallGridView(context: Context) : ConstraintLayout(context) {
    private val logger: TuikitLogger =
        LogFactory.createLogger("CallGridView", "file", "AtomicXCore-Call", "CallGridView")

    private val context: Context = context.applicationContext
    /**
     * An insertion-ordered set; index-based large-view selection uses its iteration order.
     */
    private val participants = CopyOnWriteArraySet<ParticipantEntry>()
    /**
     * User id of the enlarged participant; an empty string means none is enlarged.
     */
    private var largeViewUserId: String = ""
    /**
     * These cached settings are applied to each newly added ParticipantView, and the setters below
     * also push them to existing views.
     */
    private var avatars: Map<String, String> = emptyMap()
    private var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()
    private var waitingAnimationPath: String = ""
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()
    private val participantGrid = ParticipantGridLayout(this.context)
    private var job: Job? = null

    init {
        setBackgroundColor(Color.TRANSPARENT)

        val videoView = ImageView(this.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            visibility = VISIBLE
        }
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val iViewGroup = FrameLayout(this.context)
        // A height of 0 with top and bottom constraints makes the container fill the parent below
        // the 8dp top margin.
        val kLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
            // 8dp, rounded to the nearest pixel
            topMargin = (this@CallGridView.context.resources.displayMetrics.density * 8f + 0.5f).toInt()
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            verticalWeight = 1f
        }
        addView(iViewGroup, kLayoutParams)

        val scrollView = ScrollView(this.context)
        iViewGroup.addView(scrollView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // The grid's height wraps its content, so the ScrollView can scroll when the rows exceed
        // the visible area.
        scrollView.addView(participantGrid, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun setLargeViewIndex(index: Int) {
        // Passing the current index toggles it to -99, the value this class uses for no enlarged
        // participant; only the enlarged participant's name label stays visible.
        participantGrid.showLargeViewIndex = if (index == participantGrid.showLargeViewIndex) -99 else index
        participants.forEach {
            val needShowName = it.userId == largeViewUserId
            it.view?.textUserName?.visibility = if (needShowName) View.VISIBLE else View.GONE
        }
        participantGrid.requestLayout()
    }

    private fun bindParticipantListeners(participant: ParticipantEntry) {
        participant.view?.setOnClickListener { view ->
            onParticipantClick(participant, view)
        }
        val gestureDetector = GestureDetector(context, ParticipantGestureListener(participant))
        participant.view?.setOnTouchListener { view, event ->
            onParticipantTouch(gestureDetector, view, event)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val inviterId = CallStore.shared.observerState.activeCall.value.inviterId
        val inviteeIds = CallStore.shared.observerState.activeCall.value.inviteeIds
        addParticipant(inviterId)
        inviteeIds.forEach { userId -> addParticipant(userId) }

        // Collected on the main dispatcher because each emission adds and removes views.
        job = CoroutineScope(Dispatchers.Main).launch {
            CallStore.shared.observerState.activeCall.collect { activeCall ->
                syncParticipants((listOf(activeCall.inviterId) + activeCall.inviteeIds).toSet())
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Collection is cancelled first so no sync runs against the entries being cleared.
        job?.cancel()
        participantGrid.removeAllViews()
        participants.forEach { entry ->
            entry.view?.setOnClickListener(null)
            entry.view?.removeAllViews()
        }
        participants.clear()
    }

    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIcons = icons
        participants.forEach { it.view?.setNetworkQualityIcons(icons) }
    }

    fun setParticipantsAvatar(avatars: Map<String, String>) {
        this.avatars = avatars
        participants.forEach { it.view?.setParticipantsAvatar(avatars) }
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIcons = icons
        participants.forEach { it.view?.setVolumeLevelIcons(icons) }
    }

    fun setWaitingAnimation(path: String) {
        waitingAnimationPath = path
        participants.forEach { it.view?.setWaitingAnimation(path) }
    }

    fun syncParticipants(userIds: Set<String>) {
        val currentIds = participants.map { it.userId }.toSet()
        val toAdd = userIds.filterNot { currentIds.contains(it) }
        // Example: current {A,B} and incoming {B,C} give toAdd [C] and toRemove [A].
        val toRemove = currentIds.filterNot { userIds.contains(it) }
        toAdd.forEach { userId -> addParticipant(userId) }
        toRemove.forEach { userId ->
            val entry = participants.find { it.userId == userId } ?: return@forEach
            entry.view?.setOnClickListener(null)
            entry.view?.removeAllViews()
            entry.view?.parent?.let { parent ->
                (parent as ViewGroup).removeView(entry.view)
            }
            participantGrid.removeView(entry.view)
            participants.remove(entry)
            // If the enlarged participant left, the grid collapses with a transition. Otherwise
            // the removal shifts positions, so the index is recomputed; for example, C enlarged at
            // index 2 moves to 1 after A is removed.
            if (largeViewUserId == entry.userId) {
                TransitionManager.beginDelayedTransition(this)
                largeViewUserId = ""
                setLargeViewIndex(-99)
            } else if (largeViewUserId.isNotEmpty()) {
                participantGrid.showLargeViewIndex = participants.indexOfFirst { it.userId == largeViewUserId }
                participantGrid.requestLayout()
            }
            logger.appendLog("remove participant=$userId")
        }
    }

    private fun addParticipant(userId: String) {
        val participant = ParticipantEntry().apply {
            this.userId = userId
        }
        // The entry is newly built, so this duplicate check depends on ParticipantEntry's
        // equality.
        if (participants.contains(participant)) {
            return
        }

        if (participant.view == null) {
            participant.view = ParticipantView(context, userId)
        }
        participant.view?.updateLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0f)
        participant.view?.setParticipantsAvatar(avatars)
        participant.view?.setVolumeLevelIcons(volumeLevelIcons)
        participant.view?.setNetworkQualityIcons(networkQualityIcons)
        participant.view?.setWaitingAnimation(waitingAnimationPath)
        // A view can have only one parent, so it is detached before being added to the grid.
        participant.view?.parent?.let { parent ->
            (parent as ViewGroup).removeView(participant.view)
        }

        // Adding to the set and appending to the grid together keeps each set position equal to
        // its child index.
        participants.add(participant)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        participantGrid.addView(participant.view, layoutParams)
        bindParticipantListeners(participant)
        logger.appendLog("add new participant=$userId")
    }

    private fun onParticipantClick(participant: ParticipantEntry, view: View) {
        // Deferred with post so the selection runs after the current event has been handled.
        post {
            selectLargeView(participant)
        }
    }

    private fun selectLargeView(participant: ParticipantEntry) {
        // Tapping the enlarged participant again clears largeViewUserId. For example, with [A,B,C]
        // and nothing enlarged (-99), tapping B gives index 1, and a second tap on B yields -99.
        val index = participants.toList().indexOf(participant)
        if (index == participantGrid.showLargeViewIndex) {
            largeViewUserId = ""
        } else {
            largeViewUserId = participant.userId
        }
        var indexParticipant = -99
        for ((i, cParticipant) in participants.withIndex()) {
            if (largeViewUserId == cParticipant.userId) {
                indexParticipant = i
                break
            }
        }
        TransitionManager.beginDelayedTransition(participantGrid)
        setLargeViewIndex(indexParticipant)
    }

    private fun onParticipantTouch(gestureDetector: GestureDetector, view: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}

/*
 * Hosts one full-size call layout as its only child, picking Grid or Float when it is built from
 * how many invitees the active call has, and swapping in Grid, Float or Pip through
 * setLayoutTemplate. The public setters first store avatars, icons and the waiting animation in
 * cache fields, then pass them to each child reference that is not null. When a new child is built
 * during a switch, the cached values are passed into it, so settings made earlier carry over to
 * the new layout.
 */
package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.view.call.float_.CallFloatView
import io.trtc.tuikit.atomicxcore.impl.view.call.grid.CallGridView
import io.trtc.tuikit.atomicxcore.impl.view.call.pip.CallPipView

/**
 * CallCoreView — view that hosts the call layout (float, grid or picture-in-picture).
 */
class CallCoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    internal val logger: TuikitLogger = LogFactory.createLogger(
        "CallCoreView", "file",
        "AtomicXCore-Call", "CallCoreView")

    /**
     * Each reference stays null until its layout is first created, so the setters below skip
     * layouts that have never been built.
     */
    internal var callFloatView: CallFloatView? = null
    internal var callGridView: CallGridView? = null
    internal var callPipView: CallPipView? = null

    // region cache data
    internal var currentLayoutTemplate: CallLayoutTemplate? = null
    /**
     * Cached settings start empty and are passed to a child created in setLayoutTemplate; the
     * Float child only receives the avatars.
     */
    internal var avatarsPath: Map<String, String> = emptyMap()
    internal var waitingAnimationPath: String = ""
    internal var volumeLevelIconPath: Map<VolumeLevel, String> = emptyMap()
    internal var networkQualityIconPath: Map<NetworkQuality, String> = emptyMap()
    // endregion cache data

    /**
     * Attaches the grid layout for more than one invitee, otherwise the float layout.
     */
    init {
        // The first layout is chosen once from this snapshot of the active call and does not
        // follow later changes to the call.
        val callInfo: CallInfo = CallStore.shared.observerState.activeCall.value
        logger.sendLog(0, "init callCoreView: inviterId=${callInfo.inviterId}, inviteeIds=${callInfo.inviteeIds}, mediaType=${callInfo.mediaType}")

        // Device focus is claimed for the call before any child view is created.
        DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)
        // For example, two invitees attach Grid, while one or zero invitees attach Float.
        if (callInfo.inviteeIds.size > 1) {
            callGridView = CallGridView(context)
            addView(callGridView, layoutParams)
            currentLayoutTemplate = CallLayoutTemplate.Grid
        } else {
            callFloatView = CallFloatView(context)
            addView(callFloatView, layoutParams)
            currentLayoutTemplate = CallLayoutTemplate.Float
        }
    }

    /**
     * Switches the call view to the given layout template.
     */
    fun setLayoutTemplate(template: CallLayoutTemplate) {
        logger.sendLog(0, "setLayoutTemplate layout=$template")

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)
        // The invitee count is read fresh on each call, not taken from construction time.
        val inviteeCount = CallStore.shared.observerState.activeCall.value.inviteeIds.size

        // Only Float is limited by the invitee count: with three invitees, asking for Float logs
        // an error and leaves the current layout in place, while Pip and Grid are still allowed.
        if (template == CallLayoutTemplate.Float && inviteeCount > 1) {
            logger.sendLog(2, "setLayoutTemplate fail. The Float layout type only supports a single invited participant.")
            return

        }
        // Asking again for the attached template returns early, so the current child is not torn
        // down and rebuilt.
        if (currentLayoutTemplate == template) {
            logger.sendLog(1, "setLayoutTemplate ignored, layout=${template} already attached")
            return
        }
        // The old child is detached before the new one is added, so only one layout is shown at a
        // time; the field still holds the old reference.
        removeAllViews()
        when (template) {
            CallLayoutTemplate.Grid -> {
                callGridView = CallGridView(context)
                // All four cached settings are passed in before attaching, so the new grid matches
                // what was set earlier.
                callGridView?.setWaitingAnimation(waitingAnimationPath)
                callGridView?.setParticipantsAvatar(avatarsPath)
                callGridView?.setVolumeLevelIcons(volumeLevelIconPath)
                callGridView?.setNetworkQualityIcons(networkQualityIconPath)
                addView(callGridView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Grid
            }

            CallLayoutTemplate.Float -> {
                callFloatView = CallFloatView(context)
                // Float takes only the avatars; icons and the waiting animation are not passed to
                // it.
                callFloatView?.setParticipantsAvatar(avatarsPath)
                addView(callFloatView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Float
            }

            CallLayoutTemplate.Pip -> {
                callPipView = CallPipView(context)
                callPipView?.setParticipantsAvatar(avatarsPath)
                callPipView?.setVolumeLevelIcons(volumeLevelIconPath)
                callPipView?.setNetworkQualityIcons(networkQualityIconPath)
                addView(callPipView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Pip
            }
        }
    }

    /**
     * Sets the icons shown for each network quality
     */
    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        // The value is cached first so a later layout switch can pass it in; the Float view is
        // never given these icons.
        networkQualityIconPath = icons
        callPipView?.setNetworkQualityIcons(icons)
        callGridView?.setNetworkQualityIcons(icons)
    }

    /**
     * Set the avatar map for participants
     */
    fun setParticipantAvatars(avatars: Map<String, String>) {
        this.avatarsPath = avatars
        callFloatView?.setParticipantsAvatar(avatars)
        callGridView?.setParticipantsAvatar(avatars)
        callPipView?.setParticipantsAvatar(avatars)
    }

    /**
     * Same pattern: cache the icons, then forward them only to the Pip and Grid views.
     */
    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIconPath = icons
        callPipView?.setVolumeLevelIcons(icons)
        callGridView?.setVolumeLevelIcons(icons)
    }

    /**
     * Only the Grid view shows the waiting animation; the path is cached for a Grid built later.
     */
    fun setWaitingAnimation(path: String) {
        waitingAnimationPath = path
        callGridView?.setWaitingAnimation(path)
    }

}

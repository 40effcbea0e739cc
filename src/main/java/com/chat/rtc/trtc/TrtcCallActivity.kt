/*
 * Runs one call screen from start to end. onCreate takes the session from the intent, or from
 * TrtcCallManager on a restart, and then either rejoins a room the manager already holds or gets
 * media permissions and enters a new room. Room callbacks and peer callbacks pass through withCall
 * and ownsCall, so only the screen that owns the manager's current session acts on them; any other
 * screen forwards them to the manager. Once connected, a one-second ticker copies the elapsed
 * seconds into the manager. Minimizing copies the toggles into the manager and hands the call to
 * TrtcFloatingViewManager before finishing, which lets a later restart restore the screen.
 * finishCall and onDestroy undo the audio mode, tones and manager state, but onDestroy skips the
 * call teardown when the screen was minimized, already finished the call, or is only changing
 * configuration.
 */
package com.chat.rtc.trtc

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.meeting.PlayerHolder
import app.meeting.SignalHolder
import app.meeting.StatusBarUtils
import com.chat.rtc.R
import com.chat.rtc.service.RTCModel
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloudListener
import event.EventBus

/**
 * Screen for a one-to-one TRTC audio or video call; it can be minimized into a floating window.
 */
class TrtcCallActivity : AppCompatActivity(), TrtcCallManager.BusinessListener {

    /**
     * EXTRA_ keys carry the session and the restart flag in the intent, and the STATE_ keys carry
     * the overlay-permission flags across recreation.
     */
    companion object {
        const val EXTRA_SESSION = "trtc_call_session"
        const val EXTRA_IS_RESTART = "trtc_call_is_restart"

        /**
         * These codes tell the runtime-permission result apart from the overlay-settings result in
         * their separate callbacks.
         */
        private const val REQ_MEDIA = 3041
        private const val REQ_OVERLAY = 3042
        private const val STATE_OVERLAY_OFFERED = "rtc_overlay_offered"
        private const val STATE_AWAITING_OVERLAY = "rtc_awaiting_overlay"
        private const val STATE_MINIMIZE_AFTER_OVERLAY = "rtc_minimize_after_overlay"
    }

    /**
     * onCreate can finish without assigning this, and onDestroy still calls ownsCall, which is why
     * ownsCall checks isInitialized first.
     */
    private lateinit var session: TrtcCallSession
    private var isRestart = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private var mutedAudio = false
    private var mutedVideo = false
    /**
     * A fresh call starts with the speaker on and unmuted; syncStateFromManager overwrites these
     * four flags and the timer on a restart.
     */
    private var speakerphoneOn = true
    private var connected = false
    /**
     * Guards against posting tickRunnable twice: markConnected may run from enterRoom,
     * onEnterRoom, onRemoteUserEnterRoom and onUserAudioAvailable, yet only the first run posts
     * the runnable.
     */
    private var ticking = false
    private var seconds = 0
    /**
     * Set only after the floating window is created; it stops the ticker, blocks markConnected and
     * keeps onDestroy from tearing the call down.
     */
    private var isMinimized = false
    /**
     * True while TrtcFloatingViewManager.show has not called back yet, so onUserLeaveHint followed
     * by onStop requests only one window.
     */
    private var creatingFloatingView = false
    private var roomStarted = false
    /**
     * Makes finishCall run once and makes withCall drop every later callback.
     */
    private var isFinishingCall = false
    private var backgroundWarningShown = false
    private var captureHintShown = false
    /**
     * overlayPermissionOffered turns true as soon as the dialog shows, even if the user picks
     * "later". awaitingOverlayPermission spans the trip to system settings.
     * minimizeAfterOverlayPermission records whether returning with the grant should minimize.
     */
    private var overlayPermissionOffered = false
    private var awaitingOverlayPermission = false
    private var minimizeAfterOverlayPermission = false
    private var overlayPermissionDialog: AlertDialog? = null
    private var audioManager: AudioManager? = null
    private var vibrator: Vibrator? = null
    private var debugOverlay: View? = null

    /**
     * Stops itself and clears ticking once the call is no longer connected, owned, visible or
     * alive; otherwise it advances the shared timer and reposts. For example, seconds at 59
     * becomes 60 and shows "01:00".
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (!connected || !ownsCall() || isMinimized || isFinishingCall) {
                ticking = false
                return
            }
            seconds += 1
            TrtcCallManager.seconds = seconds
            findViewById<TextView>(R.id.timeTv).text = formatTime(seconds)
            mainHandler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.act_trtc_call_layout)
        StatusBarUtils.applyStatusBar(window, ContextCompat.getColor(this, R.color.color232323))

        // A restart is either announced by the intent or inferred when the activity is recreated
        // from saved state while the manager still has a call it can restore.
        isRestart = intent.getBooleanExtra(EXTRA_IS_RESTART, false) ||
            savedInstanceState != null && TrtcCallManager.canRestoreCall()
        // Without saved state, a restarted screen counts the overlay dialog as already offered, so
        // only a fresh call's screen may show it on connect.
        overlayPermissionOffered = savedInstanceState?.getBoolean(STATE_OVERLAY_OFFERED, false) ?: isRestart
        awaitingOverlayPermission = savedInstanceState?.getBoolean(STATE_AWAITING_OVERLAY, false) ?: false
        minimizeAfterOverlayPermission = savedInstanceState?.getBoolean(STATE_MINIMIZE_AFTER_OVERLAY, false) ?: false
        // On a restart the manager's live session wins, with the intent's as a fallback. With
        // neither, the screen closes without assigning session.
        session = when {
            isRestart -> TrtcCallManager.currentSession ?: intent.getParcelableExtra<TrtcCallSession>(EXTRA_SESSION)
            else -> intent.getParcelableExtra<TrtcCallSession>(EXTRA_SESSION)
        } ?: run {
            finish()
            return
        }
        syncStateFromManager()

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Communication mode routes call audio; finishCall and onDestroy set it back to
        // MODE_NORMAL.
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isSpeakerphoneOn = speakerphoneOn
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        SignalHolder.signal.visibility = true
        // An open screen means the call is not minimized. Registering as business listener is what
        // makes isBusinessListener(this) true, so callbacks act here instead of being forwarded.
        TrtcCallManager.minimized = false
        TrtcCallManager.setBusinessListener(this)

        initView()
        if (session.callType == 1) {
            attachDebugOverlay()
        }

        // If the manager is still in the room, this rebinds to it rather than joining twice.
        // Otherwise it starts ringing and enters now or after the permission result.
        if (isRestart && TrtcCallManager.isInRoom()) {
            restoreRoom()
        } else {
            playWaitingToneIfNeeded()
            if (hasMediaPermission()) {
                enterRoom()
            } else {
                ActivityCompat.requestPermissions(this, requiredMediaPermissions(), REQ_MEDIA)
            }
        }
    }

    /**
     * Keeps a recreated screen from offering the dialog again or losing a pending minimize while
     * the user is in overlay settings.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_OVERLAY_OFFERED, overlayPermissionOffered)
        outState.putBoolean(STATE_AWAITING_OVERLAY, awaitingOverlayPermission)
        outState.putBoolean(STATE_MINIMIZE_AFTER_OVERLAY, minimizeAfterOverlayPermission)
        super.onSaveInstanceState(outState)
    }

    private fun requiredMediaPermissions(): Array<String> {
        // callType 1 also needs the camera; any other value asks for the microphone only.
        return if (session.callType == 1) {
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        } else {
            arrayOf(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun hasMediaPermission(): Boolean {
        // Used before entering and again in onResume, to catch permissions revoked mid-call.
        return TrtcCallService.hasCapturePermissions(this, session.callType)
    }

    private fun syncStateFromManager() {
        // Only a restart copies the manager's state; a fresh call keeps the field defaults: not
        // connected, zero seconds, unmuted, speaker on.
        if (!isRestart) return
        connected = TrtcCallManager.connected
        seconds = TrtcCallManager.seconds
        mutedAudio = TrtcCallManager.mutedAudio
        mutedVideo = TrtcCallManager.mutedVideo
        speakerphoneOn = TrtcCallManager.speakerphoneOn
    }

    private fun initView() {
        findViewById<TextView>(R.id.nameTv).text = session.peerName
        // A caller waits for an answer, a callee sees a connecting text; markConnected later
        // clears it.
        findViewById<TextView>(R.id.statusTv).text = if (session.isCaller) {
            getString(R.string.waiting_answer_other)
        } else {
            getString(R.string.connecting)
        }
        SignalHolder.signal.loadAvatar(
            this,
            session.peerUid,
            findViewById<ImageView>(R.id.avatarIv),
            80,
            true
        )
        updateControlIcons()

        // An audio call hides the video views and the camera switch and shows the speaker toggle,
        // and a callee vibrates while ringing. A video call hides the audio cover and the speaker
        // toggle instead.
        if (session.callType == 0) {
            findViewById<View>(R.id.localVideoView).visibility = View.GONE
            findViewById<View>(R.id.remoteVideoView).visibility = View.GONE
            findViewById<View>(R.id.videoLayout).visibility = View.GONE
            findViewById<View>(R.id.switchCameraLayout).visibility = View.GONE
            findViewById<View>(R.id.audioLayout).visibility = View.VISIBLE
            if (!session.isCaller) {
                startVibrate()
            }
        } else {
            findViewById<View>(R.id.audioCoverView).visibility = View.GONE
            findViewById<View>(R.id.audioLayout).visibility = View.GONE
        }

        // Goes through showFloatingView so a missing overlay permission leads to the dialog
        // instead of a failed minimize.
        findViewById<View>(R.id.minimizeIv).setOnClickListener {
            stopVibrate()
            showFloatingView()
        }
        findViewById<View>(R.id.hangUpIv).setOnClickListener { hangupAndFinish() }
        // Each toggle flips the local flag, applies it through the manager and redraws the icons.
        // showFloating later copies the flags into the manager so a restored screen keeps them.
        findViewById<View>(R.id.muteLayout).setOnClickListener {
            mutedAudio = !mutedAudio
            TrtcCallManager.muteLocalAudio(mutedAudio)
            updateControlIcons()
        }
        findViewById<View>(R.id.videoLayout).setOnClickListener {
            mutedVideo = !mutedVideo
            val localView = findViewById<TXCloudVideoView>(R.id.localVideoView)
            TrtcCallManager.setLocalVideoMuted(mutedVideo, localView)
            // The local preview disappears while video is muted; on unmute, bringing it to the
            // front keeps it above the remote view.
            localView.visibility = if (mutedVideo) View.GONE else View.VISIBLE
            if (!mutedVideo) {
                localView.bringToFront()
            }
            updateControlIcons()
        }
        findViewById<View>(R.id.switchCameraLayout).setOnClickListener {
            TrtcCallManager.switchCamera()
        }
        // The speaker state is set on both the system AudioManager and the manager so they stay in
        // step.
        findViewById<View>(R.id.audioLayout).setOnClickListener {
            speakerphoneOn = !speakerphoneOn
            audioManager?.isSpeakerphoneOn = speakerphoneOn
            TrtcCallManager.setSpeakerphoneOn(speakerphoneOn)
            updateControlIcons()
        }
    }

    /**
     * Reattaches this screen to a room the manager is already running: it dismisses the floating
     * window, rebinds the local view, and rebinds the remote view for the stored user if remote
     * video was reported. It then installs a listener tied to these views and reapplies speaker
     * and mute. Setting roomStarted closes the second branch of ownsCall.
     */
    private fun restoreRoom() {
        roomStarted = true
        TrtcFloatingViewManager.dismiss()
        val localView = findViewById<TXCloudVideoView>(R.id.localVideoView)
        val remoteView = findViewById<TXCloudVideoView>(R.id.remoteVideoView)
        localView.visibility = if (session.callType == 1 && !mutedVideo) View.VISIBLE else View.GONE
        if (session.callType == 1) {
            TrtcCallManager.bindLocalView(localView)
            if (TrtcCallManager.remoteVideoAvailable) {
                TrtcCallManager.remoteVideoUserId?.let { remoteUserId ->
                    TrtcCallManager.startRemoteView(remoteUserId, remoteView)
                }
            }
            localView.bringToFront()
        }
        TrtcCallManager.setTrtcListener(createTrtcListener(localView, remoteView))
        TrtcCallManager.setSpeakerphoneOn(speakerphoneOn)
        TrtcCallManager.muteLocalAudio(mutedAudio)
        // A connected call resumes the timer from the restored seconds; an unconnected one rings
        // again.
        if (connected) {
            markConnected()
        } else {
            playWaitingToneIfNeeded()
        }
    }

    /**
     * Can be reached from both onCreate and the permission result, so roomStarted makes it
     * single-shot, and it refuses once the call is finishing or no longer owned. An incoming
     * session that is already connected skips ringing and marks connected at once.
     */
    private fun enterRoom() {
        if (roomStarted || isFinishingCall || isFinishing || isDestroyed || !ownsCall()) return
        val localView = findViewById<TXCloudVideoView>(R.id.localVideoView)
        val remoteView = findViewById<TXCloudVideoView>(R.id.remoteVideoView)
        localView.visibility = if (session.callType == 1 && !mutedVideo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (session.callType == 1) {
            localView.bringToFront()
        }
        TrtcCallManager.enterRoom(this, session, localView, createTrtcListener(localView, remoteView))
        roomStarted = true
        if (session.isIncomingConnected) {
            markConnected()
        }
    }

    /**
     * Each screen builds its own listener around its own views, so a restored screen never draws
     * into a destroyed one's views.
     */
    private fun createTrtcListener(
        localView: TXCloudVideoView,
        remoteView: TXCloudVideoView
    ) = object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            // A negative result means entry failed: the user sees a toast and the call ends
            // through onPeerEnded.
            if (result < 0) {
                withCall {
                    Toast.makeText(this@TrtcCallActivity, R.string.rtc_call_setup_failed, Toast.LENGTH_SHORT).show()
                    onPeerEnded()
                }
                return
            }
            // The callee counts its own successful entry as accepted; the caller waits for the
            // remote user or their audio.
            if (!session.isCaller) {
                onPeerAccepted()
            }
        }

        override fun onExitRoom(reason: Int) {
            // Leaving the room, like the remote user leaving, ends the call.
            onPeerEnded()
        }

        override fun onError(errorCode: Int, errorMsg: String?, extraInfo: Bundle?) {
            withCall {
                // Capture errors the manager handles only show a hint once, and onResume rearms it
                // after media recovery; the call goes on. Any other error ends the call.
                if (TrtcCallManager.handleCaptureError(errorCode)) {
                    if (!captureHintShown && !isMinimized && !isDestroyed) {
                        captureHintShown = true
                        Toast.makeText(
                            this@TrtcCallActivity,
                            R.string.rtc_media_capture_interrupted,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@withCall
                }
                Toast.makeText(this@TrtcCallActivity, R.string.rtc_call_setup_failed, Toast.LENGTH_SHORT).show()
                onPeerEnded()
            }
        }

        override fun onRemoteUserEnterRoom(userId: String?) {
            onPeerAccepted()
        }

        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            onPeerEnded()
        }

        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            // Audio becoming available counts as an answer; audio going away is ignored.
            if (available) {
                onPeerAccepted()
            }
        }

        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            withCall {
                // If the manager takes the event itself, nothing more happens here.
                if (TrtcCallManager.forwardRemoteVideoAvailable(this, userId, available)) {
                    return@withCall
                }
                // A blank or null userId falls back to the stored remote user; with neither, the
                // event is dropped.
                val targetUserId = userId?.takeIf { it.isNotBlank() }
                    ?: TrtcCallManager.remoteVideoUserId
                    ?: return@withCall
                // Availability is stored even while minimized so restoreRoom can rebind later;
                // views are only touched while this screen is visible.
                TrtcCallManager.setRemoteVideoAvailable(available, targetUserId)
                if (!isMinimized && !isDestroyed) {
                    if (available) {
                        TrtcCallManager.startRemoteView(targetUserId, remoteView)
                        localView.bringToFront()
                    } else {
                        TrtcCallManager.stopRemoteView(targetUserId)
                    }
                }
            }
        }
    }

    /**
     * Only the registered listener marks itself connected; any other owner hands the event to the
     * manager.
     */
    override fun onPeerAccepted() {
        withCall {
            if (TrtcCallManager.isBusinessListener(this)) {
                markConnected()
            } else {
                TrtcCallManager.notifyPeerAccepted()
            }
        }
    }

    /**
     * A forwarded refusal is left to the manager; the registered listener shows a toast and closes
     * without an exit tone.
     */
    override fun onPeerRefused() {
        withCall {
            if (!TrtcCallManager.isBusinessListener(this)) {
                TrtcCallManager.notifyPeerRefused()
                return@withCall
            }
            Toast.makeText(this, R.string.call_declined, Toast.LENGTH_SHORT).show()
            finishCall(playExitTone = false)
        }
    }

    /**
     * Ends the call here when this screen is the registered listener, otherwise forwards the end
     * to the manager.
     */
    override fun onPeerEnded() {
        withCall {
            if (TrtcCallManager.isBusinessListener(this)) {
                finishCall(playExitTone = false)
            } else {
                TrtcCallManager.notifyPeerEnded()
            }
        }
    }

    /**
     * Stops ringing and vibration, clears the status text and shows the current (possibly
     * restored) seconds. For video it hides the user block, starts the ticker once and schedules
     * the overlay offer.
     */
    private fun markConnected() {
        if (isMinimized || !ownsCall() || isFinishingCall || isDestroyed) return
        connected = true
        TrtcCallManager.connected = true
        stopWaitingTone()
        stopVibrate()
        findViewById<TextView>(R.id.statusTv).text = ""
        findViewById<TextView>(R.id.timeTv).text = formatTime(seconds)
        if (session.callType == 1) {
            findViewById<View>(R.id.userLayout).visibility = View.GONE
        }
        if (!ticking) {
            ticking = true
            mainHandler.postDelayed(tickRunnable, 1000L)
        }
        offerOverlayPermissionWhenVisible()
    }

    private fun offerOverlayPermissionWhenVisible() {
        // The 400 ms delay lets the screen gain focus first, and every condition is rechecked
        // then, since the call may have ended or been minimized in the meantime.
        mainHandler.postDelayed({
            val shouldOffer = connected &&
                !overlayPermissionOffered &&
                !isFinishingCall &&
                !isMinimized &&
                !awaitingOverlayPermission &&
                !isFinishing &&
                !isDestroyed &&
                hasWindowFocus() &&
                lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                !Settings.canDrawOverlays(this)
            if (shouldOffer) {
                showOverlayPermissionDialog(minimizeAfterGrant = false)
            }
        }, 400)
    }

    private fun showOverlayPermissionDialog(minimizeAfterGrant: Boolean) {
        // Skips when a dialog is already up or the screen or call is finishing, so repeated
        // triggers show one dialog.
        if (overlayPermissionDialog?.isShowing == true ||
            isFinishing ||
            isDestroyed ||
            isFinishingCall
        ) {
            return
        }
        overlayPermissionOffered = true
        overlayPermissionDialog = AlertDialog.Builder(this)
            .setTitle(R.string.rtc_overlay_permission_title)
            .setMessage(R.string.rtc_overlay_permission_message)
            .setPositiveButton(getString(R.string.open)) { dialog, _ ->
                dialog.dismiss()
                // Opens the system overlay settings for this package. The flags are set before
                // launching so onActivityResult knows whether to minimize; a launch failure resets
                // them and shows a toast.
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                awaitingOverlayPermission = true
                minimizeAfterOverlayPermission = minimizeAfterGrant
                try {
                    @Suppress("DEPRECATION")
                    startActivityForResult(intent, REQ_OVERLAY)
                } catch (e: RuntimeException) {
                    awaitingOverlayPermission = false
                    minimizeAfterOverlayPermission = false
                    Toast.makeText(
                        this,
                        R.string.rtc_overlay_create_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            .setNegativeButton(R.string.rtc_overlay_permission_later) { dialog, _ ->
                dialog.dismiss()
            }
            .setOnDismissListener {
                // Clears the reference so isShowing checks and onDestroy do not use a dismissed
                // dialog.
                overlayPermissionDialog = null
            }
            .show()
    }

    private fun attachDebugOverlay() {
        val decor = findViewById<FrameLayout>(android.R.id.content) ?: return
        // Whatever EventBus returns for the content frame is kept only if it is a View; onDestroy
        // removes it from its parent.
        debugOverlay = EventBus.get().obj("rtc_debug_attach_trtc_overlay", decor) as? View
    }

    private fun showFloatingView() {
        // Without overlay permission, the dialog carries minimizeAfterGrant, so coming back from
        // settings with the grant finishes the minimize.
        if (!Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog(minimizeAfterGrant = true)
            return
        }
        showFloating()
    }

    private fun showFloating() {
        if (isMinimized || creatingFloatingView || isFinishingCall || !ownsCall() ||
            !TrtcCallManager.canRestoreCall()
        ) {
            return
        }
        // Copies the call state into the manager before handing off, so a screen restarted from
        // the floating window gets the timer and toggles back.
        TrtcCallManager.updateCallState(connected, seconds, mutedAudio, mutedVideo, speakerphoneOn)
        creatingFloatingView = true
        TrtcFloatingViewManager.show(this) { created ->
            creatingFloatingView = false
            if (isFinishingCall || !ownsCall() || isDestroyed) return@show
            // On success the screen marks itself minimized, stops the ticker and finishes, and
            // onDestroy then leaves the call running. On failure it rebinds its views and listener
            // through restoreRoom if the room had started, and shows a toast.
            if (created) {
                TrtcCallManager.minimized = true
                isMinimized = true
                mainHandler.removeCallbacks(tickRunnable)
                ticking = false
                stopVibrate()
                finish()
            } else {
                if (!isDestroyed && roomStarted) {
                    restoreRoom()
                }
                Toast.makeText(
                    this,
                    R.string.rtc_overlay_create_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Auto-minimizing needs a connected, owned, restorable call, overlay permission and no pending
     * overlay flow. The configuration check keeps a rotation's onStop from minimizing the call.
     */
    private fun shouldAutoShowFloating(): Boolean {
        return !isFinishingCall &&
            !isMinimized &&
            !creatingFloatingView &&
            !awaitingOverlayPermission &&
            connected &&
            ownsCall() &&
            TrtcCallManager.canRestoreCall() &&
            Settings.canDrawOverlays(this) &&
            !isChangingConfigurations
    }

    private fun hangupAndFinish() {
        if (isFinishingCall || !ownsCall()) return
        // The signalling call depends on state: a connected call hangs up with the elapsed seconds
        // and role flag 1 for caller and 0 for callee. An unconnected caller cancels and an
        // unconnected callee refuses; each path then finishes locally.
        if (connected) {
            RTCModel.getInstance().hangupP2PCall(
                session.peerUid,
                seconds,
                session.callType,
                if (session.isCaller) 1 else 0,
                session.callId,
                session.strRoomId,
                null
            )
        } else if (session.isCaller) {
            RTCModel.getInstance().cancelP2PCall(
                session.callType,
                session.peerUid,
                session.callId,
                session.strRoomId,
                null
            )
        } else {
            RTCModel.getInstance().refuseP2PCall(
                session.callType,
                session.peerUid,
                session.callId,
                session.strRoomId,
                null
            )
        }
        finishCall(playExitTone = false)
    }

    private fun finishCall(playExitTone: Boolean) {
        // The flag is set first so re-entry returns, and clearing the handler drops the ticker and
        // any delayed offers or recoveries.
        if (isFinishingCall) return
        isFinishingCall = true
        mainHandler.removeCallbacksAndMessages(null)
        // A screen that lost ownership only closes itself and leaves the manager's current call
        // untouched.
        if (!ownsCall()) {
            finish()
            return
        }
        stopWaitingTone()
        stopVibrate()
        if (playExitTone) {
            PlayerHolder.player.play(this, "lim_rtc_hangup.wav", false)
        }
        TrtcFloatingViewManager.dismiss()
        TrtcCallManager.destroy(this)
        SignalHolder.signal.visibility = false
        SignalHolder.signal.active = false
        audioManager?.isSpeakerphoneOn = false
        audioManager?.mode = AudioManager.MODE_NORMAL
        finish()
    }

    // True while this screen is the one driving the manager's current call.
    private fun ownsCall(): Boolean {
        // The second branch covers the gap before enterRoom, when the manager has no session yet
        // but this screen is already the registered listener.
        return ::session.isInitialized && (
            TrtcCallManager.currentSession === session ||
                !roomStarted &&
                TrtcCallManager.currentSession == null &&
                TrtcCallManager.isBusinessListener(this)
            )
    }

    // Runs the action on the UI thread, only while this screen still owns an unfinished call.
    private fun withCall(action: () -> Unit) {
        // Callbacks may arrive off the main thread, so ownership and finishing are rechecked on
        // the UI thread before acting.
        runOnUiThread {
            if (!ownsCall() || isFinishingCall) return@runOnUiThread
            action()
        }
    }

    private fun playWaitingToneIfNeeded() {
        // No ringback once connected or for an incoming session that is already connected; the
        // tone loops until stopWaitingTone.
        if (!connected && !session.isIncomingConnected) {
            PlayerHolder.player.play(this, "lim_rtc_call.mp3", true)
        }
    }

    private fun stopWaitingTone() {
        PlayerHolder.player.stop()
    }

    private fun startVibrate() {
        val v = vibrator ?: return
        if (!v.hasVibrator()) return
        // Waveform of 0 ms delay, 500 ms on, 1000 ms off, repeated from index 0 until stopVibrate
        // cancels it.
        v.vibrate(VibrationEffect.createWaveform(longArrayOf(0L, 500L, 1000L), 0))
    }

    private fun stopVibrate() {
        vibrator?.cancel()
    }

    private fun updateControlIcons() {
        // Lookups are null-safe, so a layout without one of these icons is skipped.
        findViewById<AppCompatImageView>(R.id.muteIV)
            ?.setImageResource(if (mutedAudio) R.mipmap.ic_mute_hover else R.mipmap.ic_mute)
        findViewById<AppCompatImageView>(R.id.videoIV)
            ?.setImageResource(if (mutedVideo) R.drawable.ic_trtc_camera_off else R.drawable.ic_trtc_camera_on)
        findViewById<AppCompatImageView>(R.id.speakerIV)
            ?.setImageResource(if (speakerphoneOn) R.mipmap.ic_handfree_hover else R.mipmap.ic_handfree)
    }

    private fun formatTime(seconds: Int): String {
        // For example, 125 seconds gives "02:05"; minutes are not capped, so 3600 gives "60:00".
        val minute = seconds / 60
        val second = seconds % 60
        return String.format("%02d:%02d", minute, second)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The awaiting flag is cleared whatever the result. The minimize request is read and
        // cleared, then acted on only if permission is now granted.
        if (requestCode == REQ_OVERLAY) {
            awaitingOverlayPermission = false
            val shouldMinimize = minimizeAfterOverlayPermission
            minimizeAfterOverlayPermission = false
            if (shouldMinimize && Settings.canDrawOverlays(this)) {
                showFloating()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updates getIntent for later reads; onCreate's session and restart values are not re-read
        // here.
        setIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignored once the call is finishing or owned elsewhere. An empty grantResults, as on a
        // cancelled request, counts as denial, which hangs up and so cancels or refuses the
        // unconnected call.
        if (requestCode == REQ_MEDIA && !isFinishingCall && ownsCall()) {
            if (grantResults.isNotEmpty() && hasMediaPermission()) {
                enterRoom()
            } else {
                Toast.makeText(
                    this,
                    if (session.callType == 1) {
                        R.string.open_camera_microphone
                    } else {
                        R.string.rtc_microphone_permission_required
                    },
                    Toast.LENGTH_LONG
                ).show()
                hangupAndFinish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a room this screen is actively showing is checked: revoked permissions end the
        // call, and an unavailable foreground service is warned about once per screen.
        if (roomStarted && !isFinishingCall && !isMinimized && ownsCall()) {
            if (!hasMediaPermission()) {
                Toast.makeText(
                    this,
                    if (session.callType == 1) {
                        R.string.open_camera_microphone
                    } else {
                        R.string.rtc_microphone_permission_required
                    },
                    Toast.LENGTH_LONG
                ).show()
                hangupAndFinish()
                return
            }
            if (!TrtcCallManager.ensureForegroundService() && !backgroundWarningShown) {
                backgroundWarningShown = true
                Toast.makeText(this, R.string.rtc_call_background_unavailable, Toast.LENGTH_LONG).show()
            }
            // After 300 ms, if the screen is still resumed and owning, the local media is
            // recovered and the capture hint may show again.
            mainHandler.postDelayed({
                if (ownsCall() &&
                    lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                    !isFinishingCall &&
                    !isMinimized
                ) {
                    val localView = findViewById<TXCloudVideoView>(R.id.localVideoView)
                    TrtcCallManager.recoverLocalMedia(localView)
                    captureHintShown = false
                }
            }, 300)
            offerOverlayPermissionWhenVisible()
        }
    }

    /**
     * Leaving the app minimizes a connected call; onStop repeats the check, and
     * creatingFloatingView keeps the two from creating two windows.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (shouldAutoShowFloating()) {
            showFloating()
        }
    }

    override fun onStop() {
        super.onStop()
        if (shouldAutoShowFloating()) {
            showFloating()
        }
    }

    override fun onBackPressed() {
        // Back minimizes a connected call but counts as hang-up, cancel or refuse before
        // connection.
        if (connected) {
            showFloatingView()
        } else {
            hangupAndFinish()
        }
    }

    override fun onDestroy() {
        // The dialog and debug overlay are dropped before super so they do not outlive the window.
        overlayPermissionDialog?.dismiss()
        overlayPermissionDialog = null
        debugOverlay?.let { view -> (view.parent as? ViewGroup)?.removeView(view) }
        debugOverlay = null
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        val ownsOnDestroy = ownsCall()
        // Ringing stops and the call is torn down only when this owner leaves without finishCall,
        // without minimizing and not for a configuration change. Vibration stops for any owner.
        if (ownsOnDestroy && !isFinishingCall && !isMinimized && !isChangingConfigurations) {
            stopWaitingTone()
        }
        if (ownsOnDestroy) {
            stopVibrate()
        }
        if (ownsOnDestroy && !isFinishingCall && !isMinimized && !isChangingConfigurations) {
            TrtcCallManager.destroy(this)
            SignalHolder.signal.visibility = false
            SignalHolder.signal.active = false
        }
        // Listener and audio mode are reset even after finishCall, but not when minimized or
        // recreating, where the call continues.
        if (ownsOnDestroy && !isMinimized && !isChangingConfigurations) {
            TrtcCallManager.setBusinessListener(null)
            audioManager?.isSpeakerphoneOn = false
            audioManager?.mode = AudioManager.MODE_NORMAL
        }
    }
}

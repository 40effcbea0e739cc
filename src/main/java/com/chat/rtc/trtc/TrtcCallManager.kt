/*
 * Holds one TRTC call at a time as process-wide state. enterRoom first tears down any earlier room
 * and resets the call fields. It then takes the shared TRTCCloud, attaches the caller's listener
 * and a private media observer, starts the foreground service, sets audio and video, and joins.
 * Later controls (mute, speaker, camera, views) go through trtcCloud and do nothing once exitRoom
 * has nulled it. Capture warnings and errors set recovery flags that recoverLocalMedia uses to
 * restart audio or camera and reapply stored settings, while destroy also clears the session and
 * resets the system audio mode.
 */
package com.chat.rtc.trtc

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import event.EventBus

internal object TrtcCallManager {
    /**
     * Default no-op bodies let an implementer override only the peer events it needs; the notify
     * methods send them to the one registered listener.
     */
    interface BusinessListener {
        fun onPeerAccepted() = Unit
        fun onPeerRefused() = Unit
        fun onPeerEnded() = Unit
    }

    /**
     * Set by enterRoom and cleared only by clearCallState through destroy, so it stays set after a
     * plain exitRoom.
     */
    var currentSession: TrtcCallSession? = null
        private set
    var connected = false
    var seconds = 0
    var mutedAudio = false
        private set
    var mutedVideo = false
        private set
    /**
     * Starts true because enterRoom routes audio to the speaker.
     */
    var speakerphoneOn = true
        private set
    var minimized = false
    var remoteVideoAvailable = false
        private set
    /**
     * Kept when availability is reported again without a user id; see setRemoteVideoAvailable.
     */
    var remoteVideoUserId: String? = null
        private set

    /**
     * Added with addListener next to the primary listener, so it gets the same SDK callbacks
     * without replacing the caller's listener; exitRoom removes it.
     */
    private var mediaObserver: TRTCCloudListener? = null
    private var businessListener: BusinessListener? = null
    @Volatile
    private var audioNeedsRecovery: Boolean = false
    @Volatile
    private var cameraNeedsRecovery: Boolean = false

    private const val TAG = "TrtcCallManager"
    /**
     * Primary cloud listener supplied by the caller; forwardRemoteVideoAvailable passes events on
     * to it.
     */
    private var listener: TRTCCloudListener? = null
    private var trtcCloud: TRTCCloud? = null

    /**
     * Resets every call field to the same defaults enterRoom sets, but leaves the cloud and
     * listeners alone.
     */
    private fun clearCallState() {
        currentSession = null
        connected = false
        seconds = 0
        mutedAudio = false
        mutedVideo = false
        speakerphoneOn = true
        minimized = false
        remoteVideoAvailable = false
        remoteVideoUserId = null
        audioNeedsRecovery = false
        cameraNeedsRecovery = false
    }

    /**
     * Each observer is bound to the session it was made for, and the identity checks make
     * callbacks for an older or cleared session do nothing, so a stale room cannot flag the
     * current call for recovery.
     */
    private fun createMediaObserver(session: TrtcCallSession): TRTCCloudListener =
        object : TRTCCloudListener() {
            override fun onCameraDidReady() {
                // A ready camera cancels any pending camera retry.
                if (currentSession === session) cameraNeedsRecovery = false
            }

            override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
                if (currentSession !== session) return
                // Audio capture warnings and camera capture warnings mark the device for a retry.
                when (warningCode) {
                    1204,
                    1208 -> audioNeedsRecovery = true
                    1115,
                    1116,
                    1117,
                    1118 -> cameraNeedsRecovery = true
                }
            }
        }

    /**
     * Saved for later rooms and also applied at once to the live cloud if a room is active.
     */
    fun setTrtcListener(listener: TRTCCloudListener?) {
        this.listener = listener
        trtcCloud?.setListener(listener)
    }

    /**
     * Returns false when no listener is set or when the source is the active listener itself,
     * which keeps a listener from being called back with its own event; returns true only after
     * forwarding.
     */
    internal fun forwardRemoteVideoAvailable(source: TRTCCloudListener, userId: String?, available: Boolean): Boolean {
        val activeListener = listener ?: return false
        if (activeListener === source) return false
        activeListener.onUserVideoAvailable(userId, available)
        return true
    }

    fun setBusinessListener(listener: BusinessListener?) {
        businessListener = listener
    }

    fun hasActiveBusinessListener(): Boolean = businessListener != null

    /**
     * Compares by identity, not by equals.
     */
    fun isBusinessListener(listener: BusinessListener): Boolean = businessListener === listener

    fun notifyPeerAccepted() {
        businessListener?.onPeerAccepted()
    }

    fun notifyPeerRefused() {
        businessListener?.onPeerRefused()
    }

    fun notifyPeerEnded() {
        businessListener?.onPeerEnded()
    }

    fun enterRoom(
        context: Context,
        session: TrtcCallSession,
        localView: TXCloudVideoView,
        listener: TRTCCloudListener,
    ) {
        // Leaves any previous room first so its observer and listener are removed before the
        // shared instance is set up again.
        exitRoom()
        currentSession = session
        // An incoming call that is already connected starts out connected.
        connected = session.isIncomingConnected
        seconds = 0
        mutedAudio = false
        mutedVideo = false
        speakerphoneOn = true
        minimized = false
        remoteVideoAvailable = false
        remoteVideoUserId = null
        audioNeedsRecovery = false
        cameraNeedsRecovery = false
        this.listener = listener

        appContext = context.applicationContext
        val cloud = TRTCCloud.sharedInstance(context.applicationContext).also { trtcCloud = it }
        cloud.setListener(listener)
        val observer = createMediaObserver(session)
        cloud.addListener(observer)
        mediaObserver = observer
        // Must follow the assignments above, because the service start requires both
        // currentSession and a non-null trtcCloud and returns false otherwise.
        ensureForegroundService()
        cloud.setDefaultStreamRecvMode(true, true)
        // The route is set on both the cloud and its device manager, the same pair
        // setSpeakerphoneOn changes.
        cloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
        cloud.deviceManager?.setAudioRoute(TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone)
        cloud.deviceManager?.setSystemVolumeType(TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeVOIP)

        // Only callType 1 gets the encoder settings and a local preview, opened on the front
        // camera.
        if (session.callType == 1) {
            cloud.setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam().apply {
                videoResolution = TRTCCloudDef.VIDEO_RESOLUTION_960_540
                videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
                videoFps = 15
                videoBitrate = 900
                enableAdjustRes = true
            })
            cloud.startLocalPreview(true, localView)
        }
        EventBus.getInstance().post("rtc_debug_on_trtc_session_started", session.callType == 1)

        // callType 0 joins the audio-call scene and any other value joins the video-call scene;
        // the anchor role lets the local user publish.
        cloud.enterRoom(
            TRTCCloudDef.TRTCParams().apply {
                sdkAppId = session.sdkAppId
                userId = session.userId
                userSig = session.userSig
                strRoomId = session.strRoomId
                role = TRTCCloudDef.TRTCRoleAnchor
            },
            if (session.callType == 0) {
                TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL
            } else {
                TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL
            },
        )
        // Audio capture starts after joining, for every call type.
        cloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
    }

    /**
     * Points the local preview at a new view; isFrontCamera != false treats a missing device
     * manager as the front camera. Does nothing without a session, for non-video calls, or while
     * video is muted.
     */
    fun bindLocalView(localView: TXCloudVideoView) {
        val session = currentSession ?: return
        if (session.callType != 1 || mutedVideo) return
        trtcCloud?.startLocalPreview(trtcCloud?.deviceManager?.isFrontCamera != false, localView)
    }

    fun startRemoteView(userId: String, remoteView: TXCloudVideoView) {
        trtcCloud?.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, remoteView)
    }

    fun stopRemoteView(userId: String) {
        trtcCloud?.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)
    }

    fun canRestoreCall(): Boolean = trtcCloud != null && currentSession != null

    fun muteLocalAudio(mute: Boolean) {
        // The field is set even without a cloud, so recoverLocalMedia can reapply it later.
        mutedAudio = mute
        trtcCloud?.muteLocalAudio(mute)
    }

    /**
     * Returns true only for a recognised code, after flagging it; the actual restart waits for
     * recoverLocalMedia. Any other code returns false and changes nothing.
     */
    fun handleCaptureError(code: Int): Boolean {
        when (code) {
            // Audio capture errors
            -1302,
            -1317,
            -1319 -> {
                audioNeedsRecovery = true
                return true
            }

            // Camera capture errors
            -1301,
            -1314,
            -1316 -> {
                cameraNeedsRecovery = true
                return true
            }
        }
        return false
    }

    /**
     * Needs a cloud, a session, a context, the capture permissions and at least one flag. Audio
     * restarts as stop, mute, start, so the new capture keeps the user's mute. The camera restarts
     * only for an unmuted video call; otherwise its flag stays set for a later call.
     */
    fun recoverLocalMedia(localView: TXCloudVideoView) {
        val cloud = trtcCloud ?: return
        val session = currentSession ?: return
        val context = appContext ?: return
        if (!TrtcCallService.hasCapturePermissions(context, session.callType)) return
        if (!audioNeedsRecovery && !cameraNeedsRecovery) return

        if (audioNeedsRecovery) {
            audioNeedsRecovery = false
            cloud.stopLocalAudio()
            cloud.muteLocalAudio(mutedAudio)
            cloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
            Log.i(TAG, "Retry audio capture after returning to call, muted=$mutedAudio")
        }
        if (session.callType == 1 && cameraNeedsRecovery && !mutedVideo) {
            cameraNeedsRecovery = false
            cloud.stopLocalPreview()
            cloud.startLocalPreview(cloud.deviceManager?.isFrontCamera != false, localView)
            Log.i(TAG, "Retry camera capture after returning to call")
        }
        // Reapplies stored mute and route so the cloud matches the fields after any restart.
        cloud.muteLocalAudio(mutedAudio)
        cloud.muteLocalVideo(mutedVideo)
        setSpeakerphoneOn(speakerphoneOn)
    }

    /**
     * mutedVideo is stored even with no cloud; muting stops the preview and unmuting restarts it
     * on the current camera.
     */
    fun setLocalVideoMuted(mute: Boolean, localView: TXCloudVideoView) {
        mutedVideo = mute
        val cloud = trtcCloud ?: return
        cloud.muteLocalVideo(mute)
        if (mute) {
            cloud.stopLocalPreview()
        } else {
            cloud.startLocalPreview(cloud.deviceManager?.isFrontCamera != false, localView)
        }
    }

    fun switchCamera() {
        val deviceManager = trtcCloud?.deviceManager ?: return
        // Flips the facing: passing true selects the front camera.
        deviceManager.switchCamera(!deviceManager.isFrontCamera)
    }

    fun setSpeakerphoneOn(on: Boolean) {
        speakerphoneOn = on
        trtcCloud?.let { cloud ->
            val route = if (on) {
                TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER
            } else {
                TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE
            }
            cloud.setAudioRoute(route)
            cloud.deviceManager?.setAudioRoute(
                if (on) {
                    TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone
                } else {
                    TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece
                },
            )
        }
    }

    /**
     * Copies the values into the fields only; the cloud is not changed.
     */
    fun updateCallState(
        connected: Boolean,
        seconds: Int,
        mutedAudio: Boolean,
        mutedVideo: Boolean,
        speakerphoneOn: Boolean,
    ) {
        this.connected = connected
        this.seconds = seconds
        this.mutedAudio = mutedAudio
        this.mutedVideo = mutedVideo
        this.speakerphoneOn = speakerphoneOn
    }

    fun setRemoteVideoAvailable(available: Boolean, userId: String? = null) {
        remoteVideoAvailable = available
        // Example: (true, "a") stores "a"; then (true, null) keeps "a"; any (false, ...) clears it
        // to null.
        remoteVideoUserId = if (available) userId ?: remoteVideoUserId else null
    }

    /**
     * Stops the service, then removes the observer and listener before stopping capture and
     * leaving, so none of them gets the shutdown callbacks. Session fields and flags stay; destroy
     * does the full reset.
     */
    fun exitRoom() {
        appContext?.let { TrtcCallService.stop(it) }
        trtcCloud?.let { cloud ->
            mediaObserver?.let(cloud::removeListener)
            cloud.setListener(null)
            cloud.stopLocalPreview()
            cloud.stopLocalAudio()
            cloud.exitRoom()
        }
        trtcCloud = null
        listener = null
        mediaObserver = null
    }

    fun destroy() {
        // Read before exitRoom nulls trtcCloud, which would make canRestoreCall false; the system
        // audio is reset only if a call was live.
        val shouldResetAudioRoute = canRestoreCall()
        exitRoom()
        businessListener = null
        clearCallState()
        if (shouldResetAudioRoute) {
            (appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.apply {
                isSpeakerphoneOn = false
                mode = AudioManager.MODE_NORMAL
            }
        }
    }

    /**
     * The context is ignored; the stored application context is used.
     */
    fun destroy(@Suppress("UNUSED_PARAMETER") context: Context) {
        destroy()
    }

    fun isInRoom(): Boolean = trtcCloud != null
    /**
     * Application context saved by enterRoom and used to start and stop the service and to reach
     * AudioManager.
     */
    private var appContext: Context? = null

    /**
     * Returns false if no room was ever entered (no context) or if TrtcCallService.start refuses.
     */
    fun ensureForegroundService(): Boolean {
        val context = appContext ?: return false
        return TrtcCallService.start(context)
    }
}

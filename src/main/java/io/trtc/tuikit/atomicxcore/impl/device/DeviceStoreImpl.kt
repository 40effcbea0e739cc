/*
 * Holds the device state for a media session in MutableStateFlow fields and drives two engines:
 * the shared room engine, and a call engine created in init that stays null when no application
 * context is found. focusOwner picks the engine: CALL sends camera and microphone commands to the
 * call engine, and any other value sends them to the room engine. Volume, audio route, screen
 * sharing, video quality and camera switching always go through the room engine. Each API method
 * logs, sends its command, then writes the new value into the matching flow. In room focus the
 * open calls pass completion to callback objects that receive this store. setFocus also moves the
 * TRTC listeners between engines, so it has to run before device calls for a new owner.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.base.ContextUtils
import com.tencent.trtc.TRTCCloudDef

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceState
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.NetworkType
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONObject

internal class DeviceStoreImpl : DeviceStore() {

    val micStatus = MutableStateFlow(DeviceStatus.OFF)
    val micError = MutableStateFlow(DeviceError.NO_ERROR)
    val captureVolume = MutableStateFlow(100)
    val audioLevel = MutableStateFlow(0)
    val outputVolume = MutableStateFlow(100)
    val cameraStatus = MutableStateFlow(DeviceStatus.OFF)
    val cameraError = MutableStateFlow(DeviceError.NO_ERROR)
    val frontCamera = MutableStateFlow(true)
    val mirrorMode = MutableStateFlow(MirrorType.AUTO)
    val videoQuality = MutableStateFlow(VideoQuality.QUALITY_720P)
    val audioRoute = MutableStateFlow(AudioRoute.SPEAKERPHONE)
    val screenShareStatus = MutableStateFlow(DeviceStatus.OFF)
    val networkInfo = MutableStateFlow(NetworkInfo())
    val networkType = MutableStateFlow(NetworkType.UNKNOWN)
    val logger: TuikitLogger =
        LogFactory.createLogger("DeviceStoreImpl", "file", "AtomicXCore-Live", "DeviceStoreImpl")

    val roomEngine = TUIRoomEngine.sharedInstance()

    var callEngine: TUICallEngine? = null

    /**
     * Starts as NONE, so until setFocus runs, every focus-routed call goes to the room engine.
     */
    var focusOwner = DeviceFocusOwner.NONE

    /**
     * There is one CloudListener instance for each engine's TRTC cloud, so setFocus can remove one
     * without touching the other.
     */
    val callListener = CloudListener(this)
    val roomListener = CloudListener(this)

    /**
     * Passes the fourteen flow fields positionally in the order DeviceState's constructor takes
     * them; this is built once at construction.
     */
    val stateSnapshot = DeviceState(
        micStatus,
        micError,
        captureVolume,
        audioLevel,
        outputVolume,
        cameraStatus,
        cameraError,
        frontCamera,
        mirrorMode,
        videoQuality,
        audioRoute,
        screenShareStatus,
        networkInfo,
        networkType,
    )

    /**
     * Every read returns the same object built from the flow fields above.
     */
    override val deviceState: DeviceState get() = stateSnapshot

    init {
        // The observer is registered only once, here, and only on the room engine.
        roomEngine.addObserver(DeviceStatusObserver(this))

        // If no application context is registered yet, one is initialised from the native side
        // with "liteav" and read again. If it is still null, the failure is logged at level 2 and
        // callEngine stays null, so every later callEngine?. call does nothing.
        var context = ContextUtils.getApplicationContext()
        if (context == null) {
            ContextUtils.initContextFromNative("liteav")
            context = ContextUtils.getApplicationContext()
        }
        if (context == null) {
            logger.sendLog(2, "init callEngine fail, invalid context.")
        } else {
            callEngine = TUICallEngine.createInstance(context)
        }
    }

    /**
     * Matching is case-insensitive: "WiFi" lowercases to "wifi" and gives WIFI, and any other text
     * gives UNKNOWN.
     */
    fun parseNetworkType(name: String): NetworkType {
        return when (name.lowercase()) {
            "wifi" -> NetworkType.WIFI
            "cellular" -> NetworkType.CELLULAR
            else -> NetworkType.UNKNOWN
        }
    }

    override fun closeLocalCamera() {
        logger.sendLog(0, "API: closeLocalCamera called with focus=$focusOwner")
        // The engine is chosen by focus. The flows below are set to OFF and NO_ERROR right away,
        // whatever the engine does, and also when callEngine is null.
        when (focusOwner) {
            DeviceFocusOwner.CALL -> callEngine?.closeCamera()
            else -> roomEngine.closeLocalCamera()
        }
        cameraStatus.value = DeviceStatus.OFF
        cameraError.value = DeviceError.NO_ERROR
    }

    override fun closeLocalMicrophone() {
        logger.sendLog(0, "API: closeLocalMicrophone called with focus=$focusOwner")
        when (focusOwner) {
            DeviceFocusOwner.CALL -> callEngine?.closeMicrophone()
            else -> roomEngine.closeLocalMicrophone()
        }
        micStatus.value = DeviceStatus.OFF
        micError.value = DeviceError.NO_ERROR
    }

    override fun openLocalCamera(isFront: Boolean, completion: CompletionHandler?) {
        logger.sendLog(0, "API: openLocalCamera called with isFront=$isFront, focus=$focusOwner")
        DataReport.reportAtomicMetrics(AtomicMetrics.DEVICE)
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                // In call focus the state flows are set before the command is sent, not from an
                // engine callback. The camera is opened through the call engine's experimental
                // JSON API as an "openCamera" command with an "isFront" parameter.
                cameraStatus.value = DeviceStatus.ON
                cameraError.value = DeviceError.NO_ERROR
                frontCamera.value = isFront
                try {
                    val params = JSONObject()
                    params.put("isFront", isFront)
                    val cmd = JSONObject()
                    cmd.put("api", "openCamera")
                    cmd.put("params", params)
                    callEngine?.callExperimentalAPI(cmd.toString())
                    // Re-applies the encoder mirror for the chosen side; in CALL focus
                    // updateMirror sets it to false.
                    updateMirror(mirrorMode.value, isFront)
                    completion?.onSuccess()
                } catch (e: Exception) {
                    // Only exceptions thrown while building or sending the command reach this
                    // branch, and they are reported with code -1.
                    completion?.onFailure(-1, "callEngine openLocalCamera fail")
                    logger.sendLog(2, "callEngine openLocalCamera fail, e: ${e.message}")
                }
            }
            else -> {
                // Room focus opens the camera at the stored video quality and leaves state updates
                // and completion to OpenCameraCallback.
                roomEngine.openLocalCamera(
                    isFront,
                    DeviceTypeMapper.toTuiVideoQuality(videoQuality.value),
                    OpenCameraCallback(this, isFront, completion)
                )
            }
        }
    }

    override fun openLocalMicrophone(completion: CompletionHandler?) {
        logger.sendLog(0, "API: openLocalMicrophone called with focus=$focusOwner")
        DataReport.reportAtomicMetrics(AtomicMetrics.DEVICE)
        when (focusOwner) {
            // If callEngine is null, nothing is called and completion is never invoked.
            DeviceFocusOwner.CALL -> callEngine?.openMicrophone(CallMicrophoneCallback(this, completion))
            else -> {
                // Audio quality follows the owner: LIVE uses MUSIC, Room uses SPEECH, and NONE or
                // any other value uses DEFAULT.
                val quality = when (focusOwner) {
                    DeviceFocusOwner.LIVE -> TUIRoomDefine.AudioQuality.MUSIC
                    DeviceFocusOwner.Room -> TUIRoomDefine.AudioQuality.SPEECH
                    else -> TUIRoomDefine.AudioQuality.DEFAULT
                }
                roomEngine.openLocalMicrophone(quality, OpenMicrophoneCallback(this, completion))
            }
        }
    }

    override fun reset() {
        ErrorLogWriter.logWithCheck(logger, "API: reset called", "message", 0, "API: reset called")
        // Settings are restored to the same defaults as the field initialisers before the devices
        // are closed. The close calls route by the current focus. audioLevel and frontCamera get
        // no setter call here, so they are written directly at the end.
        setCaptureVolume(100)
        setOutputVolume(100)
        setAudioRoute(AudioRoute.SPEAKERPHONE)
        switchMirror(MirrorType.AUTO)
        updateVideoQuality(VideoQuality.QUALITY_720P)
        closeLocalMicrophone()
        closeLocalCamera()
        stopScreenShare()
        audioLevel.value = 0
        frontCamera.value = true
    }

    override fun setAudioRoute(audioRoute: AudioRoute) {
        logger.sendLog(0, "API: setAudioRoute called with audioRoute=$audioRoute")
        // The when covers both AudioRoute values, so adding a value needs a branch here.
        val tiRoute = when (audioRoute) {
            AudioRoute.SPEAKERPHONE -> TUIRoomDeviceManager.AudioRoute.SPEAKERPHONE
            AudioRoute.EARPIECE -> TUIRoomDeviceManager.AudioRoute.EARPIECE
        }
        roomEngine.mediaDeviceManager.setAudioRoute(tiRoute)
        this.audioRoute.value = audioRoute
    }

    override fun setCaptureVolume(volume: Int) {
        logger.sendLog(0, "API: setCaptureVolume called with volume=$volume")
        // The volume goes to the engine unchanged, with no range check here, and the flow stores
        // the same value.
        roomEngine.trtcCloud.setAudioCaptureVolume(volume)
        captureVolume.value = volume
    }

    override fun setFocus(owner: DeviceFocusOwner) {
        logger.sendLog(0, "API: setFocus called with owner=$owner")
        focusOwner = owner
        // Exceptions from the listener changes are logged and swallowed. focusOwner has already
        // changed by then, and the audio quality update below still runs.
        try {
            when (owner) {
                // In CALL focus, the room engine's listener is detached and the call engine's
                // listener is attached. Any other focus does the reverse.
                DeviceFocusOwner.CALL -> {
                    roomEngine.trtcCloud.removeListener(roomListener)
                    callEngine?.trtcCloudInstance?.addListener(callListener)
                }
                else -> {
                    callEngine?.trtcCloudInstance?.removeListener(callListener)
                    roomEngine.trtcCloud.addListener(roomListener)
                }
            }
        } catch (e: Exception) {
            logger.sendLog(2, "registerObserver failed: ${e.message}")
        }

        // Audio quality changes only when the microphone is already on and the new owner is LIVE
        // or Room. For example, switching to LIVE with micStatus ON gives MUSIC, while switching
        // to CALL or NONE leaves quality untouched.
        if (micStatus.value == DeviceStatus.ON && (focusOwner == DeviceFocusOwner.LIVE || focusOwner == DeviceFocusOwner.Room)) {
            val quality = when (focusOwner) {
                DeviceFocusOwner.LIVE -> TUIRoomDefine.AudioQuality.MUSIC
                else -> TUIRoomDefine.AudioQuality.SPEECH
            }
            roomEngine.updateAudioQuality(quality)
        }
    }

    override fun setOutputVolume(volume: Int) {
        logger.sendLog(0, "API: setOutputVolume called with volume=$volume")
        roomEngine.trtcCloud.setAudioPlayoutVolume(volume)
        outputVolume.value = volume
    }

    override fun startCameraTest(cameraView: CameraView, completion: CompletionHandler?) {
        logger.sendLog(0, "API: startCameraTest called with cameraView=$cameraView, focus=$focusOwner")
        // The view is set on the room engine in both branches, before the focus check.
        roomEngine.setLocalVideoView(cameraView)
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                try {
                    val params = JSONObject()
                    // The camera test always uses the front camera and, unlike openLocalCamera,
                    // does not write cameraStatus, cameraError or frontCamera in this branch.
                    params.put("isFront", true)
                    val cmd = JSONObject()
                    cmd.put("api", "openCamera")
                    cmd.put("params", params)
                    callEngine?.callExperimentalAPI(cmd.toString())
                    updateMirror(mirrorMode.value, true)
                    completion?.onSuccess()
                } catch (e: Exception) {
                    completion?.onFailure(-1, "callEngine startCameraTest fail")
                    logger.sendLog(2, "callEngine startCameraTest fail, e: ${e.message}")
                }
            }
            else -> {
                // In room focus, CameraTestCallback receives completion instead of
                // OpenCameraCallback.
                roomEngine.openLocalCamera(
                    true,
                    DeviceTypeMapper.toTuiVideoQuality(videoQuality.value),
                    CameraTestCallback(this, completion)
                )
            }
        }
    }

    override fun startScreenShare() {
        ErrorLogWriter.logWithCheck(
            logger, "API: startScreenShare called", "message", 0, "API: startScreenShare called"
        )
        DataReport.reportAtomicMetrics(AtomicMetrics.DEVICE)
        // Status is set ON right after the request, without waiting for a result.
        roomEngine.startScreenSharing()
        screenShareStatus.value = DeviceStatus.ON
    }

    override fun stopCameraTest() {
        logger.sendLog(0, "API: stopCameraTest called with focus=$focusOwner")
        when (focusOwner) {
            // Closes the camera by focus but leaves cameraStatus unchanged.
            DeviceFocusOwner.CALL -> callEngine?.closeCamera()
            else -> roomEngine.closeLocalCamera()
        }
    }

    override fun stopScreenShare() {
        ErrorLogWriter.logWithCheck(
            logger, "API: stopScreenShare called", "message", 0, "API: stopScreenShare called"
        )
        roomEngine.stopScreenSharing()
        screenShareStatus.value = DeviceStatus.OFF
    }

    override fun switchCamera(isFront: Boolean) {
        logger.sendLog(0, "API: switchCamera called with isFront=$isFront")
        // Switching always goes through the room engine's device manager. The mirror is recomputed
        // for the new side before frontCamera is stored.
        roomEngine.mediaDeviceManager.switchCamera(isFront)
        updateMirror(mirrorMode.value, isFront)
        frontCamera.value = isFront
    }

    override fun switchMirror(mirrorType: MirrorType) {
        logger.sendLog(0, "API: switchMirror called with mirrorType=$mirrorType")
        // Two mirror settings are applied: the local preview through render params, and the
        // encoded stream through updateMirror. updateMirror reads the new type from its argument
        // because mirrorMode is only written afterwards.
        val renderParams = TRTCCloudDef.TRTCRenderParams()
        renderParams.mirrorType = when (mirrorType) {
            MirrorType.AUTO -> TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO
            MirrorType.ENABLE -> TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE
            MirrorType.DISABLE -> TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE
        }
        roomEngine.trtcCloud.setLocalRenderParams(renderParams)
        updateMirror(mirrorType, frontCamera.value)
        mirrorMode.value = mirrorType
    }

    override fun updateVideoQuality(quality: VideoQuality) {
        logger.sendLog(0, "API: updateVideoQuality called with quality=$quality")
        roomEngine.updateVideoQuality(DeviceTypeMapper.toTuiVideoQuality(quality))
        videoQuality.value = quality
    }

    /**
     * Controls encoded-stream mirroring. In CALL focus it is always off. Otherwise AUTO mirrors
     * only the front camera, so AUTO with front=false gives false and with front=true gives true,
     * while ENABLE and DISABLE ignore the side.
     */
    fun updateMirror(type: MirrorType, front: Boolean) {
        when (focusOwner) {
            DeviceFocusOwner.CALL -> roomEngine.trtcCloud.setVideoEncoderMirror(false)
            else -> {
                val mirror = when (type) {
                    MirrorType.AUTO -> front
                    MirrorType.ENABLE -> true
                    MirrorType.DISABLE -> false
                }
                roomEngine.trtcCloud.setVideoEncoderMirror(mirror)
            }
        }
    }
    companion object {
        /**
         * Created lazily on first access, which runs init only once: the room observer is added
         * and the call engine is created.
         */
        val shared by lazy { DeviceStoreImpl() }
    }
}

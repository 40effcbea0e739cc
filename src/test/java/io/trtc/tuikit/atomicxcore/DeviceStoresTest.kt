/*
 * Checks the device, audio-effect, beauty, music, transcriber and push stores under Robolectric,
 * reading each setting back from the store's observable state and from the engine object that
 * received it. Some tests reach the stores through HybridBridge JSON calls and read the code field
 * of each reply string; others call the stores directly. Room-based tests sign in, create and join
 * a room first and end it last, because device and transcriber calls go to the room or the call
 * engine depending on which one is active. Main-looper time only moves when a test calls idleFor,
 * so music progress advances in fixed virtual steps.
 */
package io.trtc.tuikit.atomicxcore

import android.os.Looper
import android.util.Log
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.SourceLanguage
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberConfig
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.MusicPlayStatus
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** Devices, audio effects, beauty, music, the AI transcriber and push, on the TRTC and engine stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DeviceStoresTest {
    /**
     * Robolectric's application context, passed to the bridge, TRTCCloud, the call engine and the
     * views below.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears the property that transcriptionGoesToTheSceneEngine sets, so any test that later
     * starts without it still finds no speech file.
     */
    @After
    fun forgetSpeech() {
        System.clearProperty("trtc.transcriber.speech")
    }

    /**
     * Runs every main-looper task due within the given span of virtual time; e.g. idleFor(1000)
     * after starting music moves its progress into the 500..1000 range.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Reads one list from the store with a null cursor and returns the entry whose userID matches,
     * or null if absent. onFailure is ignored, so a failed fetch makes the until assertion fail
     * instead of returning null.
     */
    private fun participant(store: RoomParticipantStore, userId: String): RoomParticipant? {
        var list: List<RoomParticipant>? = null
        store.getParticipantList(null, object : ListResultCompletionHandler<RoomParticipant> {
            override fun onSuccess(result: List<RoomParticipant>, cursor: String) {
                list = result
            }

            override fun onFailure(code: Int, desc: String) = Unit
        })
        assertTrue(until { list != null })
        return list!!.firstOrNull { it.userID == userId }
    }

    /**
     * Seven bridge calls, then three layers are checked: DeviceStore state, the participant record
     * in the room, and the TRTC and room-engine objects. The numeric params map as the asserts
     * show: mirrorType 1 to MirrorType.ENABLE, quality 4 to QUALITY_1080P, audioRoute 1 to
     * EARPIECE, and isFront false to a rear camera.
     */
    @Test
    fun deviceSettingsThroughTheBridge() {
        signIn("dev1")
        assertTrue(done { RoomStore.shared().createAndJoinRoom("conf-dev", RoomType.STANDARD, CreateRoomOptions(), it) })
        val device = DeviceStore.shared()
        val replies = mutableListOf<String>()
        // The event callback does nothing; this test only uses the reply strings passed to
        // callAPI.
        val bridge = HybridBridge(app) { _, _ -> }
        for (call in listOf(
            """{"api":"openLocalCamera","params":{"isFront":false}}""", """{"api":"openLocalMicrophone","params":{}}""",
            """{"api":"switchMirror","params":{"mirrorType":1}}""", """{"api":"updateVideoQuality","params":{"quality":4}}""",
            """{"api":"setAudioRoute","params":{"audioRoute":1}}""", """{"api":"setCaptureVolume","params":{"volume":40}}""",
            """{"api":"startScreenShare","params":{}}"""
        )) bridge.callAPI(call) { replies += it }
        // One reply arrives per call; waiting for all seven keeps the state checks from running
        // before the last setting lands.
        assertTrue(until { replies.size == 7 })
        // Code 0 marks success; the reply list is the assertion message, so a failing call shows
        // its reply.
        assertTrue(replies.toString(), replies.all { JSONObject(it).getInt("code") == 0 })

        val state = device.deviceState
        assertEquals(listOf(DeviceStatus.ON, DeviceStatus.ON, DeviceStatus.ON), listOf(state.cameraStatus.value, state.microphoneStatus.value, state.screenStatus.value))
        assertEquals(listOf(false, MirrorType.ENABLE, VideoQuality.QUALITY_1080P, AudioRoute.EARPIECE, 40),
            listOf(state.isFrontCamera.value, state.localMirrorType.value, state.localVideoQuality.value, state.currentAudioRoute.value, state.captureVolume.value))
        // The engines keep what was set: the room sees the devices open, TRTC the mirror and volume.
        val me = participant(RoomParticipantStore.create("conf-dev"), "dev1")!!
        assertEquals(listOf(DeviceStatus.ON, DeviceStatus.ON, DeviceStatus.ON), listOf(me.cameraStatus, me.microphoneStatus, me.screenShareStatus))
        // TRTCCloud.sharedInstance hands back the instance the store configured, so its mirror
        // flag and capture volume reflect the bridge calls.
        val trtc = TRTCCloud.sharedInstance(app)
        assertTrue(trtc.isVideoEncoderMirrored)
        assertEquals(40, trtc.audioCaptureVolume)
        // The audio route is read from the room engine's device manager rather than from TRTC.
        assertEquals(TUIRoomDeviceManager.AudioRoute.EARPIECE, TUIRoomEngine.sharedInstance().mediaDeviceManager.audioRoute)

        // Reset closes everything; a camera test then opens the camera without the camera state.
        device.reset()
        // All three store statuses must read OFF straight after reset, before the room record is
        // fetched.
        assertEquals(listOf(DeviceStatus.OFF, DeviceStatus.OFF, DeviceStatus.OFF), listOf(state.cameraStatus.value, state.microphoneStatus.value, state.screenStatus.value))
        assertEquals(listOf(DeviceStatus.OFF, DeviceStatus.OFF), participant(RoomParticipantStore.create("conf-dev"), "dev1")!!.let { listOf(it.cameraStatus, it.microphoneStatus) })
        // The camera test opens the camera in the room record while the store's cameraStatus stays
        // OFF, which the next line checks as a pair.
        assertTrue(done { device.startCameraTest(CameraView(app), it) })
        assertEquals(DeviceStatus.ON to DeviceStatus.OFF, participant(RoomParticipantStore.create("conf-dev"), "dev1")!!.cameraStatus to state.cameraStatus.value)
        // stopCameraTest takes no completion; the room record is read right after it and must show
        // the camera OFF again.
        device.stopCameraTest()
        assertEquals(DeviceStatus.OFF, participant(RoomParticipantStore.create("conf-dev"), "dev1")!!.cameraStatus)
        assertTrue(done { RoomStore.shared().endRoom(it) })
    }

    /**
     * The engine serving device calls changes with focus: the room engine while only the room is
     * joined, the call engine once a call is joined.
     */
    @Test
    fun theFocusOwnerGetsTheDevices() {
        signIn("dev2")
        assertTrue(done { RoomStore.shared().createAndJoinRoom("conf-focus", RoomType.STANDARD, CreateRoomOptions(), it) })
        val participants = RoomParticipantStore.create("conf-focus")
        // The call engine's microphone is closed first, so isMicrophoneOpened being false
        // afterwards shows the room path did not use it.
        val callEngine = TUICallEngine.createInstance(app).apply { closeMicrophone() }
        val device = DeviceStore.shared()

        // In a room the room engine opens the microphone.
        assertTrue(done { device.openLocalMicrophone(it) })
        assertEquals(DeviceStatus.ON, participant(participants, "dev2")!!.microphoneStatus)
        assertFalse(callEngine.isMicrophoneOpened)

        // A call takes the focus: the camera opens on the call engine, not in the room.
        assertTrue(done { CallStore.shared.join("call-focus", it) })
        assertTrue(done { device.openLocalCamera(false, it) })
        // openLocalCamera(false) asks for the rear camera, so isFrontCamera must be false on the
        // call engine.
        assertTrue(callEngine.isCameraOpened && !callEngine.isFrontCamera)
        assertEquals(DeviceStatus.OFF, participant(participants, "dev2")!!.cameraStatus)
        device.closeLocalCamera()
        assertFalse(callEngine.isCameraOpened)
        // The call is hung up before the room is ended.
        assertTrue(done { CallStore.shared.hangup(it) })
        // The call history answers even when it holds no calls.
        assertTrue(done { CallStore.shared.queryRecentCalls("", 20, it) })
        assertTrue(done { RoomStore.shared().endRoom(it) })
    }

    /**
     * Three voice settings and three beauty levels are sent through the bridge while
     * audioChangerType is watched. They are then checked in the store, in TRTC's audio effect
     * manager and in the room engine's beauty manager. After reset, the changer type and smoothing
     * must read zero.
     */
    @Test
    fun effectsAndBeautyAreKeptAndReported() {
        val events = mutableListOf<String>()
        // Each event is recorded as name=params, with the name taken from the listener key's JSON,
        // so the check below can match by prefix.
        val bridge = HybridBridge(app) { key, params -> events += JSONObject(key).getString("name") + "=" + params }
        bridge.addListener("""{"type":"state","store":"AudioEffectStore","name":"audioChangerType"}""")
        val replies = mutableListOf<String>()
        for (call in listOf(
            """{"api":"setAudioChangerType","params":{"changerType":1}}""", """{"api":"setAudioReverbType","params":{"reverbType":1}}""",
            """{"api":"setVoiceEarMonitorEnable","params":{"enable":true}}""", """{"api":"setVoiceEarMonitorVolume","params":{"volume":60}}""",
            """{"api":"setSmoothLevel","params":{"smoothLevel":5}}""", """{"api":"setWhitenessLevel","params":{"whitenessLevel":3}}""",
            """{"api":"setRuddyLevel","params":{"ruddyLevel":2}}"""
        )) bridge.callAPI(call) { replies += it }
        // With one listener registered, waiting for at least two events expects more than one
        // audioChangerType report; only the last is checked.
        assertTrue(until { replies.size == 7 && events.size >= 2 })
        assertTrue(events.last().startsWith("audioChangerType="))

        val effects = AudioEffectStore.shared().audioEffectState
        // changerType 1 maps to AudioChangerType.CHILD here and to TXLiveVoiceChangerType_1 on the
        // manager; reverbType 1 likewise to TXLiveVoiceReverbType_1.
        assertEquals(listOf<Any>(AudioChangerType.CHILD, true, 60), listOf(effects.audioChangerType.value, effects.isEarMonitorOpened.value, effects.earMonitorVolume.value))
        val manager = TRTCCloud.sharedInstance(app).audioEffectManager
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1, manager.voiceChangerType)
        assertEquals(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1, manager.voiceReverbType)
        assertTrue(manager.isVoiceEarMonitorEnabled && manager.voiceEarMonitorVolume == 60)
        val beauty = BaseBeautyStore.shared().baseBeautyState
        // Whole-number levels come back as floats, e.g. smoothLevel 5 reads 5f; on the beauty
        // manager, smoothLevel lands in beautyLevel.
        assertEquals(listOf(5f, 3f, 2f), listOf(beauty.smoothLevel.value, beauty.whitenessLevel.value, beauty.ruddyLevel.value))
        val beautyManager = TUIRoomEngine.sharedInstance().beautyManager
        assertEquals(listOf(5f, 3f, 2f), listOf(beautyManager.beautyLevel, beautyManager.whitenessLevel, beautyManager.ruddyLevel))

        AudioEffectStore.shared().reset()
        BaseBeautyStore.shared().reset()
        // Only the changer type and the smoothing level are checked after the two resets.
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0, manager.voiceChangerType)
        assertEquals(0f, beautyManager.beautyLevel)
    }

    /** A silent mono 8 kHz 16-bit WAV file of the given length. */
    private fun wav(ms: Int): File {
        // 8000 samples per second times 2 bytes each, so 16 bytes per millisecond: wav(3000) gives
        // 48000 data bytes.
        val data = 8000 * 2 * ms / 1000
        // 44 header bytes plus the samples, little-endian as WAV stores its fields; a new buffer
        // is zero-filled, so the samples are silent.
        val buffer = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the file length minus 8, i.e. 36 + data. The 16-byte fmt chunk holds
        // format 1 and 1 channel, then 8000 Hz, a byte rate of 16000, a block align of 2 and 16
        // bits. The data chunk length comes last.
        buffer.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        // A temp file, deleted when the JVM exits.
        return File.createTempFile("music", ".wav").apply { writeBytes(buffer.array()); deleteOnExit() }
    }

    /**
     * Plays a 3000 ms file under virtual time. Progress and duration are in milliseconds, so after
     * 1000 ms progress must lie within 500..1000 and totalDuration must read 3000.
     */
    @Test
    fun musicPlaysPausesSeeksAndEnds() {
        val music = MusicStore.create("music-room")
        val state = music.musicState
        val path = wav(3000).path
        assertTrue(done { music.startPlay(path, it) })
        assertEquals(MusicPlayStatus.PLAYING, state.playStatus.value)
        idleFor(1000)
        assertTrue(state.playProgress.value in 500..1000 && state.totalDuration.value == 3000)

        // Paused, it stands still; seeking moves it; played on, it ends and goes idle.
        music.pausePlay()
        // Captured right after pausing, so the later check can show that a further 1000 ms left
        // progress unchanged.
        val paused = state.playProgress.value
        idleFor(1000)
        assertEquals(MusicPlayStatus.PAUSED to paused, state.playStatus.value to state.playProgress.value)
        music.resumePlay()
        // Seeking to 2500 of 3000 ms leaves 500 ms, so the idleFor(1000) that follows outlasts the
        // file and playback reaches its end.
        music.seek(2500)
        idleFor(100)
        assertEquals(2500, state.playProgress.value)
        idleFor(1000)
        // At the end the status returns to IDLE and playURL is cleared to null.
        assertEquals(MusicPlayStatus.IDLE to null, state.playStatus.value to state.playURL.value)

        // A file it cannot open fails the start.
        assertFalse(done { music.startPlay(File(path + ".missing").path, it) })
    }

    /**
     * Without the trtc.transcriber.speech property both starts fail. With it pointing to a file of
     * "user: text" lines, the room transcription yields one message per line, split into speaker
     * and text. A call joined while the room is still open then takes over the same text.
     */
    @Test
    fun transcriptionGoesToTheSceneEngine() {
        signIn("speaker1")
        assertTrue(done { RoomStore.shared().createAndJoinRoom("conf-ai", RoomType.STANDARD, CreateRoomOptions(), it) })
        val roomTranscriber = AITranscriberStore.create("conf-ai")

        // No transcription service: the real-time transcriber and the room's transcription fail.
        assertFalse(done { roomTranscriber.startRealtimeTranscriber(TranscriberConfig(), it) })
        assertFalse(done { roomTranscriber.startTranscription(SourceLanguage.ENGLISH, completion = it) })

        // Two lines, one per speaker, giving the two messages expected below.
        val speech = File.createTempFile("speech", ".txt").apply { writeText("speaker1: good morning\nguest: hello there\n"); deleteOnExit() }
        System.setProperty("trtc.transcriber.speech", speech.path)
        assertTrue(done { roomTranscriber.startTranscription(SourceLanguage.ENGLISH, completion = it) })
        val state = roomTranscriber.transcriberState
        // Waits for both the running flag and both messages, since they may arrive separately.
        assertTrue(until { state.transcriptionRunning.value && state.messageList.value.size == 2 })
        assertEquals(listOf("speaker1" to "good morning", "guest" to "hello there"), state.messageList.value.map { it.speakerUserId to it.sourceText })
        assertTrue(done { roomTranscriber.stopTranscription(it) })
        assertTrue(until { !state.transcriptionRunning.value })

        // In a call the call engine serves it: the call's transcriber gets the text, the room's does not.
        assertTrue(done { CallStore.shared.join("call-ai", it) })
        // A transcriber store keyed by the call's ID, not the room's.
        val callTranscriber = AITranscriberStore.create("call-ai")
        assertTrue(done { callTranscriber.startTranscription(SourceLanguage.ENGLISH, completion = it) })
        assertTrue(until { callTranscriber.transcriberState.messageList.value.map { it.sourceText } == listOf("good morning", "hello there") })
        // The room transcriber still holds only its two earlier messages, so nothing from the call
        // reached it.
        assertEquals(2, state.messageList.value.size)
        assertTrue(done { CallStore.shared.hangup(it) })
        assertTrue(done { RoomStore.shared().endRoom(it) })
    }

    /**
     * Signs in, sets an FCM certificate ID and waits for an error log under tag AtomicXCore-Common
     * that names a requestToken failure with code -2 and TIMFCMPushPlugin. ShadowLog records
     * android.util.Log calls, which is how the test reads the log back.
     */
    @Test
    fun pushRegistrationWithoutAVendorPluginReportsTheMissingService() {
        signIn("push1")
        LoginStore.shared.setCertificateID(mapOf("fcmCertificateId" to "1234"))
        assertTrue(until {
            ShadowLog.getLogsForTag("AtomicXCore-Common").any { it.type == Log.ERROR && it.msg.contains("requestToken FAILED, code=-2") && it.msg.contains("TIMFCMPushPlugin") }
        })
    }
}

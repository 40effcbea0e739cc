/*
 * Plays one background music track at a time through the room engine's audio effect manager and
 * mirrors it in observable state flows. startPlay stops any current track, derives a numeric track
 * id from the URL, registers an engine observer and starts playback; the observer then drives
 * playStatus, position and duration. A non-null url flow marks a loaded track: pause, resume,
 * stop, pitch, volume and seek make no engine call without it. Leaving the room stops playback and
 * drops all listeners, and errors reported at completion reach listeners through notifyPlayError.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.audio.TXAudioEffectManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.MusicListener
import io.trtc.tuikit.atomicxcore.api.device.MusicPlayStatus
import io.trtc.tuikit.atomicxcore.api.device.MusicState
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import kotlinx.coroutines.flow.MutableStateFlow

class MusicStoreImpl(liveID: String) : MusicStore(), LiveStoreLifecycle {
    // sendLog levels: 0 for traces, 2 for failures
    internal val logger: TuikitLogger =
        LogFactory.createLogger("MusicStoreImpl", "file", "AtomicXCore-Live", "MusicStoreImpl")

    override fun beforeEnterRoom(roomID: String) {
        logger.sendLog(0, "beforeEnterRoom roomID=$roomID")
    }

    override fun afterEnterRoom(info: Any) {
        logger.sendLog(0, "afterEnterRoom")
    }

    /**
     * Stops any loaded track and empties the listener list, so listeners must be added again after
     * leaving a room.
     */
    override fun didLeaveRoom(roomID: String) {
        logger.sendLog(0, "didLeaveRoom roomID=$roomID")
        stopPlay()
        synchronized(musicListeners) { musicListeners.clear() }
    }
    /**
     * Non-null from startPlay until stopPlay or onComplete; every control method checks it before
     * calling the engine.
     */
    internal val url = MutableStateFlow<String?>(null)
    internal val playStatus = MutableStateFlow(MusicPlayStatus.IDLE)
    internal val position = MutableStateFlow(0)
    internal val duration = MutableStateFlow(0)
    /**
     * Starts at 60 and is updated by setMusicVolume even when no track is loaded.
     */
    internal val volume = MutableStateFlow(60)

    /**
     * Wraps these same flow instances, so updates to the fields above are what readers of
     * musicState observe.
     */
    override val musicState = MusicState(url, playStatus, position, duration, volume)

    /**
     * Engine id of the current track, set in startPlay and reused by every later control call.
     */
    private var musicId = 0

    // Incremented per startPlay so callbacks of older requests can be ignored
    internal var requestId = 0L

    /**
     * Every access is synchronized on the list itself; addMusicListener ignores null and
     * duplicates.
     */
    internal val musicListeners = ArrayList<MusicListener>()

    override fun addMusicListener(listener: MusicListener?) {
        listener ?: return
        synchronized(musicListeners) {
            if (!musicListeners.contains(listener)) {
                musicListeners.add(listener)
            }
        }
    }

    override fun removeMusicListener(listener: MusicListener?) {
        listener ?: return
        synchronized(musicListeners) {
            musicListeners.remove(listener)
        }
    }

    override fun startPlay(url: String, handler: CompletionHandler?) {
        logger.sendLog(0, "API: startPlay url=$url")
        DataReport.reportAtomicMetrics(AtomicMetrics.MUSIC_STORE)
        // Stops and detaches the previous track first, so only one track and one observer are
        // active; this is skipped when nothing is loaded.
        stopPlay()
        // Captured by the observer below; once a later startPlay increments requestId, this
        // observer's callbacks return early.
        val myRequestId = ++requestId
        // Masking clears the sign bit: a hashCode of -5 (0xFFFFFFFB) gives 2147483643.
        // Int.MIN_VALUE masks to 0, which the next line turns into 1, so the id is never zero.
        // Different URLs can share an id.
        musicId = url.hashCode() and 0x7FFFFFFF
        if (musicId == 0) musicId = 1
        // State resets before the engine call, so readers see LOADING with position and duration 0
        // until onStart or progress arrives.
        playStatus.value = MusicPlayStatus.LOADING
        this.url.value = url
        position.value = 0
        duration.value = 0

        val params = TXAudioEffectManager.AudioMusicParam(musicId, url)
        params.publish = true
        params.loopCount = 0

        audioEffectManager.setMusicObserver(musicId, object : TXAudioEffectManager.TXMusicPlayObserver {
            override fun onStart(id: Int, errCode: Int) {
                logger.sendLog(0, "onStart id=$id, errCode=$errCode")
                // Drops callbacks from a superseded request or another track id; the handler is
                // completed only here.
                if (myRequestId != requestId) return
                if (id != musicId) return
                // A nonzero errCode returns the status to IDLE but leaves url set, so control
                // methods still reach the engine until stopPlay.
                if (errCode != 0) {
                    playStatus.value = MusicPlayStatus.IDLE
                    handler?.onFailure(errCode, "start music failed.")
                    return
                }
                playStatus.value = MusicPlayStatus.PLAYING
                handler?.onSuccess()
            }

            override fun onPlayProgress(id: Int, curPtsMS: Long, durationMS: Long) {
                if (myRequestId != requestId) return
                if (id != musicId) return
                // The engine's Long milliseconds are stored as Int milliseconds.
                position.value = curPtsMS.toInt()
                duration.value = durationMS.toInt()
            }

            override fun onComplete(id: Int, errCode: Int) {
                if (myRequestId != requestId) return
                if (id != musicId) return

                // Resets the same fields as stopPlay; the engine observer is not removed here.
                playStatus.value = MusicPlayStatus.IDLE
                this@MusicStoreImpl.url.value = null
                position.value = 0
                duration.value = 0

                // Only a failed completion reaches listeners; a normal end just returns to IDLE.
                if (errCode != 0) notifyPlayError("play music error, id=$id", errCode)
            }
        })
        audioEffectManager.startPlayMusic(params)
    }

    override fun pausePlay() {
        logger.sendLog(0, "API: pausePlay")
        // Without a loaded track, the call does nothing but log.
        if (url.value == null) return
        audioEffectManager.pausePlayMusic(musicId)
        playStatus.value = MusicPlayStatus.PAUSED
    }

    override fun resumePlay() {
        logger.sendLog(0, "API: resumePlay")
        if (url.value == null) return
        audioEffectManager.resumePlayMusic(musicId)
        playStatus.value = MusicPlayStatus.PLAYING
    }

    override fun stopPlay() {
        logger.sendLog(0, "API: stopPlay")
        if (url.value == null) return
        audioEffectManager.stopPlayMusic(musicId)
        // After detaching, later engine callbacks for this id are no longer delivered here.
        audioEffectManager.setMusicObserver(musicId, null)

        playStatus.value = MusicPlayStatus.IDLE
        url.value = null
        position.value = 0
        duration.value = 0
    }

    override fun setPitch(pitch: Double) {
        logger.sendLog(0, "API: setPitch pitch=$pitch")
        if (url.value == null) return
        audioEffectManager.setMusicPitch(musicId, pitch.toFloat())
    }

    override fun setMusicVolume(volume: Int) {
        logger.sendLog(0, "API: setMusicVolume volume=$volume")
        // Stored before the url check, so state reflects the requested volume with no track
        // loaded; the value then goes to both local playout and the published stream.
        this.volume.value = volume
        if (url.value == null) return
        audioEffectManager.setMusicPlayoutVolume(musicId, volume)
        audioEffectManager.setMusicPublishVolume(musicId, volume)
    }

    override fun seek(ms: Int) {
        logger.sendLog(0, "API: seek ms=$ms")
        if (url.value == null) return
        audioEffectManager.seekMusicToPosInMS(musicId, ms)
    }

    internal fun notifyPlayError(message: String, code: Int) {
        synchronized(musicListeners) {
            // Iterates a copy because the lock is reentrant: a listener that adds or removes
            // listeners from onPlayError on this thread would otherwise modify the list mid-loop.
            for (listener in ArrayList(musicListeners)) {
                listener.onPlayError(message, code)
            }
        }
    }

    /**
     * Looked up from the shared engine on each access rather than cached.
     */
    internal val audioEffectManager: TXAudioEffectManager
        get() = TUIRoomEngine.sharedInstance().trtcCloud.audioEffectManager
}

/*
 * Receives music playback events from TXAudioEffectManager for one play request and writes the
 * results into the owning MusicStoreImpl's flows and listeners. sequence ties the callback to its
 * request: progress and completion events apply only while owner.requestId still equals it, so
 * events from an earlier playback are dropped.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.liteav.audio.TXAudioEffectManager

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.MusicPlayStatus

internal class MusicPlayCallback(
    private val owner: MusicStoreImpl,
    private val musicId: Int,
    private val completionHandler: CompletionHandler?,
    private val musicPath: String,
    private val sequence: Long,
) : TXAudioEffectManager.TXMusicPlayObserver {

    /**
     * onStart has no sequence check. errCode 0 means playback started, and the owner's stored
     * volume is then applied to both local playout and the published stream for musicId. Any other
     * code clears url, position and duration and passes errCode to completion and notifyPlayError.
     */
    override fun onStart(id: Int, errCode: Int) {
        if (errCode == 0) {
            owner.playStatus.value = MusicPlayStatus.PLAYING
            owner.audioEffectManager.setMusicPlayoutVolume(musicId, owner.volume.value)
            owner.audioEffectManager.setMusicPublishVolume(musicId, owner.volume.value)
            completionHandler?.onSuccess()
        } else {
            owner.playStatus.value = MusicPlayStatus.IDLE
            owner.url.value = null
            owner.position.value = 0
            owner.duration.value = 0
            completionHandler?.onFailure(errCode, "")
            owner.notifyPlayError(musicPath, errCode)
        }
    }

    override fun onPlayProgress(id: Int, curTimestampMs: Long, durationMs: Long) {
        if (owner.requestId == sequence) {
            owner.position.value = curTimestampMs.toInt()
            // Duration is written only when the engine reports a positive value that differs from
            // the stored one.
            if (durationMs > 0 && owner.duration.value != durationMs.toInt()) {
                owner.duration.value = durationMs.toInt()
            }
        }
    }

    override fun onComplete(id: Int, errCode: Int) {
        if (owner.requestId != sequence) {
            owner.logger.sendLog(0, "onComplete ignored: sequence mismatch (current=${owner.requestId}, callback=$sequence)")
            return
        }
        owner.playStatus.value = MusicPlayStatus.IDLE
        owner.url.value = null
        owner.position.value = 0
        owner.duration.value = 0
        if (errCode == 0) {
            // Listeners are iterated while holding the list's lock, so any change to the list made
            // under the same lock waits until all listeners are notified.
            synchronized(owner.musicListeners) {
                owner.musicListeners.forEach { it.onPlayCompleted(musicPath) }
            }
        } else {
            owner.notifyPlayError(musicPath, errCode)
        }
    }
}

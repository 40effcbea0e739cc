/*
 * Holds the local audio effect settings as state flows and pushes each change to the room engine's
 * audio effect manager. Every setter logs the call, stores the new value in its flow and then
 * forwards it to the engine, so the exposed state mirrors the last request. The voice changer,
 * reverb and ear monitor switch setters also report an audio effect metric; the ear monitor volume
 * setter does not. reset runs all four setters with their defaults. One shared instance is created
 * lazily through the companion object.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.audio.TXAudioEffectManager

import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectState
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport

import kotlinx.coroutines.flow.MutableStateFlow

internal class AudioEffectStoreImpl : AudioEffectStore() {

    /**
     * Backing flows stay private. Readers see them only through audioEffectState, and only the
     * setters below change them. Their start values match what reset restores.
     */
    private val audioChangerType = MutableStateFlow(AudioChangerType.NONE)
    private val audioReverbType = MutableStateFlow(AudioReverbType.NONE)
    private val isEarMonitorEnabled = MutableStateFlow(false)
    /**
     * Starts at 100, the same value reset sets.
     */
    private val earMonitorVolume = MutableStateFlow(100)

    private val logger = LogFactory.createLogger("AudioEffectStoreImpl", "file", "AtomicXCore-Live", "AudioEffectStoreImpl")
    /**
     * Wraps the same flow objects rather than copies, so every setter change is visible through
     * this state at once.
     */
    override val audioEffectState = AudioEffectState(audioChangerType, audioReverbType, isEarMonitorEnabled, earMonitorVolume)

    /**
     * Resolved when the store is constructed, so the room engine's shared instance must be usable
     * when instance is first read.
     */
    private val audioEffectManager: TXAudioEffectManager =
        TUIRoomEngine.sharedInstance().trtcCloud.audioEffectManager

    override fun setAudioChangerType(type: AudioChangerType) {
        logger.log(0, "API: setAudioChangerType called with type=$type, currentType=${audioChangerType.value}")
        DataReport.reportAtomicMetrics(AtomicMetrics.AUDIO_EFFECT)
        // The flow is written before the engine call, so observers see the new type before the
        // engine applies it.
        audioChangerType.value = type

        // An exhaustive when used as an expression. Each AudioChangerType maps to exactly one
        // engine voice changer constant, and a new enum value will not compile until it gets a
        // branch here.
        val txVoiceChangerType = when (type) {
            AudioChangerType.NONE -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0
            AudioChangerType.CHILD -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1
            AudioChangerType.LITTLE_GIRL -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2
            AudioChangerType.MAN -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3
            AudioChangerType.HEAVY_METAL -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_4
            AudioChangerType.COLD -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_5
            AudioChangerType.FOREIGNER -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_6
            AudioChangerType.TRAPPED_BEAST -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_7
            AudioChangerType.FATSO -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8
            AudioChangerType.STRONG_CURRENT -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_9
            AudioChangerType.HEAVY_MACHINERY -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10
            AudioChangerType.ETHEREAL -> TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11
        }
        audioEffectManager.setVoiceChangerType(txVoiceChangerType)
    }

    override fun setAudioReverbType(type: AudioReverbType) {
        logger.log(0, "API: setAudioReverbType called with type=$type, currentType=${audioReverbType.value}")
        DataReport.reportAtomicMetrics(AtomicMetrics.AUDIO_EFFECT)
        audioReverbType.value = type

        // Same pattern as the voice changer: each AudioReverbType maps to one engine reverb
        // constant, with no else branch.
        val txVoiceReverbType = when (type) {
            AudioReverbType.NONE -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0
            AudioReverbType.KTV -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1
            AudioReverbType.SMALL_ROOM -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2
            AudioReverbType.AUDITORIUM -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3
            AudioReverbType.DEEP -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4
            AudioReverbType.LOUD -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5
            AudioReverbType.METALLIC -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6
            AudioReverbType.MAGNETIC -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7
        }
        audioEffectManager.setVoiceReverbType(txVoiceReverbType)
    }

    override fun setVoiceEarMonitorEnable(enable: Boolean) {
        logger.log(0, "API: setVoiceEarMonitorEnable called with enable=$enable, currentEnable=${isEarMonitorEnabled.value}")
        DataReport.reportAtomicMetrics(AtomicMetrics.AUDIO_EFFECT)
        isEarMonitorEnabled.value = enable

        // The engine switch follows the flow update, so the state reports the requested value
        // whether or not monitoring actually starts.
        audioEffectManager.enableVoiceEarMonitor(enable)
    }

    override fun setVoiceEarMonitorVolume(volume: Int) {
        logger.log(0, "API: setVoiceEarMonitorVolume called with volume=$volume, enable=${isEarMonitorEnabled.value}")
        // No range check is done; the value goes unchanged into both the flow and the engine.
        earMonitorVolume.value = volume

        audioEffectManager.setVoiceEarMonitorVolume(volume)
    }

    /**
     * Goes through the public setters, so reset also logs each step, reports three metrics and
     * pushes every default to the engine.
     */
    override fun reset() {
        logger.log(0, "API: reset called")
        setAudioChangerType(AudioChangerType.NONE)
        setAudioReverbType(AudioReverbType.NONE)
        setVoiceEarMonitorEnable(false)
        setVoiceEarMonitorVolume(100)
    }

    companion object {
        /**
         * Created on first access and then shared. By lazy is synchronized by default, so
         * concurrent first reads get one instance.
         */
        val instance by lazy {
            AudioEffectStoreImpl()
        }
    }
}

package io.trtc.tuikit.atomicxcore.api.ai

import kotlinx.coroutines.flow.StateFlow

/**
 * Real-time voice-to-text state
 */
data class TranscriberState(
    /**
     * Self language setting
     */
    val selfLanguage: StateFlow<TranslationLanguage?>,
    val realtimeMessageList: StateFlow<MutableList<TranscriberMessage>>,
    val isTranscriptionRunning: StateFlow<Boolean>,
    val transcriptionConfig: StateFlow<TranscriptionConfig>,
    val isInterpretationRunning: StateFlow<Boolean>,
    val interpretationConfig: StateFlow<InterpretationConfig>,
    val interpretationVolume: StateFlow<Double>
)

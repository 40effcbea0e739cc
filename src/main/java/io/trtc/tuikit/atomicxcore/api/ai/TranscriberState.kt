package io.trtc.tuikit.atomicxcore.api.ai

import kotlinx.coroutines.flow.x1_2

/**
 * Real-time voice-to-text state
 */
data class TranscriberState(
    /**
     * Self language setting
     */
    val selfLanguage: x1_2<TranslationLanguage?>,
    val realtimeMessageList: x1_2<MutableList<TranscriberMessage>>,
    val isTranscriptionRunning: x1_2<Boolean>,
    val transcriptionConfig: x1_2<TranscriptionConfig>,
    val isInterpretationRunning: x1_2<Boolean>,
    val interpretationConfig: x1_2<InterpretationConfig>,
    val interpretationVolume: x1_2<Double>
)

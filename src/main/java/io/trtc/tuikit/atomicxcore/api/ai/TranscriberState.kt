package io.trtc.tuikit.atomicxcore.api.ai

import kotlinx.coroutines.flow.StateFlow

/**
 * Real-time voice-to-text state
 */
data class TranscriberState(
    /**
     * Self language setting
     */
    val selfLanguage: StateFlow<SourceLanguage>,
    val messageList: StateFlow<List<TranscriberMessage>>,
    val transcriptionRunning: StateFlow<Boolean>,
    val transcriptionConfig: StateFlow<TranscriptionConfig>,
    val interpretationRunning: StateFlow<Boolean>,
    val interpretationConfig: StateFlow<InterpretationConfig>,
    val interpretationVolume: StateFlow<Int>
)

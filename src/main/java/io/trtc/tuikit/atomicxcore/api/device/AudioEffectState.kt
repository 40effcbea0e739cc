package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

/// Audio effect state
data class AudioEffectState(
    /// Audio changer type
    val audioChangerType: StateFlow<AudioChangerType>,

    /// Audio reverb type
    val audioReverbType: StateFlow<AudioReverbType>,

    /// Whether in-ear monitoring is enabled
    val isEarMonitorOpened: StateFlow<Boolean>,

    /// Ear monitoring volume
    val earMonitorVolume: StateFlow<Int>
)

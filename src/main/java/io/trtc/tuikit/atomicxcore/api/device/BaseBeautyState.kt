package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

/// Beauty effect state
data class BaseBeautyState(

    /// Smoothing level
    val smoothLevel: StateFlow<Int>,

    /// Whitening level
    val whitenessLevel: StateFlow<Int>,

    /// Ruddy level
    val ruddyLevel: StateFlow<Int>
)

package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

/// Beauty effect state
data class BaseBeautyState(

    /// Smoothing level
    val smoothLevel: StateFlow<Float>,

    /// Whitening level
    val whitenessLevel: StateFlow<Float>,

    /// Ruddy level
    val ruddyLevel: StateFlow<Float>
)

package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * Each field is exposed as a StateFlow wrapper rather than a plain value.
 */
data class LiveListState(
    val liveList: StateFlow<List<LiveInfo>>,
    val liveListCursor: StateFlow<String?>,
    val currentLive: StateFlow<LiveInfo>,
)

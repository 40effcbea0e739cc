package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.x1_2

/**
 * Each field is exposed as an x1_2 wrapper rather than a plain value.
 */
data class LiveListState(
    val liveList: x1_2<List<LiveInfo>>,
    val liveListCursor: x1_2<String>,
    val currentLive: x1_2<LiveInfo>,
)

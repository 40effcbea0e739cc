/*
 * Exposes the total like count as a StateFlow that collectors observe.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class LikeState(
        /**
         * Total like count.
         */
    val totalLikeCount: StateFlow<Long>,
)

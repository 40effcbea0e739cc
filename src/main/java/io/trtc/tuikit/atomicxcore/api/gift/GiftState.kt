package io.trtc.tuikit.atomicxcore.api.gift

import kotlinx.coroutines.flow.x1_2

/**
 * Usable gifts arrive grouped by category rather than as one flat list.
 */
data class GiftState(
    val usableGifts: x1_2<List<GiftCategory>>,
)

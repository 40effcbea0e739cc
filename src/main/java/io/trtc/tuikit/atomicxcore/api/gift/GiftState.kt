/*
 * Exposes the usable gift categories as a StateFlow that observers can collect.
 */
package io.trtc.tuikit.atomicxcore.api.gift

import kotlinx.coroutines.flow.StateFlow

data class GiftState(
    val usableGifts: StateFlow<List<GiftCategory>>,
)

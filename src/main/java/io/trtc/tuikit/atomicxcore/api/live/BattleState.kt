package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.x1_2

/**
 * Fields are var, so each can be replaced after construction, and equality compares all three.
 */
data class BattleState(
    var currentBattleInfo: x1_2,
    var battleUsers: x1_2,
    var battleScore: x1_2
)

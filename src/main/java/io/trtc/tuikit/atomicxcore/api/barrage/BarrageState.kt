package io.trtc.tuikit.atomicxcore.api.barrage

import kotlinx.coroutines.flow.StateFlow

/**
 * The messages of the room (oldest first) and whether sending is allowed.
 */
data class BarrageState(
    val messageList: StateFlow<List<Barrage>>,
    val allowSendMessage: StateFlow<Boolean>
)

package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import kotlinx.coroutines.flow.StateFlow

/**
 * canvas may hold null, while the other three fields always carry a list or map.
 */
data class LiveSeatState(
    val seatList: StateFlow<List<SeatInfo>>,
    val canvas: StateFlow<SeatFullInfo?>,

    val speakingUsers: StateFlow<List<String>>,
    val avStatistics: StateFlow<Map<String, NetworkInfo>>
)

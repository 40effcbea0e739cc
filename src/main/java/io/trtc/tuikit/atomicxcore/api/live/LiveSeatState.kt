package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.x1_2

/**
 * canvas may hold null, while the other three fields always carry a list or map.
 */
data class LiveSeatState(
    val seatList: x1_2<List<SeatInfo>>,
    val canvas: x1_2<SeatFullInfo?>,

    val speakingUsers: x1_2<List<String>>,
    val avStatistics: x1_2<Map<String, NetworkInfo>>
)

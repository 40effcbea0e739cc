package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Each field always carries a value: the canvas, a list or a map.
 */
data class LiveSeatState(
    val seatList: StateFlow<List<SeatInfo>>,
    val canvas: StateFlow<LiveCanvas>,

    val speakingUsers: StateFlow<List<String>>,
    val avStatistics: StateFlow<Map<String, NetworkInfo>>,
    /** Hosts of other rooms linked into this one; while any are, the layout shows originLayoutSeatList. */
    val coHostLinkedInvitees: StateFlow<List<SeatUserInfo>> = MutableStateFlow(emptyList()),
    /** The seats as the engine lays them out, the linked hosts' seats included. */
    val originLayoutSeatList: StateFlow<List<SeatInfo>> = MutableStateFlow(emptyList())
)

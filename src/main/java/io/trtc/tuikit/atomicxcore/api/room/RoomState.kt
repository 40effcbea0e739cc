/*
 * Holds observable room state: the scheduled rooms, their paging cursor, and a nullable current
 * room.
 */
package io.trtc.tuikit.atomicxcore.api.room

import kotlinx.coroutines.flow.StateFlow

data class RoomState(
    val scheduledRoomList: StateFlow<List<RoomSummary>>,
    val scheduledRoomListCursor: StateFlow<String>,
    val currentRoom: StateFlow<RoomInfo?>
)

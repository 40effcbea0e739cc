package io.trtc.tuikit.atomicxcore.api.room

/** An entry of the scheduled-room list: the room's info. */
typealias RoomSummary = RoomInfo

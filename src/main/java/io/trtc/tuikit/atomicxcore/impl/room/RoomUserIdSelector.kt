/*
 * Maps a RoomUser to its userID field.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal val RoomUserIdSelector: (RoomUser) -> String = { it.userID }

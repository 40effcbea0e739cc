/*
 * Holds the engine's kicked-out reason and an accompanying message. Invoking it with a
 * RoomParticipantListener translates the reason one-to-one into the public KickedOutOfRoomReason
 * and then calls onKickedFromRoom.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.KickedOutOfRoomReason
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class KickedFromRoomNotifier(
    private val reason: TUIRoomDefine.KickedOutOfRoomReason,
    private val message: String,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        // Exhaustive when with no else: a new engine reason fails compilation until mapped. For
        // example, FOR_NETWORK_DISCONNECTED is reported as CONNECTION_TIMEOUT.
        val kickReason = when (reason) {
            TUIRoomDefine.KickedOutOfRoomReason.BY_ADMIN -> KickedOutOfRoomReason.KICKED_BY_ADMIN
            TUIRoomDefine.KickedOutOfRoomReason.BY_LOGGED_ON_OTHER_DEVICE -> KickedOutOfRoomReason.REPLACED_BY_ANOTHER_DEVICE
            TUIRoomDefine.KickedOutOfRoomReason.BY_SERVER -> KickedOutOfRoomReason.KICKED_BY_SERVER
            TUIRoomDefine.KickedOutOfRoomReason.FOR_NETWORK_DISCONNECTED -> KickedOutOfRoomReason.CONNECTION_TIMEOUT
            // A join status found invalid while reconnecting after being offline becomes
            // INVALID_STATUS_ON_RECONNECT.
            TUIRoomDefine.KickedOutOfRoomReason.FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE -> KickedOutOfRoomReason.INVALID_STATUS_ON_RECONNECT
            // Exceeding the allowed count of joined rooms becomes ROOM_LIMIT_EXCEEDED.
            TUIRoomDefine.KickedOutOfRoomReason.FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT -> KickedOutOfRoomReason.ROOM_LIMIT_EXCEEDED
        }
        // The message is forwarded unchanged; only the reason is translated.
        listener.onKickedFromRoom(kickReason, message)
    }
}

package io.trtc.tuikit.atomicxcore.api.room

/** A listed participant of RoomParticipantState: the room participant. */
typealias ParticipantInfo = RoomParticipant

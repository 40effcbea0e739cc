package io.trtc.tuikit.atomicxcore.api.room

/** A pending device application or invitation of RoomParticipantState: the device request. */
typealias RoomMediaInvitation = DeviceRequestInfo

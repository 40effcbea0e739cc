/*
 * A participant's role in a room; RoomParticipant defaults to GENERAL_USER.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class ParticipantRole {
    OWNER,
    ADMIN,
    GENERAL_USER
}

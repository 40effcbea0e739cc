package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

/** A read or unread member built as a group member, as a user profile. */
internal fun expandUserProfile(member: GroupMember): UserProfile =
    UserProfile(userID = member.userID, nickname = member.nickname, avatarURL = member.avatarURL)

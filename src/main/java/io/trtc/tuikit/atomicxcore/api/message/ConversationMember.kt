package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.login.UserProfile

/** A member listed for a message (read, unread or reacting user): the user's profile. */
typealias ConversationMember = UserProfile

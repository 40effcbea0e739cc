package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.group.GroupMember

/** A group member found by a search: the group member. */
typealias GroupMemberProfile = GroupMember

package io.trtc.tuikit.atomicxcore.api.search

/** A friend found by a search: the friend search result. */
typealias FriendProfile = FriendSearchInfo

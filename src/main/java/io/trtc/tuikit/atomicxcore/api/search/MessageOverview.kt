package io.trtc.tuikit.atomicxcore.api.search

/** Messages found in one conversation by a search: the message search result item. */
typealias MessageOverview = MessageSearchResultItem

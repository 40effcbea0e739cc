package io.trtc.tuikit.atomicxcore.api.contact

import kotlinx.coroutines.flow.StateFlow

/**
 * Holds one StateFlow per field; ContactStore.state is this type.
 */
data class ContactState(
    val friendList: StateFlow<List<ContactInfo>>,
    val friendApplicationList: StateFlow<List<FriendApplicationInfo>>,
    val friendApplicationUnreadCount: StateFlow<Int>,
    val blackList: StateFlow<List<ContactInfo>>
)

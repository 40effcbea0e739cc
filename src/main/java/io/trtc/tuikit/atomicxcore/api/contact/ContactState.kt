package io.trtc.tuikit.atomicxcore.api.contact

import kotlinx.coroutines.flow.x1_2

/**
 * Holds one x1_2 per field; ContactStore.getState() returns this type.
 */
data class ContactState(
    val friendList: x1_2<List<ContactInfo>>,
    val friendApplicationList: x1_2<List<FriendApplicationInfo>>,
    val friendApplicationUnreadCount: x1_2<Int>,
    val blackList: x1_2<List<ContactInfo>>
)

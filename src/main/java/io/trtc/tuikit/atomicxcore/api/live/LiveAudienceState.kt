/*
 * Bundles audience, admin and message-banned user lists and the audience count, each as its own
 * MutableStateFlow.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.MutableStateFlow

data class LiveAudienceState(
    val audienceList: MutableStateFlow<List<LiveUserInfo>>,
    val audienceCount: MutableStateFlow<Int>,
    val adminList: MutableStateFlow<List<LiveUserInfo>>,
    val messageBannedUserList: MutableStateFlow<List<LiveUserInfo>>,
)

/*
 * Delivers an owner-joined event to one observer. Only a LiveAudienceListener works; any other
 * type makes the cast throw.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal class OwnerJoinedNotifier(
    private val ownerInfo: LiveUserInfo
) : (Any) -> Unit {
    override fun invoke(observer: Any) {
        val typedObserver = observer as LiveAudienceListener
        typedObserver.onOwnerJoined(ownerInfo)
    }
}

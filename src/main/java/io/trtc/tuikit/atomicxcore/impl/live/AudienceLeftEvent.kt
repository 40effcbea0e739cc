/*
 * Captures a departed audience member's info and, each time it is invoked with a listener, passes
 * it to onAudienceLeft.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal class AudienceLeftEvent(
    private val userInfo: LiveUserInfo
): (LiveAudienceListener) -> Unit {

    override fun invoke(listener: LiveAudienceListener) {
        listener.onAudienceLeft(userInfo)
    }
}

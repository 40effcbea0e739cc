/*
 * Wraps a departed admin's user info as a function that, when invoked with a listener, reports it
 * through onAdminLeft.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal class AdminLeftEvent(
    val userInfo: LiveUserInfo
) : (LiveAudienceListener) -> Unit {

    override fun invoke(listener: LiveAudienceListener) {
        listener.onAdminLeft(userInfo)
    }
}

/*
 * Captures two connection users and, when invoked with a CoHostListener, converts both through
 * SeatUserConverter and reports a co-host request timeout, passing user first and otherUser
 * second.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostRequestTimeoutNotifier(
    private val user: TUILiveConnectionManager.ConnectionUser,
    private val otherUser: TUILiveConnectionManager.ConnectionUser,
) : (CoHostListener) -> Unit {

    override operator fun invoke(listener: CoHostListener) {
        listener.onCoHostRequestTimeout(
            SeatUserConverter.toSeatUserInfo(user),
            SeatUserConverter.toSeatUserInfo(otherUser)
        )
    }
}

/*
 * Holds one connection user and, when applied to a CoHostListener, converts it to SeatUserInfo and
 * reports that the user left the co-host connection.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostUserLeftNotifier(
    private val user: TUILiveConnectionManager.ConnectionUser
) : (CoHostListener) -> Unit {
    override fun invoke(listener: CoHostListener) {
        listener.onCoHostUserLeft(SeatUserConverter.toSeatUserInfo(user))
    }
}

/*
 * Builds an action that calls onGuestApplicationResponded on a GuestListener with true and a
 * LiveUserInfo holding only the given user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

fun GuestApplicationResponseNotifier(userId: String): (GuestListener) -> Unit = { it.onGuestApplicationResponded(true, LiveUserInfo(userId)) }

/*
 * Function that calls onKickedOffline on the LoginListener passed to it.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import io.trtc.tuikit.atomicxcore.api.login.LoginListener

internal val KickedOfflineNotifier: (LoginListener) -> Unit = { l ->
    l.onKickedOffline()
}

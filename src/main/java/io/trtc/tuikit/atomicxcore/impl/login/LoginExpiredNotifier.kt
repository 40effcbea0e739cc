/*
 * Function that calls onLoginExpired on the LoginListener passed to it.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import io.trtc.tuikit.atomicxcore.api.login.LoginListener

internal val LoginExpiredNotifier: (LoginListener) -> Unit = { l ->
    l.onLoginExpired()
}

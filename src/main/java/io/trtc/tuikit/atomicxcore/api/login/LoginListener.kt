package io.trtc.tuikit.atomicxcore.api.login

/**
 * Login events; override the ones of interest.
 */
abstract class LoginListener {
    open fun onKickedOffline() {}

    open fun onLoginExpired() {}
}

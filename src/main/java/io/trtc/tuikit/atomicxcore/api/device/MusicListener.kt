/*
 * Both callbacks default to empty bodies, so subclasses override only those they need.
 */
package io.trtc.tuikit.atomicxcore.api.device

abstract class MusicListener {
    open fun onPlayCompleted(playURL: String) {}

    open fun onPlayError(playURL: String, code: Int) {}
}

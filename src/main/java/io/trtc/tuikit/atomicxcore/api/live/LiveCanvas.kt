/*
 * Mutable value holding canvas width, height and a template ID, with defaults.
 */
package io.trtc.tuikit.atomicxcore.api.live

data class LiveCanvas(
        var w: Int = 0,
        var h: Int = 0,
        var templateID: Int = 600,
)

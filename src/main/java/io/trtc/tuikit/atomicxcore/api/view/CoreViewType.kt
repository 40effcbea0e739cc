/*
 * Names two core view kinds, PLAY_VIEW and PUSH_VIEW, with no stored codes.
 */
package io.trtc.tuikit.atomicxcore.api.view

enum class CoreViewType {
    PLAY_VIEW,
    PUSH_VIEW
}

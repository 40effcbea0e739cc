/*
 * Enumerates button icon placements START and END, plus a NONE value.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

enum class ButtonIconPosition {
    START,
    END,
    NONE,
}

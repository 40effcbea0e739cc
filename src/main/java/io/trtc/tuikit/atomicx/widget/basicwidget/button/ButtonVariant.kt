/*
 * Enumerates three button variants, FILLED, OUTLINED and TEXT, as plain constants.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

enum class ButtonVariant {
    FILLED,
    OUTLINED,
    TEXT,
}

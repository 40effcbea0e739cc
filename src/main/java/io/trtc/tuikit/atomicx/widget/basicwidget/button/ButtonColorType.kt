/*
 * Enumerates three button color types, PRIMARY, SECONDARY and DANGER, with no color values
 * attached.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

enum class ButtonColorType {
    PRIMARY,
    SECONDARY,
    DANGER,
}

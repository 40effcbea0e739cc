/*
 * Names which list a load targets, history or pinned, with fixed integer codes.
 */
package io.trtc.tuikit.atomicxcore.api.message

enum class MessageListType(val value: Int) {
    HISTORY(0),
    PINNED(1),
}

/*
 * Marks a chat message as plain text or as custom business data.
 */
package io.trtc.tuikit.atomicxcore.api.barrage

enum class BarrageType {
    TEXT,
    CUSTOM
}

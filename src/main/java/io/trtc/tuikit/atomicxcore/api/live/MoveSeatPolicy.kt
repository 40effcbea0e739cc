/*
 * Policy for moving a user onto a seat that is already taken, with integer codes 0 to 2.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class MoveSeatPolicy(val value: Int) {
    ABORT_WHEN_OCCUPIED(0),
    FORCE_REPLACE(1),
    SWAP_POSITION(2);

    companion object {
        /** Out-of-range values are read as ABORT_WHEN_OCCUPIED. */
        @JvmStatic
        fun parse(value: Int): MoveSeatPolicy = entries.firstOrNull { it.value == value } ?: ABORT_WHEN_OCCUPIED
    }
}

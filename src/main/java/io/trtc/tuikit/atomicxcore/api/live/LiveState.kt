package io.trtc.tuikit.atomicxcore.api.live

/**
 * Live state enumeration.
 */
public enum class LiveState(public val value: Int) {
    /**
     * Scheduled: Live has been scheduled but not yet started
     */
    SCHEDULED(0),

    /**
     * Running: Live is currently active and streaming
     */
    RUNNING(1),

    /**
     * Suspended: Live is temporarily suspended
     */
    SUSPENDED(2);

    public companion object {
        /**
         * Built once from entries, mapping 0, 1 and 2 to their constants.
         */
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        public fun parse(value: Int): LiveState {
            // Unknown values fall back to RUNNING, so parse(7) returns RUNNING rather than
            // throwing.
            return valueMap[value] ?: RUNNING
        }
    }
}

package io.trtc.tuikit.atomicxcore.api.live

/**
 * UI hint for the applying party about the preferred co-host layout template after co-host succeeds.
 */
enum class CoHostLayoutTemplate(val value: Int) {
    /**
     * Host voice connection.
     */
    HOST_VOICE_CONNECTION(2),

    /**
     * Landscape layout with two fixed seats.
     */
    HOST_VIDEO_LANDSCAPE_FIXED_2_SEATS(400),

    /**
     * Dynamic grid layout.
     */
    HOST_DYNAMIC_GRID(600),

    /**
     * Dynamic layout with one host and six seats.
     */
    HOST_DYNAMIC_1V6(601),

    /**
     * Host large window on the left, 9-grid video wall on the right.
     */
    HOST_VIDEO_LEFT_FOCUS_9_SEATS(602),

    /**
     * 3×3 uniform screen video wall.
     */
    HOST_VIDEO_UNIFORM_GRID_9_SEATS(603);

    companion object {
        /**
         * Built once from entries. Each value is distinct, so every code maps to exactly one
         * constant.
         */
        private val valueMap: Map<Int, CoHostLayoutTemplate> = entries.associateBy { it.value }

        /**
         * Unknown codes, for example 999, fall back to HOST_VOICE_CONNECTION (2) instead of
         * throwing.
         */
        @JvmStatic
        fun parse(value: Int): CoHostLayoutTemplate = valueMap[value] ?: HOST_VOICE_CONNECTION
    }
}

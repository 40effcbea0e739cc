package io.trtc.tuikit.atomicxcore.api.device

/// Audio route
///
/// Options:
/// - AudioRoute.SPEAKERPHONE: Speakerphone playback
/// - AudioRoute.EARPIECE: Earpiece playback
enum class AudioRoute(
    val value: Int
) {
    /// Speakerphone playback
    SPEAKERPHONE(0),

    /// Earpiece playback
    EARPIECE(1);

    companion object {
        /**
         * Keyed by the wire value. Only 0 and 1 are present.
         */
        private val valueMap: Map<Int, AudioRoute> = values().associateBy { it.value }

        /// Unknown values fall back to SPEAKERPHONE
        @JvmStatic
        fun parse(value: Int): AudioRoute {
            // parse(1) gives EARPIECE. Any other value, such as 2, gives SPEAKERPHONE.
            return valueMap[value] ?: SPEAKERPHONE
        }
    }
}

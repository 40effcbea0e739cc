package io.trtc.tuikit.atomicxcore.api.device

/// Audio changer type
///
/// Options:
/// - AudioChangerType.NONE: Original voice
/// - AudioChangerType.CHILD: Child voice
/// - AudioChangerType.LITTLE_GIRL: Little girl voice
/// - AudioChangerType.MAN: Man voice
/// - AudioChangerType.HEAVY_METAL: Heavy metal voice
/// - AudioChangerType.COLD: Cold voice
/// - AudioChangerType.FOREIGNER: Foreigner voice
/// - AudioChangerType.TRAPPED_BEAST: Trapped beast voice
/// - AudioChangerType.FATSO: Fatso voice
/// - AudioChangerType.STRONG_CURRENT: Strong current voice
/// - AudioChangerType.HEAVY_MACHINERY: Heavy machinery voice
/// - AudioChangerType.ETHEREAL: Ethereal voice
enum class AudioChangerType(
    val value: Int
) {
    /// Original voice
    NONE(0),

    /// Child voice
    CHILD(1),

    /// Little girl voice
    LITTLE_GIRL(2),

    /// Man voice
    MAN(3),

    /// Heavy metal voice
    HEAVY_METAL(4),

    /// Cold voice
    COLD(5),

    /// Foreigner voice
    FOREIGNER(6),

    /// Trapped beast voice
    TRAPPED_BEAST(7),

    /// Fatso voice
    FATSO(8),

    /// Strong current voice
    STRONG_CURRENT(9),

    /// Heavy machinery voice
    HEAVY_MACHINERY(10),

    /// Ethereal voice
    ETHEREAL(11);

    companion object {
        /**
         * Built once from values() and keyed by the wire value, so each lookup is a map hit.
         * Values 0 to 11 are unique, so no entry overwrites another.
         */
        private val valueMap: Map<Int, AudioChangerType> = values().associateBy { it.value }

        /// Unknown values fall back to NONE
        @JvmStatic
        fun parse(value: Int): AudioChangerType {
            // Never throws on an unknown value. For example, parse(3) gives MAN, while parse(12)
            // or parse(-1) gives NONE, so out-of-range input resets to the original voice.
            return valueMap[value] ?: NONE
        }
    }
}

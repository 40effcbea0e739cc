package io.trtc.tuikit.atomicxcore.api.device

/// Audio reverb type
///
/// Options:
/// - AudioReverbType.NONE: Disable reverb, keep original voice
/// - AudioReverbType.KTV: KTV reverb effect
/// - AudioReverbType.SMALL_ROOM: Small room reverb
/// - AudioReverbType.AUDITORIUM: Auditorium reverb
/// - AudioReverbType.DEEP: Deep sound effect
/// - AudioReverbType.LOUD: Loud sound effect
/// - AudioReverbType.METALLIC: Metallic sound effect
/// - AudioReverbType.MAGNETIC: Magnetic sound effect
enum class AudioReverbType(
    /// Reverb type value
    val value: Int
) {
    /// Disable reverb, keep original voice
    NONE(0),

    /// KTV reverb effect
    KTV(1),

    /// Small room reverb
    SMALL_ROOM(2),

    /// Auditorium reverb
    AUDITORIUM(3),

    /// Deep sound effect
    DEEP(4),

    /// Loud sound effect
    LOUD(5),

    /// Metallic sound effect
    METALLIC(6),

    /// Magnetic sound effect
    MAGNETIC(7);

    companion object {
        /**
         * Built once from values() and keyed by the wire value. Values 0 to 7 are unique, so no
         * entry is lost.
         */
        private val valueMap: Map<Int, AudioReverbType> = values().associateBy { it.value }

        /// Unknown values fall back to NONE
        @JvmStatic
        fun parse(value: Int): AudioReverbType {
            // Never throws on an unknown value. For example, parse(7) gives MAGNETIC, while
            // parse(8) gives NONE, which disables reverb.
            return valueMap[value] ?: NONE
        }
    }
}

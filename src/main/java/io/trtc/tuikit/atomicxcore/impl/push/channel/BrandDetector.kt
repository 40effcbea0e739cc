package io.trtc.tuikit.atomicxcore.impl.push.channel

import android.os.Build

/**
 * Manufacturer Detector
 *
 * Automatically detects the current device manufacturer and maps it to the corresponding brandId.
 */
object BrandDetector {

    /**
     * Automatically detect the current device manufacturer, return the corresponding brandId
     *
     * Matching rules (based on Build.MANUFACTURER lowercase matching):
     * - "huawei" → HUAWEI (1)
     * - "honor" → HONOR (6)
     * - "xiaomi" / "redmi" → XIAOMI (2)
     * - "oppo" / "oneplus" / "realme" → OPPO (3)
     * - "vivo" / "iqoo" → VIVO (4)
     * - "meizu" → MEIZU (5)
     * - Other manufacturers → FCM (7)
     *
     * @return detected brandId
     */
    fun detectBrandId(): Int {
        // Kotlin's lowercase() uses the invariant locale, so the matching does not depend on the
        // device language.
        val manufacturer = Build.MANUFACTURER.lowercase()
        // Substring checks run in order and the first match wins. "huawei" is tested before
        // "honor". For example, "OnePlus" becomes "oneplus" and gives 3.
        return when {
            manufacturer.contains("huawei") -> 1
            manufacturer.contains("honor") -> 6
            manufacturer.contains("xiaomi") || manufacturer.contains("redmi") -> 2
            manufacturer.contains("oppo") || manufacturer.contains("oneplus") || manufacturer.contains("realme") -> 3
            manufacturer.contains("vivo") || manufacturer.contains("iqoo") -> 4
            // Any unmatched value, including an empty one, gives 7 (FCM).
            manufacturer.contains("meizu") -> 5
            else -> 7
        }
    }
}

/*
 * Holds one user's network quality, packet loss and delay, defaulting to excellent with zeros.
 */
package io.trtc.tuikit.atomicxcore.api.device

data class NetworkInfo(
    val userID: String = "",
    val quality: NetworkQuality = NetworkQuality.EXCELLENT,

    val upLoss: Int = 0,

    val downLoss: Int = 0,

    val delay: Int = 0,
)

package io.trtc.tuikit.atomicxcore.api.live

/**
 * A battle: its id, configuration and start and end times.
 */
data class BattleInfo(
    var battleId: String = "",
    var config: BattleConfig = BattleConfig(),
    var startTime: Long = 0L,
    var endTime: Long = 0L
) {
    val battleID: String get() = battleId
}

/*
 * Why a battle ended, with each reason's fixed integer code.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class BattleEndedReason(val value: Int) {
    TIME_OVER(0),
    ALL_MEMBER_EXIT(1)
}

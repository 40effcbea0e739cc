package io.trtc.tuikit.atomicxcore.api.live

/**
 * Result of a battle request: the battle and each invitee's answer code, or an error.
 */
interface BattleRequestCallback {
    fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>)
    fun onError(code: Int, desc: String)
}

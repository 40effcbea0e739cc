/*
 * Tells one BattleListener observer that a user left a battle, passing the battle ID and that user
 * converted to seat user info.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

internal class UserExitBattleNotifier(
    private val battleId: String,
    private val user: TUILiveBattleManager.BattleUser
) : (Any) -> Unit {
    override fun invoke(observer: Any) {
        val typedObserver = observer as BattleListener
        typedObserver.onUserExitBattle(battleId, user.toSeatUserInfo())
    }
}

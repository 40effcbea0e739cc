/*
 * Tells one BattleListener observer that a user joined a battle, passing the battle ID and that
 * user converted to seat user info.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

internal class UserJoinBattleNotifier(
    private val battleId: String,
    private val user: TUILiveBattleManager.BattleUser
) : (Any) -> Unit {
    override fun invoke(observer: Any) {
        val typedObserver = observer as BattleListener
        typedObserver.onUserJoinBattle(battleId, user.toSeatUserInfo())
    }
}

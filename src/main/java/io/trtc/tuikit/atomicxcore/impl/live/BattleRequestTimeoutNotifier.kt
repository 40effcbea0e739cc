/*
 * Builds the callback for a battle request that timed out. It is invoked once per observer, casts
 * the observer to BattleListener, and passes the battle ID with sender and receiver converted to
 * seat user info. An observer of any other type makes the cast throw.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

internal class BattleRequestTimeoutNotifier(
    private val battleInfo: TUILiveBattleManager.BattleInfo,
    private val fromUser: TUILiveBattleManager.BattleUser,
    private val toUser: TUILiveBattleManager.BattleUser
) : (Any) -> Unit {
    override fun invoke(observer: Any) {
        val typedObserver = observer as BattleListener
        typedObserver.onBattleRequestTimeout(
            battleInfo.battleId, fromUser.toSeatUserInfo(), toUser.toSeatUserInfo()
        )
    }
}

/*
 * Invoked with a BattleListener, it reports an incoming battle request by passing the battle ID
 * and both users, each converted with toSeatUserInfo, to onBattleRequestReceived.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

internal class BattleRequestReceivedEvent(
    val battleInfo: TUILiveBattleManager.BattleInfo,
    val requester: TUILiveBattleManager.BattleUser,
    val responder: TUILiveBattleManager.BattleUser
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        listener.onBattleRequestReceived(battleInfo.battleId, requester.toSeatUserInfo(), responder.toSeatUserInfo())
    }
}

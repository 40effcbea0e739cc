/*
 * Reports a battle start to one BattleListener observer. The owner's battle info state is read
 * when invoke runs, not at construction, so each observer gets the value current at its own call.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import java.util.ArrayList

internal class BattleStartedNotifier(
    private val owner: BattleStoreImpl,
    private val seatUser: SeatUserInfo,
    private val seatUserList: ArrayList<SeatUserInfo>
) : (Any) -> Unit {
    override fun invoke(observer: Any) {
        val typedObserver = observer as BattleListener
        typedObserver.onBattleStarted(owner.battleInfoState.value, seatUser, seatUserList)
    }
}

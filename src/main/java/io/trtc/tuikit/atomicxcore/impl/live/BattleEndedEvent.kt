package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

/**
 * Adapts the engine's battle info into the public BattleInfo, and the engine's stop reason into the
 * ended reason: the time running out, or everyone else leaving.
 */
internal class BattleEndedEvent(
    val battleInfo: TUILiveBattleManager.BattleInfo,
    val reason: TUILiveBattleManager.BattleStoppedReason?
) : (BattleListener) -> Unit {
    override fun invoke(listener: BattleListener) {
        listener.onBattleEnded(
            BattleInfo(
                battleId = battleInfo.battleId,
                config = BattleConfig(
                    duration = battleInfo.config.duration,
                    needResponse = battleInfo.config.needResponse,
                    extensionInfo = battleInfo.config.extensionInfo
                ),
                startTime = battleInfo.startTime,
                endTime = battleInfo.endTime
            ),
            if (reason == TUILiveBattleManager.BattleStoppedReason.OTHER) BattleEndedReason.ALL_MEMBER_EXIT else BattleEndedReason.TIME_OVER
        )
    }
}

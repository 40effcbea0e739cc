package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener

/**
 * Adapts the engine's battle info into the public BattleInfo. The ended reason passed on is always
 * TIME_OVER, since nothing in the engine info selects it.
 */
internal class BattleEndedEvent(val battleInfo: TUILiveBattleManager.BattleInfo) : (BattleListener) -> Unit {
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
            BattleEndedReason.TIME_OVER
        )
    }
}

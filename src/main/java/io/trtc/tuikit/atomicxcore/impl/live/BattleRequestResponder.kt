/*
 * Adapts the engine's battle-request callback to the public BattleRequestCallback. Failures are
 * logged and forwarded as the error's value plus its message. Successes are logged, then converted
 * from engine types into a public BattleInfo and a per-user result map. A null public callback is
 * allowed, and the outcome is then only logged.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback

internal class BattleRequestResponder(
    private val store: BattleStoreImpl,
    private val callback: BattleRequestCallback?
) : TUILiveBattleManager.BattleRequestCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        val log = buildString {
            append("Response: requestBattle failed ")
            append("code=").append(error.value).append(", ")
            append("message=").append(message)
        }
        // Level 2 is the error level.
        store.logger.log(2, log)
        callback?.onError(error.value, message)
    }

    override fun onSuccess(
        result: TUILiveBattleManager.BattleInfo,
        userResult: Map<String, TUILiveBattleManager.BattleCode>
    ) {
        store.logger.log(0, "Response: requestBattle success")
        // Keeps each user ID as the key and replaces its BattleCode with that code's value field,
        // so callers receive plain values instead of engine enums.
        val map = userResult.map { it.key to it.value.value }.toMap()
        callback?.onSuccess(
            BattleInfo(
                result.battleId,
                BattleConfig(
                    duration = result.config.duration,
                    needResponse = result.config.needResponse,
                    extensionInfo = result.config.extensionInfo
                ),
                result.startTime,
                result.endTime
            ),
            map
        )
    }
}

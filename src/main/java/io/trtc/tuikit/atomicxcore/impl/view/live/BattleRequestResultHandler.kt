/*
 * Adapts a battle request result to the deprecated callback, passing on the battle ID and only the
 * user IDs whose result code is 0.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine

/**
 * PK回调包装器 - 自动过滤操作结果不为0的用户ID
 *
 * 功能：将 Map<String, Integer> 转换为 List<String>，只返回操作结果为0的用户
 */
internal class BattleRequestResultHandler(
    private val callback: LiveCoreViewDefine.BattleRequestCallback?
) : BattleRequestCallback {
    override fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>) {
        // Codes other than 0 are dropped silently: {a=0, b=1} yields [a]. An empty or all-failed
        // map still reports success, with an empty list.
        val validUserIds = resultMap.filter { it.value == 0 }
            .keys.toList()
        callback?.onSuccess(battleInfo.battleID, validUserIds)
    }

    override fun onError(code: Int, desc: String) {
        // The raw code is mapped to the engine's error enum. A null callback discards both
        // outcomes.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}

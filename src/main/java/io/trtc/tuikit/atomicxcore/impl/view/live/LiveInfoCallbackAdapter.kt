/*
 * Adapts LiveInfoCompletionHandler results to an optional engine LiveInfoCallback, updating the
 * deprecated live core view before the callback runs. On success the view applies the LiveInfo and
 * then the callback gets a converted TUI copy. On failure the view is told the current live ID.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.impl.live.LiveInfoConverter

internal class LiveInfoCallbackAdapter(
    private val liveCoreView: LiveCoreViewDeprecated,
    private val callback: TUILiveListManager.LiveInfoCallback?
) : LiveInfoCompletionHandler {
    override fun onSuccess(liveInfo: LiveInfo) {
        liveCoreView.coreStateProvider.applyLiveInfo(liveInfo)
        // When the callback is null, the view state is still updated and the result goes nowhere
        // else.
        callback?.onSuccess(LiveInfoConverter.toTuiLiveInfo(liveInfo, null))
    }

    override fun onFailure(code: Int, desc: String) {
        liveCoreView.callbackHandler.onLiveInfoFailure(liveCoreView.liveID)
        // The integer code becomes an engine error enum through fromInt, and the description
        // passes through unchanged.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}

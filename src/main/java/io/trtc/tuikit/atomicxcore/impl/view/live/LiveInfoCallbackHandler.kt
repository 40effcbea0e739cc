/*
 * Completes a live-info request for the deprecated core view. On success it stores the result in
 * the view's state provider and hands a converted copy to the list-manager callback. On failure it
 * notifies the view's callback handler with its current live ID, then reports the mapped error.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.impl.live.LiveInfoConverter

/**
 * LiveInfo回调处理器
 * 
 * 核心职责：
 * 1. 成功回调：保存LiveInfo，再转换为TUILiveListManager的LiveInfo并回调
 * 2. 失败回调：通知callbackHandler，再回调错误
 */
class LiveInfoCallbackHandler(
    private val coreViewDeprecated: LiveCoreViewDeprecated,
    private val callback: TUILiveListManager.LiveInfoCallback?
) : LiveInfoCompletionHandler {
    
    /**
     * applyLiveInfo is called before the callback is invoked. A null callback still updates
     * coreStateProvider.
     */
    override fun onSuccess(liveInfo: LiveInfo) {
        // 1. 内部liveInfo保存atomicxcore层类型的原始数据
        coreViewDeprecated.coreStateProvider.applyLiveInfo(liveInfo)
        
        // 2. 转换为TUILiveInfo并回调给TUILiveListManager
        val tuiLiveInfo = LiveInfoConverter.toTuiLiveInfo(liveInfo, null)
        
        callback?.onSuccess(tuiLiveInfo)
    }
    
    override fun onFailure(code: Int, desc: String) {
        // Runs even when the callback is null, so the view learns of the failure for its liveID
        // whether or not a caller listens.
        coreViewDeprecated.callbackHandler.notifyFailure(coreViewDeprecated.liveID)
        
        // 转换错误码并回调给调用者
        val tuiError = TUICommonDefine.Error.fromInt(code)
        
        callback?.onError(tuiError, desc)
    }
}

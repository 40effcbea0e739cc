/*
 * Completes an unmute request. On success it first marks the shared room state's microphone as not
 * muted, then reports success to the optional callback, so the callback already sees the updated
 * state. On failure the mute state stays as it was, and only the mapped error is reported.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated

/**
 * 取消麦克风静音的CompletionHandler
 * 
 * 在取消麦克风静音操作成功或失败后的回调处理器
 * 
 * @param liveCoreView LiveCoreView实例，用于访问ViewModel和更新状态
 * @param callback 用户提供的ActionCallback回调，用于通知操作结果
 */
internal class MicrophoneMuteCompletionHandler(
    private val liveCoreView: LiveCoreViewDeprecated,
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {
    
    override fun onSuccess() {
        // 更新麦克风状态为开启（静音状态变为false）
        val viewModel = liveCoreView.coreStateProvider
        (viewModel.roomState.mediaState.isMicrophoneMuted as MutableLiveData<Boolean>).setValue(false)
        
        // 通知成功回调
        callback?.onSuccess()
    }
    
    override fun onFailure(code: Int, desc: String) {
        // 通知失败回调
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}

/*
 * Handles the result a vendor push plugin returns for a token request. On failure, any brand ID
 * other than 7 is handed to the FCM fallback, while 7 reports the failure to the token callback. A
 * usable token is sent to the IM offline push manager with the cert ID, with OfflineConfigCallback
 * handling retries.
 */
package io.trtc.tuikit.atomicxcore.impl.push.channel

import android.os.Bundle
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback
import io.trtc.tuikit.atomicxcore.impl.push.OfflineConfigCallback
import io.trtc.tuikit.atomicxcore.impl.push.PushConfig
import io.trtc.tuikit.atomicxcore.impl.push.PushManager
import io.trtc.tuikit.atomicxcore.impl.push.TokenRequestCallback

/**
 * Vendor plugin callback
 */
class VendorCallback(
    private val channelManager: PushChannelManager,
    private val brand: String,
    private val callback: TokenRequestCallback,
    private val certId: Long,
    private val brandId: Int,
    private val pendingConfig: PushConfig
) : TUIServiceCallback() {
    override fun onServiceCallback(code: Int, message: String?, bundle: Bundle?) {
        // A null message becomes an empty token, which the check below treats as a failure.
        val token = message ?: ""
        channelManager.logger.sendLog(PushManager.LEVEL_INFO, "[ChannelManager] onServiceCallback: brand=$brand, code=$code, msgLen=${token.length}")
        // Success is tested by comparing the code with LEVEL_INFO, whose value is 0, so only code
        // 0 with a non-empty token counts.
        if (code == PushManager.LEVEL_INFO && token.isNotEmpty()) {
            channelManager.logger.sendLog(PushManager.LEVEL_INFO, "[ChannelManager] vendor plugin SUCCESS, brand=$brand, tokenLen=${token.length}")
            val manager = callback.pushManager
            manager.logger.sendLog(PushManager.LEVEL_INFO, "[PushManager] requestToken SUCCESS, tokenLen=${token.length}, certId=$certId")
            // Resetting the shared retry counter gives this new token the full retry budget in
            // OfflineConfigCallback.
            manager.retryCount = 0
            manager.logger.sendLog(PushManager.LEVEL_INFO, "[PushManager] syncTokenToIM: -> setOfflinePushConfig, certId=$certId, tokenLen=${token.length}")
            val config = V2TIMOfflinePushConfig(certId, token)
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, OfflineConfigCallback(manager, certId, token))
        } else {
            channelManager.logger.sendLog(PushManager.LEVEL_ERROR, "[ChannelManager] vendor plugin FAILED, brand=$brand, code=$code, message=$token")
            // 7 is FCM itself, so there is nothing left to fall back to
            if (brandId != 7) {
                channelManager.logger.sendLog(PushManager.LEVEL_INFO, "[ChannelManager] fallback to FCM after vendor failure")
                channelManager.fallbackToFcm(pendingConfig, callback)
            } else {
                callback.onFailure(code, token)
            }
        }
    }
}

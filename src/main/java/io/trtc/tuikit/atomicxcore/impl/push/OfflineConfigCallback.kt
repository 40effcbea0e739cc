/*
 * Sends a push token and cert ID to the IM offline push manager and retries failed sends on the
 * main thread after a fixed delay. The retry counter lives on the shared PushManager, so every
 * callback instance counts against the same limit, and a success resets it to 0.
 */
package io.trtc.tuikit.atomicxcore.impl.push

import android.os.Handler
import android.os.Looper
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig

class OfflineConfigCallback(
    private val manager: PushManager,
    private val certId: Long,
    private val token: String
) : V2TIMCallback {

    companion object {
        fun pushTokenToIM(manager: PushManager, certId: Long, token: String) {
            manager.logger.sendLog(PushManager.LEVEL_INFO, "[PushManager] syncTokenToIM: -> setOfflinePushConfig, certId=$certId, tokenLen=${token.length}")
            val config = V2TIMOfflinePushConfig(certId, token)
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(
                config, OfflineConfigCallback(manager, certId, token))
        }
    }

    override fun onError(code: Int, desc: String?) {
        manager.logger.sendLog(PushManager.LEVEL_ERROR, "[PushManager] syncTokenToIM FAILED code=$code, desc=$desc")
        // The sender resets the counter to 0 before the first send, so with MAX_RETRY_COUNT 3
        // there is one attempt plus three retries before giving up, each retry 1000 ms after the
        // failure.
        if (manager.retryCount < PushManager.MAX_RETRY_COUNT) {
            manager.retryCount++
            manager.logger.sendLog(PushManager.LEVEL_INFO, "[PushManager] syncTokenToIM retry #${manager.retryCount} in 1s")
            // The retry goes through pushTokenToIM, which builds a fresh callback with the same
            // cert ID and token.
            Handler(Looper.getMainLooper()).postDelayed({ pushTokenToIM(manager, certId, token) }, PushManager.RETRY_DELAY_MS)
        } else {
            manager.logger.sendLog(PushManager.LEVEL_ERROR, "[PushManager] syncTokenToIM gave up after ${PushManager.MAX_RETRY_COUNT} retries")
        }
    }

    override fun onSuccess() {
        manager.logger.sendLog(PushManager.LEVEL_INFO, "[PushManager] syncTokenToIM SUCCESS (IM backend acknowledged)")
        manager.retryCount = 0
    }
}

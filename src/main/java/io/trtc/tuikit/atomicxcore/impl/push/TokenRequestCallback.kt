/*
 * Reports a failed token request by logging its code and message through the manager's logger.
 */
package io.trtc.tuikit.atomicxcore.impl.push

class TokenRequestCallback(val pushManager: PushManager) {

    fun onFailure(code: Int, message: String) {
        pushManager.logger.sendLog(PushManager.LEVEL_ERROR, "[PushManager] requestToken FAILED, code=$code, msg=$message")
    }
}

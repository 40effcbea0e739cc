/*
 * Logs a room engine login success and stores the given sdkAppId, userId, userSig and context as a
 * LoginParam in the owner's loginListener field. This replaces any value stored earlier.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import android.content.Context
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

internal class LoginRoomEngineAction(
    private val owner: RoomEngineLoginManager,
    private val sdkAppId: Int,
    private val userId: String,
    private val userSig: String,
    private val context: Context?
) : () -> Unit {
    override fun invoke() {
        val log = "Response: login room engine success"
        ErrorLogWriter.logWithCheck(owner.logger, log, "message", 0, log)
        owner.loginListener = LoginParam(sdkAppId, userId, userSig, context)
    }
}

package io.trtc.tuikit.atomicxcore.impl.live

/**
 * Runs when the automatic room-engine login fails: the failure is logged and no login is kept.
 */
internal class LoginFailedCallback(
    private val owner: RoomEngineLoginManager
) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        owner.logger.logInfo("Response: login room engine failed code=$code, message=$message")
        owner.loginListener = null
    }
}

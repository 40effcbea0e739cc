package io.trtc.tuikit.atomicxcore

import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, [tries] times 10 ms at most. */
internal fun until(tries: Int = 300, condition: () -> Boolean): Boolean {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}

/** Signs the user in through the login store; the room engine follows it. */
internal fun signIn(userId: String) {
    LoginStore.shared.logout(null)
    shadowOf(Looper.getMainLooper()).idle()
    LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, userId, "sig-$userId", null)
    LiveListStore.shared()
    assertTrue(until { TUIRoomEngine.getSelfInfo().userId == userId })
}

/** Whether the store's call succeeded, once it answers. */
internal fun done(call: (CompletionHandler) -> Unit): Boolean {
    var ok: Boolean? = null
    call(object : CompletionHandler {
        override fun onSuccess() {
            ok = true
        }

        override fun onFailure(code: Int, desc: String) {
            ok = false
        }
    })
    assertTrue(until { ok != null })
    return ok!!
}

/*
 * Applies the outcome of a request that turns message sending off or on for one user. On success
 * it adds that user to store.audienceList or removes them, then signals the optional completion
 * handler. On failure it logs the error and forwards the code, using -1 and an empty message when
 * none are given.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter
import kotlinx.coroutines.flow.update

internal class DisableSendingCallback(
    private val store: LiveAudienceStoreImpl,
    private val userID: String?,
    private val completionHandler: CompletionHandler?,
    private val isDisable: Boolean
): TUIRoomDefine.ActionCallback {

    override fun onSuccess() {
        ErrorLogWriter.logWithCheck(
            store.logger,
            "Response: disableSendingMessageByAdmin success",
            "message",
            0,
            "Response: disableSendingMessageByAdmin success"
        )
        // A null userID still reports success but leaves the list untouched.
        if (userID != null) {
            if (isDisable) {
                val disabledUser = store.audienceList.value.find { it.userID == userID }
                // The user is added only if absent, so repeated disables for the same ID leave one
                // entry that holds just the user ID.
                if (disabledUser == null) {
                    val newDisabledList = store.audienceList.value.toMutableList()
                    newDisabledList.add(LiveUserInfo(userID = userID))
                    store.audienceList.update { newDisabledList }
                }
            } else {
                store.audienceList.update { list -> list.filter { it.userID != userID }.toMutableList() }
            }
        }
        completionHandler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error?, s: String?) {
        store.logger.sendLog(2, "Response: disableSendingMessageByAdmin failed code=${error?.value}, message=${s}")
        completionHandler?.onFailure(error?.value ?: -1, s ?: "")
    }
}

/*
 * Receives the result of a group application list request, writes the unread count and the
 * applications whose handleStatus is 0 into the store's state flows, then notifies the optional
 * completion handler. On error code 6015 it launches another request on the store's scope, using a
 * new callback that shares the same retry counter, so the delay grows across attempts. Any other
 * error goes straight to the handler with a fallback message when desc is null.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupApplication
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledResult
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledStatus
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class GroupApplicationListCallback(
    private val store: GroupStoreImpl,
    private val callback: CompletionHandler?,
    private val retryCount: Ref.IntRef
) : V2TIMValueCallback<V2TIMGroupApplicationResult> {

    override fun onSuccess(result: V2TIMGroupApplicationResult?) {
        // A null result gives a count of 0 and an empty list, and the handler is still told of
        // success.
        store.unreadApplicationCount.value = result?.unreadCount ?: 0
        val allApps = result?.groupApplicationList ?: emptyList()
        val pendingApps = allApps.filter { it.handleStatus == 0 }
        store.applicationList.value = pendingApps.map { it.toGroupApplicationInfo() }
        callback?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        if (code == 6015) {
            // Retry with a growing delay, capped at 50 ms.
            val delayTime = (10L + (retryCount.element * 5L)).coerceAtMost(50L)
            // The counter is raised before relaunching so the next callback in the chain sees it:
            // counts 0, 1 and 2 give 10, 15 and 20 ms, and from count 8 on the delay stays at 50
            // ms.
            retryCount.element++
            store.scope.launch {
                delay(delayTime)
                V2TIMManager.getGroupManager().getGroupApplicationList(GroupApplicationListCallback(store, callback, retryCount))
            }
        } else {
            val message = desc ?: "Get group application list failed"
            callback?.onFailure(code, message)
        }
    }
}

internal fun V2TIMGroupApplication.toGroupApplicationInfo(): GroupApplicationInfo {
    val app = this
            // The identifier joins five fields with underscores, and a null user becomes empty
            // text: groupID g1, type 1, addTime 100, fromUser u1 and no toUser give g1_1_100_u1_.
            val appID =
                "${app.groupID}_${app.applicationType}_${app.addTime}_${app.fromUser.orEmpty()}_${app.toUser.orEmpty()}"
    return GroupApplicationInfo(
                applicationID = appID,
                groupID = app.groupID,
                fromUser = app.fromUser,
                fromUserNickname = app.fromUserNickName,
                fromUserAvatarURL = app.fromUserFaceUrl,
                toUser = app.toUser,
                addTime = app.addTime,
                requestMsg = app.requestMsg,
                handledMsg = app.handledMsg,
                type = GroupApplicationType.parse(app.applicationType),
                handledStatus = GroupApplicationHandledStatus.parse(app.handleStatus),
                handledResult = GroupApplicationHandledResult.parse(app.handleResult),
                rawApplication = app
            )
}

/*
 * Reacts to login status changes for the group store. Reaching LOGINED registers the store's group
 * listener once, guarded by listenerRegistered. Leaving LOGINED clears the group list, the
 * application list and the unread count, and unregisters the listener. The shared reference holds
 * the last status seen, so a repeated value is ignored.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class LoginStatusCollector(
    private val statusRef: Ref.ObjectRef<LoginStatus?>,
    private val store: GroupStoreImpl
) : FlowCollector<LoginStatus> {

    override suspend fun emit(value: LoginStatus) {
        val status = value
        if (status == statusRef.element) return
        val previousStatus = statusRef.element
        statusRef.element = status
        if (status == LoginStatus.LOGINED) {
            if (!store.listenerRegistered) {
                V2TIMManager.getInstance().addGroupListener(store.groupListener)
                store.listenerRegistered = true
            }
        } else if (previousStatus == LoginStatus.LOGINED) {
            store.groupList.value = emptyList()
            store.applicationList.value = emptyList()
            store.unreadApplicationCount.value = 0
            if (store.listenerRegistered) {
                V2TIMManager.getInstance().removeGroupListener(store.groupListener)
                store.listenerRegistered = false
            }
        }
    }
}

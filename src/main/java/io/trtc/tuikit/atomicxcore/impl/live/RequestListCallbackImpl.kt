/*
 * Loads the engine's request list into CoGuestStoreImpl. Each request's sender becomes a
 * LiveUserInfo appended to requestListFlow, and the request is stored in requestMap under the
 * sender's user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/**
 * Engine Callback Implementation: Request list callback
 */
class RequestListCallbackImpl(
    private val store: CoGuestStoreImpl
) : TUIRoomDefine.RequestListCallback {
    override fun onSuccess(requestList: List<TUIRoomDefine.Request>) {
        for (request in requestList) {
            // A fresh list is assigned for each request, and entries already in the flow are kept.
            val tmp = store.requestListFlow.value.toMutableList()
            tmp.add(RoomUserInfoMapper.toLiveUserInfo(request.fromUser))
            store.requestListFlow.value = tmp
            store.requestMap[request.fromUser.userId] = request
        }
    }

    /**
     * On error the store is left unchanged and nothing is reported.
     */
    override fun onError(error: TUICommonDefine.Error, message: String) {
        // Errors are ignored
    }
}

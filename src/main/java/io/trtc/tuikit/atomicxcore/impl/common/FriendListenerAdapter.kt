/*
 * Forwards each overridden IM SDK friendship callback straight to the wrapped listener, on the
 * delivering thread, with the arguments unchanged. Callbacks not overridden here keep the base
 * class behaviour and are not forwarded.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener

/**
 * The friendship listener registered with the IM SDK: passes every friendship event on to the
 * store's own listener.
 */
class FriendListenerAdapter(private val listener: V2TIMFriendshipListener) : V2TIMFriendshipListener() {
    /**
     * Lists arrive as the SDK gives them and may be null; they are passed on without copying or
     * filtering.
     */
    override fun onFriendApplicationListAdded(applicationList: MutableList<V2TIMFriendApplication>?) =
        listener.onFriendApplicationListAdded(applicationList)

    override fun onFriendApplicationListDeleted(userIDList: MutableList<String>?) =
        listener.onFriendApplicationListDeleted(userIDList)

    /**
     * Has no arguments; the wrapped listener decides what marking applications as read means for
     * its state.
     */
    override fun onFriendApplicationListRead() = listener.onFriendApplicationListRead()

    override fun onFriendListAdded(users: MutableList<V2TIMFriendInfo>?) = listener.onFriendListAdded(users)

    override fun onFriendListDeleted(userList: MutableList<String>?) = listener.onFriendListDeleted(userList)

    override fun onBlackListAdd(infoList: MutableList<V2TIMFriendInfo>?) = listener.onBlackListAdd(infoList)

    override fun onBlackListDeleted(userList: MutableList<String>?) = listener.onBlackListDeleted(userList)

    override fun onFriendInfoChanged(infoList: MutableList<V2TIMFriendInfo>?) = listener.onFriendInfoChanged(infoList)
}

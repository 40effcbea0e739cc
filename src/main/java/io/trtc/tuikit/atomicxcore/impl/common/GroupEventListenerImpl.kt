/*
 * Forwards each overridden IM SDK group callback straight to the wrapped listener, on the
 * delivering thread, with the group id and arguments unchanged, nulls included. The wrapper adds
 * no filtering by group, so the wrapped listener sees events for every group it is told about.
 * Callbacks not overridden here keep the base class behaviour and are not forwarded.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo

/**
 * The group listener registered with the IM SDK: passes every group event on to the store's own
 * listener.
 */
class GroupEventListenerImpl(private val listener: V2TIMGroupListener) : V2TIMGroupListener() {
    /**
     * Lists are passed as received and may be null or empty.
     */
    override fun onMemberEnter(groupID: String?, memberList: MutableList<V2TIMGroupMemberInfo>?) =
        listener.onMemberEnter(groupID, memberList)

    /**
     * A single member is reported here, unlike the list in onMemberEnter.
     */
    override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) =
        listener.onMemberLeave(groupID, member)

    override fun onMemberInvited(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) =
        listener.onMemberInvited(groupID, opUser, memberList)

    /**
     * opUser is the member who kicked; memberList holds those removed.
     */
    override fun onMemberKicked(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) =
        listener.onMemberKicked(groupID, opUser, memberList)

    override fun onMemberInfoChanged(groupID: String?, changeInfoList: MutableList<V2TIMGroupMemberChangeInfo>?) =
        listener.onMemberInfoChanged(groupID, changeInfoList)

    /**
     * Dismissal, quitting and kicking are separate callbacks, so the wrapped listener must handle
     * each way of losing a group.
     */
    override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) =
        listener.onGroupDismissed(groupID, opUser)

    override fun onGroupInfoChanged(groupID: String?, changeInfos: MutableList<V2TIMGroupChangeInfo>?) =
        listener.onGroupInfoChanged(groupID, changeInfos)

    override fun onGroupAttributeChanged(groupID: String?, groupAttributeMap: MutableMap<String, String>?) =
        listener.onGroupAttributeChanged(groupID, groupAttributeMap)

    override fun onReceiveJoinApplication(groupID: String?, member: V2TIMGroupMemberInfo?, opReason: String?) =
        listener.onReceiveJoinApplication(groupID, member, opReason)

    /**
     * isAgreeJoin tells approval from refusal of this user's join request.
     */
    override fun onApplicationProcessed(groupID: String?, opUser: V2TIMGroupMemberInfo?, isAgreeJoin: Boolean, opReason: String?) =
        listener.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason)

    override fun onGrantAdministrator(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) =
        listener.onGrantAdministrator(groupID, opUser, memberList)

    override fun onRevokeAdministrator(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) =
        listener.onRevokeAdministrator(groupID, opUser, memberList)

    /**
     * Only the group id is given, with no operator or member info.
     */
    override fun onQuitFromGroup(groupID: String?) = listener.onQuitFromGroup(groupID)
}

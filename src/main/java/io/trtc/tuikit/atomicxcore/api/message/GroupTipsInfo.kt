package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import kotlinx.parcelize.Parcelize

/**
 * 群消息通知信息。
 *
 * 描述群事件通知中的结构化信息，如新成员加入、群设置变更等。
 */
sealed class GroupTipsInfo : Parcelable {
    /**
     * 群有新成员加入
     * @param joinMember 入群成员
     */
    @Parcelize
    data class JoinGroup(
        val joinMember: GroupMember,
    ) : GroupTipsInfo()

    /**
     * 成员被移出群
     * @param opUser 操作人
     * @param kickedMembers 被踢成员列表
     */
    @Parcelize
    data class KickedFromGroup(
        val opUser: GroupMember,
        val kickedMembers: List<GroupMember> = emptyList(),
    ) : GroupTipsInfo()

    /**
     * 群成员离开群
     * @param quitMember 离开群成员
     */
    @Parcelize
    data class QuitGroup(
        val quitMember: GroupMember,
    ) : GroupTipsInfo()

    /**
     * 被邀请进群
     * @param inviter 邀请人
     * @param invitees 被邀请进群的成员列表
     */
    @Parcelize
    data class InviteToGroup(
        val inviter: GroupMember,
        val invitees: List<GroupMember> = emptyList(),
    ) : GroupTipsInfo()

    /**
     * 设置群管理员
     * @param opUser 操作人
     * @param setAdminMembers 被设置成员
     */
    @Parcelize
    data class SetGroupAdmin(
        val opUser: GroupMember,
        val setAdminMembers: List<GroupMember> = emptyList(),
    ) : GroupTipsInfo()

    /**
     * 取消群管理员
     * @param opUser 操作人
     * @param cancelAdminMembers 被取消成员
     */
    @Parcelize
    data class CancelGroupAdmin(
        val opUser: GroupMember,
        val cancelAdminMembers: List<GroupMember> = emptyList(),
    ) : GroupTipsInfo()

    /**
     * 修改群邀请人审批属性
     * @param opUser 操作人
     * @param groupInviteOption 群邀请人审批属性
     */
    @Parcelize
    data class ChangeInviteToGroupApproval(
        val opUser: GroupMember,
        val groupInviteOption: GroupInviteOption,
    ) : GroupTipsInfo()

    /**
     * 修改群主
     * @param opUser 操作人
     * @param groupOwner 新群主
     */
    @Parcelize
    data class ChangeGroupOwner(
        val opUser: GroupMember,
        val groupOwner: String,
    ) : GroupTipsInfo()

    /**
     * 修改群公告
     * @param opUser 操作人
     * @param groupNotification 群公告
     */
    @Parcelize
    data class ChangeGroupNotification(
        val opUser: GroupMember,
        val groupNotification: String,
    ) : GroupTipsInfo()

    /**
     * 修改群简介
     * @param opUser 操作人
     * @param groupIntroduction 群简介
     */
    @Parcelize
    data class ChangeGroupIntroduction(
        val opUser: GroupMember,
        val groupIntroduction: String,
    ) : GroupTipsInfo()

    /**
     * 修改群名称
     * @param opUser 操作人
     * @param groupName 群名称
     */
    @Parcelize
    data class ChangeGroupName(
        val opUser: GroupMember,
        val groupName: String,
    ) : GroupTipsInfo()

    /**
     * 修改群头像
     * @param opUser 操作人
     * @param groupAvatar 群头像
     */
    @Parcelize
    data class ChangeGroupAvatar(
        val opUser: GroupMember,
        val groupAvatar: String,
    ) : GroupTipsInfo()

    /**
     * 修改群申请加群处理方式
     * @param opUser 操作人
     * @param groupJoinOption 群申请加群处理方式
     */
    @Parcelize
    data class ChangeJoinGroupApproval(
        val opUser: GroupMember,
        val groupJoinOption: GroupJoinOption,
    ) : GroupTipsInfo()

    /**
     * 修改群禁言
     * @param opUser 操作人
     * @param isMuteAll 是否全员禁言
     */
    @Parcelize
    data class ChangeGroupMuteAll(
        val opUser: GroupMember,
        val isMuteAll: Boolean,
    ) : GroupTipsInfo()

    /**
     * 群成员禁言
     * @param opUser 操作人
     * @param isSelfMuted 是否自己被禁言
     * @param mutedGroupMembers 被禁言的群成员列表
     * @param muteTime 禁言时长
     */
    @Parcelize
    data class MuteGroupMember(
        val opUser: GroupMember,
        val isSelfMuted: Boolean,
        val mutedGroupMembers: List<GroupMember> = emptyList(),
        val muteTime: Long,
    ) : GroupTipsInfo()

    /**
     * 置顶群消息
     * @param opUser 操作人
     */
    @Parcelize
    data class PinGroupMessage(
        val opUser: GroupMember,
    ) : GroupTipsInfo()

    /**
     * 取消置顶群消息
     * @param opUser 操作人
     */
    @Parcelize
    data class UnpinGroupMessage(
        val opUser: GroupMember,
    ) : GroupTipsInfo()

    /**
     * 未知类型
     */
    @Parcelize
    object Unknown : GroupTipsInfo()
}

package io.trtc.tuikit.atomicxcore.api.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.group.GroupMemberStoreImpl
import kotlin.jvm.JvmStatic

/**
 * Group member store abstract class.
 *
 * 群成员 Store 抽象类
 */
abstract class GroupMemberStore {

    companion object {
        /**
         * Get a GroupMemberStore instance for the specified group.
         *
         * 获取指定群的群成员 Store 实例
         * @param groupID Group ID
         */
        @JvmStatic
        fun create(groupID: String): GroupMemberStore {
            // Every call builds a new GroupMemberStoreImpl, and nothing here caches or reuses a
            // store per groupID. Two calls with the same groupID therefore return two distinct
            // objects, each exposing its own state. loadMoreMembers takes no group or page
            // argument, so paging should go through the same instance that ran loadMembers. The
            // groupID is passed on as given, with no check here for an empty or unknown ID.
            return GroupMemberStoreImpl(groupID)
        }
    }

    /**
     * Get the current group member state.
     * This property provides access to the current state including member list and pagination info.
     *
     * 获取当前群成员状态
     * 该属性提供对当前群成员列表和分页信息的访问
     */
    abstract val state: GroupMemberState

    /**
     * Load the initial page of group members.
     * Results are delivered via [state]. Check [CompletionHandler] for success/failure.
     *
     * 加载群成员列表的第一页
     * 结果通过 [state] 返回，check [CompletionHandler] success/failure 处理结果
     * @param roleList Filter by member role. Default is [GroupMemberFilterRole.ALL].
     * @param completion Optional callback for success/failure
     */
    abstract fun loadMembers(
        roleList: List<GroupMemberFilterRole> = listOf(GroupMemberFilterRole.ALL),
        completion: CompletionHandler? = null
    )

    /**
     * Load the next page of group members.
     * Check [CompletionHandler] for success/failure.
     *
     * 加载群成员列表的下一页
     * check [CompletionHandler] success/failure 处理结果
     * @param completion Optional callback for success/failure
     */
    abstract fun loadMoreMembers(completion: CompletionHandler? = null)

    /**
     * Fetch detailed information for specific group members.
     * The result is returned via [GetMemberInfoCompletionHandler]. Check [GetMemberInfoCompletionHandler] for failure details.
     *
     * 拉取特定群成员的详细信息
     * 结果通过 [GetMemberInfoCompletionHandler] 返回，check [GetMemberInfoCompletionHandler] failure 处理结果
     * @param userIDList List of user IDs to fetch
     * @param completion Callback for success/failure with fetched member list
     */
    abstract fun getMemberInfo(
        userIDList: List<String>,
        completion: GetMemberInfoCompletionHandler
    )

    /**
     * Set group member role.
     * Check [CompletionHandler] for success/failure.
     *
     * 设置群成员角色
     * check [CompletionHandler] success/failure 处理结果
     * @param userID Target user ID
     * @param role Target role
     * @param completion Optional callback for success/failure
     */
    abstract fun setMemberRole(
        userID: String,
        role: GroupMemberRole,
        completion: CompletionHandler? = null
    )

    /**
     * Add members to the group.
     * Check [CompletionHandler] for success/failure.
     *
     * 添加群成员
     * check [CompletionHandler] success/failure 处理结果
     * @param userIDList User IDs to add
     * @param completion Optional callback for success/failure
     */
    abstract fun addMember(
        userIDList: List<String>,
        completion: CompletionHandler? = null
    )

    /**
     * Delete members from the group.
     * Check [CompletionHandler] for success/failure.
     *
     * 删除群成员
     * check [CompletionHandler] success/failure 处理结果
     * @param userIDList User IDs to remove
     * @param completion Optional callback for success/failure
     */
    abstract fun deleteMember(
        userIDList: List<String>,
        completion: CompletionHandler? = null
    )

    /**
     * Mute a group member.
     * Check [CompletionHandler] for success/failure.
     *
     * 禁言群成员
     * check [CompletionHandler] success/failure 处理结果
     * @param userID Target user ID
     * @param time Mute duration
     * @param completion Optional callback for success/failure
     */
    abstract fun muteMember(
        userID: String,
        time: Long,
        completion: CompletionHandler? = null
    )

    /**
     * Set self's group name card.
     * Check [CompletionHandler] for success/failure.
     *
     * 设置自己的群名片
     * check [CompletionHandler] success/failure 处理结果
     * @param nameCard New name card
     * @param completion Optional callback for success/failure
     */
    abstract fun setSelfNameCard(
        nameCard: String,
        completion: CompletionHandler? = null
    )
}

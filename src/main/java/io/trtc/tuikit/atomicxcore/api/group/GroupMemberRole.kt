/*
 * Converts integer role codes into member roles through a map keyed by each entry's value.
 */
package io.trtc.tuikit.atomicxcore.api.group

/**
 * Group member role enum.
 *
 * 群成员角色枚举
 */
enum class GroupMemberRole(val value: Int) {
    MEMBER(200),
    ADMIN(300),
    OWNER(400);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupMemberRole {
            // Unknown codes, such as 0, become MEMBER.
            return valueMap[value] ?: MEMBER
        }
    }
}

/*
 * Converts integer role codes into filter roles through a map keyed by each entry's value.
 */
package io.trtc.tuikit.atomicxcore.api.group

/**
 * Group member filter role enum.
 *
 * 群成员过滤角色枚举
 */
enum class GroupMemberFilterRole(val value: Int) {
    ALL(0),
    MEMBER(200),
    ADMIN(300),
    OWNER(400);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupMemberFilterRole {
            // Unknown codes, such as 100, become ALL.
            return valueMap[value] ?: ALL
        }
    }
}

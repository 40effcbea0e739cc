package io.trtc.tuikit.atomicxcore.api.group

/**
 * Group invite option
 */
enum class GroupInviteOption(val value: Int) {
    FORBID(0),
    AUTH(1),
    ANY(2);

    companion object {
        /**
         * Values must stay unique: associateBy keeps only the last constant per value.
         */
        private val valueMap = values().associateBy(GroupInviteOption::value)

        /** Unknown values fall back to FORBID. */
        @JvmStatic
        internal fun parse(value: Int): GroupInviteOption = valueMap[value] ?: FORBID
    }

}

package io.trtc.tuikit.atomicxcore.api.group

/**
 * Group join option
 */
enum class GroupJoinOption(val value: Int) {
    FORBID(0),
    AUTH(1),
    ANY(2);

    companion object {
        /**
         * Built once; a repeated value would hide the earlier constant.
         */
        private val valueMap = values().associateBy(GroupJoinOption::value)

        /** Unknown values fall back to FORBID. */
        @JvmStatic
        internal fun parse(value: Int): GroupJoinOption = valueMap[value] ?: FORBID
    }

}

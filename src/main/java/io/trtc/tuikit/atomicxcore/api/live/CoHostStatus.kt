/*
 * Maps the two co-host connection states to integer codes and back.
 */
package io.trtc.tuikit.atomicxcore.api.live

/**
 * 主播连线状态。
 */
enum class CoHostStatus(val value: Int) {
    /**
     * 已连接。
     */
    CONNECTED(0),

    /**
     * 未连接。
     */
    DISCONNECTED(1);

    companion object {
        private val valueMap: Map<Int, CoHostStatus> = entries.associateBy { it.value }

        /**
         * Any unknown code, such as 5, parses to DISCONNECTED.
         */
        @JvmStatic
        fun parse(value: Int): CoHostStatus = valueMap[value] ?: DISCONNECTED
    }
}

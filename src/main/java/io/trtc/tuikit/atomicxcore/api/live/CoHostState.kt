package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * 主播连线状态。
 *
 * 这是订阅型状态，业务层通过观察StateFlow更新UI。
 */
data class CoHostState(
    val coHostStatus: StateFlow<CoHostStatus>,
    // MARK: - 核心订阅型状态

    /**
     * 当前已连线的用户列表。
     */
    val connected: StateFlow<List<SeatUserInfo>>,

    /**
     * 发出的邀请列表。
     */
    val invitees: StateFlow<List<SeatUserInfo>>,

    /**
     * 收到的申请，没有时为 null。
     */
    val applicant: StateFlow<SeatUserInfo?>,

    /* ==================== 候选分页 ==================== */
    /**
     * 下一页游标。null 表示无更多数据。
     */
    val candidatesCursor: StateFlow<String?>,

    /**
     * 可被邀请连线的候选列表。
     */
    val candidates: StateFlow<List<SeatUserInfo>>,
)

package io.trtc.tuikit.atomicxcore.api.live

/**
 * 主播连线（CoHost）事件回调。
 *
 * 监听主播连线事件，包括连线请求回调和用户进出回调。
 *
 * # 回调分类
 *
 * **1. 连线请求回调**：
 * - 收到、接受、拒绝、取消、超时。
 *
 * **2. 用户进出回调**：
 * - 有用户加入连线会话时触发。
 * - 有用户离开连线会话时触发。
 *
 * 所有方法均为默认空实现，可选择性重写。
 *
 * @see CoHostStore
 */
abstract class CoHostListener {
    /**
     * 收到连线请求回调。
     *
     * @param inviter 邀请方用户信息
     * @param extensionInfo 扩展信息
     */
    open fun onCoHostRequestReceived(inviter: SeatUserInfo, extensionInfo: String) {}

    /**
     * 被邀请方接受连线请求回调。
     *
     * @param invitee 接受邀请的被邀请方用户信息
     */
    open fun onCoHostRequestAccepted(invitee: SeatUserInfo) {}

    /**
     * 被邀请方拒绝连线请求回调。
     *
     * @param invitee 拒绝邀请的被邀请方用户信息
     */
    open fun onCoHostRequestRejected(invitee: SeatUserInfo) {}

    /**
     * 邀请方取消连线请求回调。
     *
     * @param inviter 连线请求的邀请方
     * @param invitee 连线请求的被邀请方，可能为空
     */
    open fun onCoHostRequestCancelled(inviter: SeatUserInfo, invitee: SeatUserInfo?) {}

    /**
     * 连线请求超时回调。
     *
     * @param inviter 连线请求的邀请方
     * @param invitee 连线请求的被邀请方
     */
    open fun onCoHostRequestTimeout(inviter: SeatUserInfo, invitee: SeatUserInfo) {}

    /**
     * 有用户加入连线会话回调。
     *
     * @param userInfo 加入连线会话的用户信息
     */
    open fun onCoHostUserJoined(userInfo: SeatUserInfo) {}

    /**
     * 有用户离开连线会话回调。
     *
     * @param userInfo 离开连线会话的用户信息
     */
    open fun onCoHostUserLeft(userInfo: SeatUserInfo) {}
}

/*
 * Immutable record of an offline call: its channel, initiator and call type, with optional call
 * and room ids.
 */
package com.chat.rtc.entity

class RtcOfflineMsg(
    val channelId: String, // 频道ID
    val channelType: Byte, // 频道类型
    val invokeUID: String, // 发起者UID
    val callType: Int, // 类型
    val callId: String = "",
    val strRoomId: String = "",
    val isTrtc: Boolean = false,
)

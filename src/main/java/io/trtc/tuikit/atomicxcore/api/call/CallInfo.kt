package io.trtc.tuikit.atomicxcore.api.call

/**
 * One call: the active call of CallState, or an entry of the recent-call records.
 */
data class CallInfo(
    var callId: String = "",
    var roomId: String = "",
    var inviterId: String = "",
    var inviteeIds: LinkedHashSet<String> = LinkedHashSet(),
    var chatGroupId: String = "",
    var mediaType: CallMediaType? = null,
    var direction: CallDirection = CallDirection.Unknown,
    var beginTime: Long = 0L,
    var duration: Long = 0L,
    var startTime: Long = 0L,
    var endTime: Long = 0L
) {
    /** A recent-call record: the inviter, the invited users and the chat group of the call. */
    constructor(
        callId: String,
        inviter: String,
        inviteList: LinkedHashSet<String>,
        groupId: String,
        mediaType: CallMediaType?,
        direction: CallDirection,
        beginTime: Long,
        duration: Long
    ) : this(callId, "", inviter, inviteList, groupId, mediaType, direction, beginTime, duration)
}

package io.trtc.tuikit.atomicxcore.api.conversation

enum class ReceiveMessageOption(val value: Int) {
    /// Receive messages normally
    RECEIVE(0),

    /// Reject receiving messages
    NOT_RECEIVE(1),

    /// Receive messages but don't notify
    NOT_NOTIFY(2),

    /// Receive messages but don't notify except @ mentions
    NOT_NOTIFY_EXCEPT_MENTION(3),

    /// Don't receive group messages, but continue to receive @
    NOT_RECEIVE_EXCEPT_MENTION(4);

    companion object {
        private val valueMap: Map<Int, ReceiveMessageOption> = values().associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): ReceiveMessageOption {
            return valueMap[value] ?: RECEIVE
        }
    }
}

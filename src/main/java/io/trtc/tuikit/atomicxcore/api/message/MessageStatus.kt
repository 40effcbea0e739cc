/*
 * Where a message stands: being sent, sent, failed, deleted, imported, revoked, or in violation.
 */
package io.trtc.tuikit.atomicxcore.api.message

enum class MessageStatus {
    INIT,
    SENDING,
    SEND_SUCCESS,
    SEND_FAIL,
    DELETED,
    LOCAL_IMPORTED,
    REVOKED,
    VIOLATION
}

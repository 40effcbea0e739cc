/*
 * Maps integer codes to how a group join or invite gets approved.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupApplicationType(val value: Int) {
    JOIN_APPROVED_BY_ADMIN(0),
    INVITE_APPROVED_BY_INVITEE(1),
    INVITE_APPROVED_BY_ADMIN(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupApplicationType {
            // Any unknown code, say 3, parses as JOIN_APPROVED_BY_ADMIN rather than throwing.
            return valueMap[value] ?: JOIN_APPROVED_BY_ADMIN
        }
    }
}

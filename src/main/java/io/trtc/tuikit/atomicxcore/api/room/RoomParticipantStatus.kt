package io.trtc.tuikit.atomicxcore.api.room

/**
 * Participant status enum.
 */
enum class RoomParticipantStatus(val value: Int) {
    /**
     * Scheduled status.
     */
    SCHEDULED(1),
    
    /**
     * In calling status.
     */
    IN_CALLING(2),
    
    /**
     * Call timeout status.
     */
    CALL_TIMEOUT(3),
    
    /**
     * Call rejected status.
     */
    CALL_REJECTED(4),
    
    /**
     * In room status.
     */
    IN_ROOM(5);
    
    companion object {
        /**
         * Built once so parse is a map lookup; the values 1 to 5 are unique, so no entry
         * overwrites another.
         */
        private val valueMap = values().associateBy { it.value }
        
        /** Unknown values fall back to [SCHEDULED]. */
        @JvmStatic
        fun parse(value: Int): RoomParticipantStatus {
            // For example, parse(5) gives IN_ROOM, while parse(0) or parse(6) gives SCHEDULED.
            return valueMap[value] ?: SCHEDULED
        }
    }
}

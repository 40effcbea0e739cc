package event;

/** Events of a call room; each listener overrides the ones it handles. */
public interface CallEventListener {
    default void onReady() {}

    /** This user is invited to roomId (multi: a multi-party call). */
    default void onInvited(String from, String roomId, int callType, boolean multi) {}

    default void onConnected() {}

    default void onDisconnected(String roomId) {}

    default void onStateChanged(String roomId, int state) {}

    default void onMemberLeft(String roomId, String memberId) {}

    default void onUserRemoved(String userId) {}

    default void onMessage(String sender, String content) {}

    default void onCallEnded(String roomId) {}

    default void onCallCancelled(String roomId) {}

    default void onPeerJoined(String userId) {}

    default void onPeerLeft(String userId) {}

    default void onRoomInfo(String sender, String message) {}
}

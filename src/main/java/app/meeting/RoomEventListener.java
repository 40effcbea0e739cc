/*
 * Routes room events to the session's state listener. Events carrying an id act only when it
 * matches the session's room id, or its user id for removal. Member left, call ended, call
 * cancelled and own removal each rejoin the session before reporting it closed. Readiness starts a
 * delayed notification thread. Disconnection resets the publish state to 0 and reports error 0.
 */
package app.meeting;

import signaling.ChatClient;

import event.CallEventListener;

public final class RoomEventListener implements CallEventListener {
    public final MeetingSession session;

    public RoomEventListener(MeetingSession session) {
        this.session = session;
    }

    @Override
    public final void onReady() {
        new DelayedEventThread(this).start();
    }

    @Override
    public final void onDisconnected(String id) {
        if (id.equals(this.session.roomId)) {
            this.session.publishState = 0;
            this.session.listener.onError(0);
        }
    }

    @Override
    public final void onStateChanged(String id, int state) {
        // Every state is forwarded whatever id it carries; only state 1 also marks publishing and
        // activates the session's stream.
        this.session.listener.onStateChanged(state);
        if (state == 1) {
            MeetingSession session = this.session;
            session.publishState = 1;
            session.stream.activate();
        }
    }

    @Override
    public final void onMemberLeft(String id, String memberId) {
        // Any member leaving this room triggers the rejoin, whichever memberId it names.
        if (id.equals(this.session.roomId)) {
            this.session.rejoin();
            this.session.listener.onClosed();
        }
    }

    @Override
    public final void onConnected() {
        this.session.listener.onConnected();
    }

    @Override
    public final void onUserRemoved(String id) {
        MeetingSession session = this.session;
        // Ignored while the session is leaving, so a removal during its own leave does not trigger
        // a rejoin.
        if (!session.leaving && id.equals(session.userId)) {
            this.session.rejoin();
            this.session.listener.onClosed();
        }
    }

    @Override
    public final void onMessage(String id, String content) {
        ChatClient chatClient = this.session.chatClient;
        // Messages are dropped when no chat client is attached.
        if (chatClient != null) {
            chatClient.handleMessage(id, content);
        }
    }

    @Override
    public final void onCallEnded(String id) {
        if (id.equals(this.session.roomId)) {
            this.session.rejoin();
            this.session.listener.onClosed();
        }
    }

    @Override
    public final void onCallCancelled(String id) {
        if (id.equals(this.session.roomId)) {
            this.session.rejoin();
            this.session.listener.onClosed();
        }
    }
}

/*
 * Handles the reply to a multi-party join: failure is ignored, while success stores the join
 * result on the controller and tells the shared CallManager's signaling that this meeting was
 * joined.
 */
package app.meeting;

import rtc.RequestCallback;
import rtc.RequestError;

import call.JoinResult;

public final class JoinMultiCallback implements RequestCallback {
    public final MeetingController controller;

    public JoinMultiCallback(MeetingController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFailure(RequestError error) {
    }

    @Override
    public final void onSuccess(Object obj) {
        JoinResult result = (JoinResult) obj;
        // Stored before signaling, so the controller already holds the result when the joined
        // message goes out.
        this.controller.joinResult = result;
        CallManager manager = SignalHolder.signal;
        manager.getSignaling().sendMultiJoined(this.controller.meetingId);
    }
}

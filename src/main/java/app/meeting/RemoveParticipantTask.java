/*
 * Removes the participant whose userId matches the given id from the controller's list and tells
 * the room listener that peer left. It then asks the controller to leave once at most one
 * participant remains.
 */
package app.meeting;

import android.text.TextUtils;

import rtc.Action;

import model.Participant;

public final class RemoveParticipantTask implements Action {
    public final MeetingController controller;
    public final String participantId;

    public RemoveParticipantTask(MeetingController controller, String participantId) {
        this.controller = controller;
        this.participantId = participantId;
    }

    @Override
    public final void execute() {
        int size = this.controller.participants.size();
        for (int i = 0; i < size; i++) {
            // An empty userId or target id never matches. Only the first match is removed, and the
            // break stops the loop before the cached size runs past the shortened list.
            if (!TextUtils.isEmpty(((Participant) this.controller.participants.get(i)).userId) && !TextUtils.isEmpty(this.participantId) && ((Participant) this.controller.participants.get(i)).userId.equals(this.participantId)) {
                this.controller.participants.remove(i);
                this.controller.roomListener.onPeerLeft(this.participantId);
                break;
            }
        }
        // Runs even when nothing matched; for example, a one-entry list always triggers
        // leaveIfAlone.
        if (this.controller.participants.size() <= 1) {
            this.controller.leaveIfAlone();
        }
    }
}

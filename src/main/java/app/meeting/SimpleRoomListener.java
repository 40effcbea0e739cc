/*
 * Room listener for a MeetingController that reacts only to members leaving; every other event is
 * ignored.
 */
package app.meeting;

import android.text.TextUtils;

import event.CallEventListener;

public final class SimpleRoomListener implements CallEventListener {
    public final MeetingController owner;

    public SimpleRoomListener(MeetingController controller) {
        this.owner = controller;
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onStateChanged(String id, int state) {
    }

    @Override
    public final void onMemberLeft(String id, String memberId) {
        // The peer is removed only when the event is for the controller's remote id, the call
        // state is 1 and a member id is present. For example, a leave with an empty memberId is
        // ignored.
        if (id.equals(this.owner.remoteId) && 1 == this.owner.callState && !TextUtils.isEmpty(memberId)) {
            this.owner.removePeer(memberId);
        }
    }

    @Override
    public final void onMessage(String id, String content) {
    }

    @Override
    public final void onCallEnded(String id) {
    }

    @Override
    public final void onCallCancelled(String id) {
    }
}

/*
 * Forwards a remote peer's stream start and stop events to the controller's room listener. Each
 * call passes the controller's participant list and the peer's id along with the event.
 */
package app.meeting;

import android.text.TextUtils;

import call.StreamListener;

import wkrtc.api.StreamEvent;

public final class StreamEventListener implements StreamListener {
    public final RemotePeer owner;

    public StreamEventListener(RemotePeer peer) {
        this.owner = peer;
    }

    @Override
    public final void onStreamStarted(StreamEvent event) {
        // Events from a peer with an empty or null id are dropped rather than forwarded.
        if (!TextUtils.isEmpty(this.owner.peerId)) {
            MeetingController controller = this.owner.controller;
            controller.roomListener.onPeerStreamStarted(controller.participants, this.owner.peerId, event);
        }
    }

    @Override
    public final void onStreamStopped(StreamEvent event) {
        if (!TextUtils.isEmpty(this.owner.peerId)) {
            MeetingController controller = this.owner.controller;
            controller.roomListener.onPeerStreamStopped(controller.participants, this.owner.peerId, event);
        }
    }
}

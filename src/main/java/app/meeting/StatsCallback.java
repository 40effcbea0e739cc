/*
 * Handles a stats request for a remote peer. On success it makes sure the controller has a stats
 * map, then stores a new ParticipantStats under the peer's id.
 */
package app.meeting;

import android.text.TextUtils;

import rtc.RequestCallback;
import rtc.RequestError;

import model.ParticipantStats;

import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.RTCStatsReport;

public final class StatsCallback implements RequestCallback {
    public final RemotePeer owner;

    public StatsCallback(RemotePeer peer) {
        this.owner = peer;
    }

    @Override
    public final void onFailure(RequestError error) {
    }

    @Override
    public final void onSuccess(Object obj) {
        RTCStatsReport report = (RTCStatsReport) obj;
        MeetingController controller = this.owner.controller;
        // Created lazily, so the map stays null until the first successful stats reply.
        if (controller.statsMap == null) {
            controller.statsMap = new ConcurrentHashMap<>();
        }
        // A peer with an empty or null id gets no entry, which also keeps null keys out of the
        // ConcurrentHashMap.
        if (!TextUtils.isEmpty(this.owner.peerId)) {
            this.owner.controller.statsMap.put(this.owner.peerId, new ParticipantStats());
        }
    }
}

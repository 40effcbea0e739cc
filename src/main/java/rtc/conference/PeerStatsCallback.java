/*
 * On each successful stats request for a subscribed stream, makes sure the activity's stats map
 * exists and records an entry for the parent subscription's user; failures are ignored.
 */
package rtc.conference;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.RTCStatsReport;

import rtc.RequestCallback;
import rtc.RequestError;

import model.ParticipantStats;

public final class PeerStatsCallback implements RequestCallback { //实时统计对端数据

    public final SubscribeCallback parent;
    public PeerStatsCallback(SubscribeCallback parent) {
        this.parent = parent;
    }
    @Override
    public final void onSuccess(Object value) {
        RTCStatsReport report = (RTCStatsReport) value;
        // The map is created lazily on the first success, so it can be null before any stats
        // arrive.
        if (parent.activity.statsMap == null) {
            parent.activity.statsMap = new ConcurrentHashMap<>();
        }
        if (!TextUtils.isEmpty(parent. userId)) {
            // Stores a fresh ParticipantStats, replacing any earlier entry for the user; the
            // received report is not read.
            parent.activity.statsMap.put(parent.userId, new ParticipantStats());
        }
    }

    @Override
    public final void onFailure(RequestError error) {


    }
}

package wkrtc.media;

import org.webrtc.MediaStream;
import org.webrtc.RTCStatsReport;

import java.util.Collections;

import rtc.RequestCallback;
import rtc.StreamInfo;
import stream.StreamHandle;

/**
 * Plain stand-in for the WebRTC call SDK's media engine, a device here: the served org.webrtc
 * library (io.github.webrtc-sdk:android) captures, connects peers and measures through its native
 * engine, which cannot load in the host. So nothing is captured or sent: a local stream has no
 * tracks, a subscribed stream comes with no track or peer connection (renderers stay blank), and
 * each subscription gets one statistics report of that moment, with no entries.
 */
public final class MediaEngine {
    private MediaEngine() {
    }

    /** This user's stream for a call (no capture device, so no tracks). */
    public static StreamInfo createLocalStream() {
        StreamInfo stream = new StreamInfo();
        stream.mediaStream = new MediaStream(0);
        return stream;
    }

    /** Tells a subscribed stream's statistics callbacks of a report. */
    public static void report(StreamHandle handle) {
        RTCStatsReport report = new RTCStatsReport(System.currentTimeMillis() * 1000, Collections.emptyMap());
        for (RequestCallback callback : handle.statsCallbacks) callback.onSuccess(report);
    }
}

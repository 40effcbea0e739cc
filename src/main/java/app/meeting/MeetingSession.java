package app.meeting;

import android.util.Log;

import rtc.RequestCallback;
import rtc.StreamInfo;
import signaling.ChatClient;
import stream.MediaSession;
import stream.ParticipantStateHolder;

/**
 * The one-to-one call's session (one instance, see SessionHolder): its room, connection and
 * publishing state, the local stream and the remote video. The media engine that sets transport
 * does the connecting and publishing.
 */
public class MeetingSession {
    /** Connects to the call server, publishes the local stream and leaves rooms. */
    public interface Transport {
        void connect(RequestCallback callback);

        void publish(StreamInfo stream, RequestCallback callback);

        void leave(String roomId);
    }

    public Transport transport;
    public volatile boolean connected, released, leaving, retryStopped;
    public String roomId, userId;
    /** 1 while the local stream is published, else 0. */
    public int publishState;
    public StreamInfo stream;
    public ChatClient chatClient;
    public StateListener listener;
    public ParticipantStateHolder videoRenderer;
    public MediaSession mediaSession;

    public void notifyEvent(String event) {
        Log.i("MeetingSession", event);
    }

    public void reconnect() {
        if (!released && transport != null) transport.connect(new RtcConnectCallback(this));
    }

    public void publish() {
        retryStopped = false;
        if (!released && transport != null) transport.publish(stream, new PublishRetryCallback(this));
    }

    public void stopRetry() {
        retryStopped = true;
    }

    /** Leaves the ended room and goes back to idle, ready for the next call. */
    public void rejoin() {
        if (transport != null && roomId != null) transport.leave(roomId);
        if (mediaSession != null) mediaSession.release();
        connected = false;
        publishState = 0;
        roomId = null;
    }
}

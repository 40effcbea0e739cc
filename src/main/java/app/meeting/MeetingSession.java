package app.meeting;

import android.util.Log;

import java.util.Collections;
import java.util.function.Consumer;

import event.CallEventListener;
import rtc.RequestCallback;
import rtc.RequestError;
import rtc.StreamInfo;
import signaling.ChatClient;
import stream.MediaSession;
import stream.ParticipantStateHolder;
import wkrtc.api.SignalClient;
import wkrtc.media.MediaEngine;

/**
 * The one-to-one call's session (one instance, see SessionHolder): its room, connection and
 * publishing state, the local stream and the remote video. A call connects through transport (a
 * failed connect is retried each second), rings the peer, publishes the local stream and, once
 * the peer's stream is there, subscribes to it and has the listener show the call.
 */
public class MeetingSession {
    public SignalClient transport;
    public volatile boolean connected, released, leaving, retryStopped;
    public String roomId, userId, peerId;
    public int callType;
    /** 1 while the local stream is published, else 0. */
    public int publishState;
    public StreamInfo stream;
    public ChatClient chatClient;
    public StateListener listener;
    public ParticipantStateHolder videoRenderer;
    public MediaSession mediaSession;
    private Consumer<String> onRoom;
    private final RoomEventListener roomEvents = new RoomEventListener(this);
    private final CallEventListener callEvents = new CallEventListener() {
        @Override
        public void onReady() {
            connected = true;
            if (roomId == null) invite();
            else publish();
        }

        @Override
        public void onDisconnected(String id) {
            connected = false;
            reconnect();
        }

        @Override
        public void onPeerJoined(String id) {
            if (id.equals(peerId) && roomId != null) subscribe();
        }
    };

    /** Calls peerId as userId; onRoom gets the call's room once the peer is rung. */
    public void call(String userId, String peerId, int callType, Consumer<String> onRoom) {
        this.userId = userId;
        this.peerId = peerId;
        this.callType = callType;
        this.onRoom = onRoom;
        roomId = null;
        released = false;
        leaving = false;
        publishState = 0;
        videoRenderer = null;
        mediaSession = null;
        stream = MediaEngine.createLocalStream();
        transport.addListener(roomEvents);
        transport.addListener(callEvents);
        listener.onProgress(0);
        reconnect();
    }

    private void invite() {
        transport.invite(Collections.singletonList(peerId), callType, false, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                roomId = (String) obj;
                onRoom.accept(roomId);
                publish();
            }

            @Override
            public void onFailure(RequestError error) {
                Log.e("MeetingSession", "呼叫失败" + error.message);
                new RetryAction(MeetingSession.this).execute();
            }
        });
    }

    private void subscribe() {
        transport.subscribe(roomId, peerId, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                videoRenderer = new ParticipantStateHolder();
                mediaSession = new MediaSession();
                // VideoSwitchListener: stops the ring and shows the call.
                listener.onDisconnected();
            }

            @Override
            public void onFailure(RequestError error) {
                Log.e("MeetingSession", "订阅失败" + error.message);
            }
        });
    }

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

    /** Ends the call: no more retries or events, and the room is left. */
    public void end() {
        released = true;
        if (transport != null) {
            transport.removeListener(roomEvents);
            transport.removeListener(callEvents);
        }
        rejoin();
    }
}

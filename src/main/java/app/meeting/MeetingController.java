package app.meeting;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import call.JoinResult;
import model.Participant;
import model.ParticipantStats;
import wkrtc.api.StreamEvent;

/**
 * A multi-party call: its members (this user included), their statistics, and the screen told
 * when members leave, streams start or stop, and the call ends.
 */
public class MeetingController {
    public interface RoomListener {
        void onPeerLeft(String peerId);

        void onPeerStreamStarted(List<Participant> participants, String peerId, StreamEvent event);

        void onPeerStreamStopped(List<Participant> participants, String peerId, StreamEvent event);

        void onCallEnded();
    }

    public JoinResult joinResult;
    public String meetingId, remoteId;
    public final List<Participant> participants = new ArrayList<>();
    public RoomListener roomListener;
    public ConcurrentHashMap<String, ParticipantStats> statsMap;
    /** 1 while the call runs, else 0. */
    public int callState;

    public void startCall() {
        callState = 1;
    }

    /** Removes a member on the main thread, where the list is read. */
    public void removePeer(String peerId) {
        new Handler(Looper.getMainLooper()).post(() -> new RemoveParticipantTask(this, peerId).execute());
    }

    /** Ends the call once this user is alone in it. */
    public void leaveIfAlone() {
        if (callState == 0) return;
        callState = 0;
        roomListener.onCallEnded();
    }
}

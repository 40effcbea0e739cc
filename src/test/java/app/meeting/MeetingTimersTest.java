/*
 * Checks the meeting's time-driven behaviour on Robolectric's main-looper clock. The first test
 * registers a RoomListener that records peer departures and the end of the call, seeds three
 * participants, starts the call and then runs a TimeoutTimer for each peer in turn. The second
 * test gives a CallManager a tick listener and runs one TimerTick to read the elapsed time and its
 * formatted text.
 */
package app.meeting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.Participant;
import wkrtc.api.StreamEvent;

@RunWith(RobolectricTestRunner.class)
public class MeetingTimersTest {
    /** A peer that does not answer within 30 s leaves the call; the call ends once this user is alone. */
    @Test
    public void unansweredPeersLeaveAndTheLastEndsTheCall() {
        List<String> events = new ArrayList<>();
        MeetingController controller = new MeetingController();
        controller.roomListener = new MeetingController.RoomListener() {
            public void onPeerLeft(String peerId) { events.add("left " + peerId); }
            public void onPeerStreamStarted(List<Participant> p, String peerId, StreamEvent e) {}
            public void onPeerStreamStopped(List<Participant> p, String peerId, StreamEvent e) {}
            public void onCallEnded() { events.add("ended"); }
        };
        for (String uid : new String[]{"me", "a", "b"}) controller.participants.add(new Participant(uid, null, null));
        controller.startCall();

        new TimeoutTimer(controller, "a").start();
        // 29 seconds is one short of the timeout, so all three participants are still present; the
        // next two seconds pass the 30 s mark and "a" is dropped.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(3, controller.participants.size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(List.of("left a"), events);
        // callState stays 1 while "me" and "b" remain; it falls to 0, with onCallEnded, only when
        // "b" is dropped too and this user is alone.
        assertEquals(1, controller.callState);

        new TimeoutTimer(controller, "b").start();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(List.of("left a", "left b", "ended"), events);
        assertEquals(0, controller.callState);
    }

    /** Each tick adds a second and shows minutes uncapped: 3725 s is 62:05. */
    @Test
    public void callTimeTicksAsMinutesAndSeconds() {
        CallManager manager = new CallManager();
        List<String> shown = new ArrayList<>();
        manager.tickListeners.put("screen", (elapsed, time) -> shown.add(elapsed + " " + time));
        // 3724000 ms plus the tick's 1000 ms is 3725 s, which is 62 whole minutes (3720 s) and 5
        // s, so the minutes run past 59 instead of rolling into hours.
        manager.elapsed = 3724000;
        new TimerTick(manager).run();
        assertEquals(List.of("3725000 62:05"), shown);
    }
}

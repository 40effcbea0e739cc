/*
 * Runs a one-to-one call on the shared session and signalling holders. onCreate builds the whole
 * view tree in code and marks the signalling active and visible. For a caller it also starts the
 * ring, places the call through the session and arms the outgoing timer. The public fields,
 * updateStatus and updateAudioRoute are reached by helper listeners and timers that receive this
 * activity. hangup ends the session, stops the ring, clears the signal flags and finishes;
 * onDestroy calls it when the screen closes without a hang-up.
 */
package rtc.p2p;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.base.config.AccountConfig;
import com.chat.rtc.R;

import org.webrtc.SurfaceViewRenderer;

import java.io.File;

import app.meeting.PlayerHolder;
import app.meeting.SessionHolder;
import app.meeting.SignalHolder;

/**
 * One-to-one WebRTC call screen: the remote video, this user's small draggable preview, the status
 * line, the audio-route controls, hang-up and (in a voice call) asking the peer for video; extras
 * peerId, callType (1 video), waitingForAnswer (this user calls, through SessionHolder.session).
 * A caller cancels when no session is set up within 30 s.
 */
public class CallActivity extends AppCompatActivity {
    public boolean isDragging, waitingForAnswer;
    public long downTime;
    public float dragOffsetX, dragOffsetY;
    public String peerId, roomId;
    public int callType;
    public SurfaceViewRenderer remoteRenderer;
    public TextView statusText;
    public View localVideoView, waitingView, controlsView, toolbarView, earpieceView, speakerView, hangupView, switchVideoView;
    public AudioManager audioManager;
    private OutgoingCallTimer outgoingCallTimer;
    /**
     * Set by hangup, so that onDestroy skips a second hang-up.
     */
    private boolean hungUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peerId = getIntent().getStringExtra("peerId");
        // A callee gets roomId from the intent; a caller's roomId is filled in by the call
        // callback.
        roomId = getIntent().getStringExtra("roomId");
        callType = getIntent().getIntExtra("callType", 0);
        waitingForAnswer = getIntent().getBooleanExtra("waitingForAnswer", false);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        FrameLayout root = new FrameLayout(this);
        remoteRenderer = new SurfaceViewRenderer(this);
        localVideoView = new SurfaceViewRenderer(this);
        localVideoView.setId(R.id.smallRenderer);
        localVideoView.setOnTouchListener(new DragTouchListener(this));
        statusText = new TextView(this);
        waitingView = new LinearLayout(this);
        controlsView = new LinearLayout(this);
        toolbarView = new LinearLayout(this);
        earpieceView = new View(this);
        speakerView = new View(this);
        // Each control switches the route: tapping earpieceView turns the speakerphone on, and
        // tapping speakerView turns it off.
        earpieceView.setOnClickListener(v -> setSpeaker(true));
        speakerView.setOnClickListener(v -> setSpeaker(false));
        hangupView = button("挂断", v -> {
            // When the session has no video renderer yet, a cancel is sent to the peer before
            // hanging up.
            if (SessionHolder.session.videoRenderer == null) SignalHolder.signal.getSignaling().sendCancel(peerId, callType);
            hangup();
        });
        switchVideoView = button("切换视频", v -> SignalHolder.signal.getSignaling().sendSwitchVideo(roomId, peerId));
        // The button is shown for every callType except 1, and it sends the current roomId.
        switchVideoView.setVisibility(callType == 1 ? View.GONE : View.VISIBLE);
        for (View view : new View[]{earpieceView, speakerView, switchVideoView}) {
            ((LinearLayout) controlsView).addView(view);
        }
        // A FrameLayout draws children in insertion order, so the remote video lies at the bottom
        // and the hang-up button on top.
        for (View view : new View[]{remoteRenderer, localVideoView, waitingView, statusText, toolbarView, controlsView, hangupView}) {
            root.addView(view);
        }
        setContentView(root);
        SessionHolder.session.listener = new VideoSwitchListener(this);
        SignalHolder.signal.visibility = true;
        SignalHolder.signal.active = true;
        // Matches the route controls to the current speakerphone state before any tap.
        updateAudioRoute();
        if (waitingForAnswer) {
            PlayerHolder.player.play(this, "lim_rtc_call.mp3", true);
            // The callback stores the room id the session reports; the switch-video button later
            // sends it.
            SessionHolder.session.call(AccountConfig.getInstance().getUid(), peerId, callType, room -> roomId = room);
            // start returns a CountDownTimer, so the cast is needed to keep the typed field.
            outgoingCallTimer = (OutgoingCallTimer) new OutgoingCallTimer(this).start();
        }
    }

    private View button(String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void setSpeaker(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        updateAudioRoute();
    }

    /** Shows the control of the route the audio does not take now. */
    public void updateAudioRoute() {
        // Speakerphone on hides earpieceView and shows speakerView; off does the reverse.
        boolean speaker = audioManager.isSpeakerphoneOn();
        earpieceView.setVisibility(speaker ? View.GONE : View.VISIBLE);
        speakerView.setVisibility(speaker ? View.VISIBLE : View.GONE);
    }

    /** Status 1: the call is connected, so the waiting view and status line go away. */
    public void updateStatus(int status) {
        if (status == 1) {
            // Cleared so that a later onDestroy no longer cancels the invitation.
            waitingForAnswer = false;
            if (outgoingCallTimer != null) outgoingCallTimer.cancel();
        }
        waitingView.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        statusText.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Runs only when hangup has not run. If the caller is still waiting for an answer, the
        // peer is sent a cancel, but only while signalling exists.
        if (!hungUp) {
            // After a logout the signalling is gone, and with it the invitation.
            if (waitingForAnswer && SignalHolder.signal.getSignaling() != null) {
                SignalHolder.signal.getSignaling().sendCancel(peerId, callType);
            }
            hangup();
        }
        super.onDestroy();
    }

    public void hangup() {
        // Set first, so the onDestroy that finish leads to skips a second hang-up.
        hungUp = true;
        if (outgoingCallTimer != null) outgoingCallTimer.cancel();
        SessionHolder.session.end();
        PlayerHolder.player.stop();
        SignalHolder.signal.active = false;
        SignalHolder.signal.visibility = false;
        finish();
    }

    public static void deleteFile(File file) {
        // A null or missing file is ignored, and the result of delete is not checked.
        if (file != null && file.exists()) file.delete();
    }
}

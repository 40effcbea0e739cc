/*
 * Drives a multi-party call through the shared signalling client. onCreate registers two
 * listeners. A caller then connects, invites and joins; an invitee waits for the answer screen's
 * result. Both paths join with a CameraPermissionCallback, and once the permissions are granted
 * they add the ringing tiles and timers, join the multi room and subscribe to this user's stream.
 * The public fields are shared with the helper callback, timer and task classes, which receive
 * this activity. releaseCall undoes the listeners, the timers, the room and the shared signal
 * flags, and runs from both stopCall and onDestroy.
 */
package rtc.conference;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.base.config.AccountConfig;
import com.chat.rtc.databinding.ItemSurfaceviewBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.meeting.PlayerHolder;
import app.meeting.SignalHolder;
import call.JoinResult;
import event.CallEventListener;
import model.Participant;
import model.ParticipantStats;
import rtc.RequestCallback;
import rtc.RequestError;
import stream.MediaSession;
import stream.ParticipantStateHolder;
import wkrtc.api.SignalClient;

/**
 * Multi-party WebRTC call screen: one grid tile per member (list index = tile index) and a hang-up.
 * The caller (extras uids, callType) invites the uids and joins the new room; an invitee (extras
 * roomId, callType, remoteUserId the inviter, name) first answers on MultiCallWaitingAnswerActivity.
 * Once the camera and microphone are granted each invited uid gets a tile and rings for 30 s, and
 * this user's stream is published; a member's stream fills their tile, and a member who leaves or
 * refuses loses it. The call ends when this user is alone.
 */
public class MultiCallActivity extends AppCompatActivity {
    private static final int REQ_ANSWER = 1;
    /**
     * Invitees start here with a null state holder and a null media session.
     */
    public final List<Participant> participants = new ArrayList<>();
    public GridLayout gridView;
    public String currentUserId, remoteUserId, roomId;
    public int callType;
    public JoinResult joinResult;
    /**
     * Holds one ring timer per invited uid. An entry is removed when that user times out or
     * leaves, and releaseCall cancels all of them.
     */
    public final Map<String, CountDownTimer> ringTimers = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, ParticipantStats> statsMap;
    private SignalClient client;
    private final MultiCallEventListener roomInfo = new MultiCallEventListener(this);
    private final CallEventListener members = new CallEventListener() {
        @Override
        public void onPeerJoined(String userId) {
            subscribe(userId);
        }

        @Override
        public void onMemberLeft(String id, String userId) {
            // Events for other rooms are ignored; once releaseCall has cleared roomId,
            // equals(null) is false, so every later event is dropped.
            if (!id.equals(roomId)) return;
            // Cancelling here keeps the timer from later firing onRingTimeout for a member already
            // removed.
            CountDownTimer timer = ringTimers.remove(userId);
            if (timer != null) timer.cancel();
            new RemoveParticipantTask(MultiCallActivity.this, userId).execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUserId = AccountConfig.getInstance().getUid();
        remoteUserId = getIntent().getStringExtra("remoteUserId");
        roomId = getIntent().getStringExtra("roomId");
        callType = getIntent().getIntExtra("callType", 0);
        gridView = new GridLayout(this);
        gridView.setColumnCount(2);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(gridView);
        TextView hangup = new TextView(this);
        hangup.setText("挂断");
        hangup.setOnClickListener(v -> stopCall());
        root.addView(hangup);
        setContentView(root);
        client = SignalHolder.signal.getSignaling();
        client.addListener(roomInfo);
        client.addListener(members);
        SignalHolder.signal.active = true;
        SignalHolder.signal.visibility = true;
        // Only an incoming invitation carries roomId; the looping ringtone plays until the answer
        // screen stops it.
        if (roomId != null) {
            PlayerHolder.player.play(this, "lim_rtc_call.mp3", true);
            startActivityForResult(new Intent(this, MultiCallWaitingAnswerActivity.class)
                    .putExtra("name", getIntent().getStringExtra("name")), REQ_ANSWER);
            return;
        }
        client.connect(new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Runs only after connecting; the invite's result is the new room id, which the
                // join then uses.
                client.invite(getIntent().getStringArrayListExtra("uids"), callType, true, new RequestCallback() {
                    @Override
                    public void onSuccess(Object room) {
                        roomId = (String) room;
                        client.join(roomId, new CameraPermissionCallback(MultiCallActivity.this));
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        failed(error);
                    }
                });
            }

            @Override
            public void onFailure(RequestError error) {
                failed(error);
            }
        });
    }

    private void failed(RequestError error) {
        showRoomInfo(error.message);
        stopCall();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_ANSWER) return;
        if (resultCode == RESULT_OK) {
            client.join(roomId, new CameraPermissionCallback(this));
        } else {
            // Every result but RESULT_OK refuses the invitation. roomId is cleared before stopCall
            // so that releaseCall does not also leave the room.
            client.refuse(roomId);
            roomId = null;
            stopCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android passes an empty array when the request is interrupted; that counts as a denial.
        if (grantResults.length == 0) {
            stopCall();
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                stopCall();
                return;
            }
        }
        onPermissionsGranted();
    }

    public void onPermissionsGranted() {
        // An invitee's intent has no uids extra, so no ringing tiles are made on that path.
        ArrayList<String> uids = getIntent().getStringArrayListExtra("uids");
        if (uids != null) {
            for (String uid : uids) {
                // Example: uids [self, B, C] gives tiles and timers for B and C only.
                if (uid.equals(currentUserId)) continue;
                participants.add(new Participant(uid, null, null));
                gridView.addView(createParticipantView(uid, null));
                // CountDownTimer.start returns the timer itself, so the map holds the running
                // timer.
                ringTimers.put(uid, new RingTimeoutTimer(this, uid).start());
            }
        }
        client.joinMulti(roomId, new JoinRoomCallback(this));
        // This user's own stream is subscribed the same way as any other member's.
        subscribe(currentUserId);
    }

    private void subscribe(String userId) {
        // Each subscription gets a new state holder and media session for that user.
        client.subscribe(roomId, userId, new SubscribeCallback(this, userId, new ParticipantStateHolder(), new MediaSession()));
    }

    public void onRingTimeout(String userId) {
        // No cancel is needed, because the timer that fired is the one being dropped.
        ringTimers.remove(userId);
        new RemoveParticipantTask(this, userId).execute();
    }

    public void showRoomInfo(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Leaves the call: the rings stop, the room is left and the screen closes. */
    public void stopCall() {
        // Returns once the screen is finishing, so repeated failures or hang-ups act once;
        // onDestroy still calls releaseCall, where the null roomId skips a second leave.
        if (isFinishing()) return;
        releaseCall();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also covers closes that did not go through stopCall.
        releaseCall();
        super.onDestroy();
    }

    private void releaseCall() {
        for (CountDownTimer timer : ringTimers.values()) timer.cancel();
        ringTimers.clear();
        client.removeListener(roomInfo);
        client.removeListener(members);
        if (roomId != null) client.leave(roomId);
        roomId = null;
        SignalHolder.signal.active = false;
        SignalHolder.signal.visibility = false;
    }

    /** A tile with the member's avatar until their video is drawn into its renderer (none yet while ringing). */
    public View createParticipantView(String userId, ParticipantStateHolder holder) {
        // Inflated with gridView as the parent for its layout params but not attached; the caller
        // adds it to the grid.
        ItemSurfaceviewBinding binding = ItemSurfaceviewBinding.inflate(getLayoutInflater(), gridView, false);
        if (holder != null) holder.attachRenderer(binding.surfaceView);
        SignalHolder.signal.loadAvatar(this, userId, binding.avatarIv, 60, false);
        return binding.getRoot();
    }
}

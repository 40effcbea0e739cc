package rtc.conference;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.base.config.AccountConfig;
import com.chat.rtc.databinding.ItemSurfaceviewBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.meeting.SignalHolder;
import call.JoinResult;
import model.Participant;
import model.ParticipantStats;
import stream.ParticipantStateHolder;

/**
 * Multi-party WebRTC call screen: one grid tile per member (list index = tile index); extras
 * roomId, callType, remoteUserId and the invited uids, each rung for 30 s once the camera and
 * microphone are granted. The call ends when this user is alone.
 */
public class MultiCallActivity extends AppCompatActivity {
    public final List<Participant> participants = new ArrayList<>();
    public GridLayout gridView;
    public String currentUserId, remoteUserId, roomId;
    public int callType;
    public JoinResult joinResult;
    public final Map<String, CountDownTimer> ringTimers = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, ParticipantStats> statsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUserId = AccountConfig.getInstance().getUid();
        remoteUserId = getIntent().getStringExtra("remoteUserId");
        roomId = getIntent().getStringExtra("roomId");
        callType = getIntent().getIntExtra("callType", 0);
        gridView = new GridLayout(this);
        gridView.setColumnCount(2);
        setContentView(gridView);
    }

    public void onPermissionsGranted() {
        ArrayList<String> uids = getIntent().getStringArrayListExtra("uids");
        if (uids == null) return;
        for (String uid : uids) {
            if (!uid.equals(currentUserId)) ringTimers.put(uid, new RingTimeoutTimer(this, uid).start());
        }
    }

    public void onRingTimeout(String userId) {
        ringTimers.remove(userId);
        new RemoveParticipantTask(this, userId).execute();
    }

    public void showRoomInfo(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void stopCall() {
        for (CountDownTimer timer : ringTimers.values()) timer.cancel();
        ringTimers.clear();
        finish();
    }

    /** A tile with the member's avatar until their video is drawn into its renderer. */
    public View createParticipantView(String userId, ParticipantStateHolder holder) {
        ItemSurfaceviewBinding binding = ItemSurfaceviewBinding.inflate(getLayoutInflater(), gridView, false);
        holder.attachRenderer(binding.surfaceView);
        SignalHolder.signal.loadAvatar(this, userId, binding.avatarIv, 60, false);
        return binding.getRoot();
    }
}

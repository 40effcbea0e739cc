/*
 * Drives the one-to-one call screen from signaling events. onConnected asks the user to accept a
 * switch to video and answers 1 or 0. onStateChanged handles the peer's answer to our own request,
 * showing a refusal toast for 0 and otherwise reattaching remote video. onDisconnected stops the
 * player and rebuilds the call layout, and onClosed hangs up. onProgress and onError turn numeric
 * codes into status text or updateStatus calls. UI work is posted with runOnUiThread, so it runs
 * on the UI thread whichever thread delivers the callback.
 */
package rtc.p2p;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.chat.rtc.R;

import app.meeting.StateListener;
import app.meeting.SessionHolder;
import app.meeting.SignalHolder;
import app.meeting.MeetingSession;
import app.meeting.PlayerHolder;

public final class VideoSwitchListener implements StateListener{ //信令监听器
    public final CallActivity activity;
    public VideoSwitchListener(CallActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onConnected() { //对方请求切换视频
        // Skips the dialog when the activity is finishing or destroyed; in that case the request
        // gets no response.
        if (!activity.isFinishing()&&!activity.isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(this.activity.getString(R.string.request_video));
            builder.setPositiveButton(this.activity.getString(R.string.agree), (dialog, which) -> {
                dialog.dismiss();
                activity.runOnUiThread(this::enableVideo);
                // Code 1 accepts and code 0 below declines; the peer receives it through
                // sendSwitchVideoRespond with the room and peer ids.
                SignalHolder.signal.getSignaling().sendSwitchVideoRespond(activity.roomId, activity.peerId, 1);
            });
            builder.setNegativeButton(this.activity.getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                SignalHolder.signal.getSignaling().sendSwitchVideoRespond(activity.roomId, activity.peerId, 0);
            });
            builder.show();
        }
    }

    @Override
    public final void onDisconnected() {
        PlayerHolder.player.stop();
        this.activity.runOnUiThread(this::showCallLayout);
    }

    @Override
    public final void onClosed() {
        this.activity.hangup();
    }

    public final void enableVideo() {// 同意切换视频后，绑定远端画面
        MeetingSession session = SessionHolder.session;
        session.videoRenderer.attachRenderer(activity.remoteRenderer);
        // onError(1) is used here only to post updateStatus(1).
        onError(1);
        activity.updateAudioRoute();
    }

    public final void showCallLayout() {
        // Remote video is reattached only for callType 1, and only when the renderer view exists.
        if (activity.remoteRenderer != null&&activity.callType==1) {
            SessionHolder.session.videoRenderer.attachRenderer(activity.remoteRenderer);
            onError(1);
        }
        activity. statusText.setVisibility(View.GONE);
        activity.localVideoView.setVisibility(View.GONE);
        activity.waitingView.setVisibility(View.VISIBLE);
        // callType 1 uses the speakerphone and shows only the speaker button. Any other type
        // routes audio to the earpiece and keeps the controls and toolbar visible.
        if (activity.callType == 1) {
            activity.controlsView.setVisibility(View.GONE);
            activity.toolbarView.setVisibility(View.GONE);
            activity.earpieceView.setVisibility(View.GONE);
            activity.  speakerView.setVisibility(View.VISIBLE);
            activity.audioManager.setSpeakerphoneOn(true);
            activity.updateAudioRoute();
        } else {
            activity.audioManager.setSpeakerphoneOn(false);
            activity.speakerView.setVisibility(View.GONE);
            activity.earpieceView.setVisibility(View.VISIBLE);
            activity.controlsView.setVisibility(View.VISIBLE);
            activity.toolbarView.setVisibility(View.VISIBLE);
        }
        SignalHolder.signal.refreshLayout();
    }

    public final void resumeVideoRendering() {
        SessionHolder.session.videoRenderer.attachRenderer(activity.remoteRenderer);
        // updateStatus is called directly because onStateChanged already posts this method to the
        // UI thread.
        activity.updateStatus(1);
        activity.updateAudioRoute();

    }

    @Override
    public final void onProgress(int val) {
        activity.runOnUiThread(()->{
            if (val == 0) {
                activity.statusText.setText(R.string.connecting);
                return;
            }

            if (val == 1) {
                // For code 1, the waiting text shows while waitingForAnswer is set. Otherwise only
                // callType 1 gets the video-invitation text, and other types keep the current
                // text.
                if(activity. waitingForAnswer){
                    activity. statusText.setText(R.string.waiting_answer_other);
                }else {
                    if(activity.callType==1){
                        activity. statusText.setText(R.string.invitation_video_call);
                    }
                }
            }else {
                // Any code other than 0 or 1 is shown as a connection error.
                activity.statusText.setText(R.string.connection_err);
            }
        });
    }

    @Override
    public final void onError(int val) {
        activity.runOnUiThread(()-> activity. updateStatus(val));
    }

    @Override
    public final void onStateChanged(int state) {
        if (state == 0) {
            activity.runOnUiThread(()->{
                Toast.makeText(this.activity, this.activity.getString(R.string.other_refuse_switch_video), Toast.LENGTH_SHORT).show();
            });
        } else {
            // Any nonzero state, not just 1, counts as acceptance and restores remote video.
            activity.runOnUiThread(this::resumeVideoRendering);
        }

    }
}

/*
 * Binds a newly subscribed stream to the conference UI. On success, bindParticipant marks the
 * state holder as local for the current user, or refreshes the layout for anyone else. It cancels
 * that member's ring timeout and registers stats and media-state callbacks on the stream handle.
 * Then, on the UI thread, it either updates the existing participant entry and its grid tile or
 * appends a new participant and tile, keeping participants and gridView children in the same
 * order.
 */
package rtc.conference;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.chat.rtc.R;

import rtc.RequestCallback;
import rtc.RequestError;

import stream.MediaSession;
import stream.ParticipantStateHolder;
import stream.StreamHandle;

import model.Participant;

import app.meeting.SignalHolder;

import java.util.ArrayList;

import org.webrtc.SurfaceViewRenderer;

public final class SubscribeCallback  implements RequestCallback { //多人通话订阅创建成功回调
    public final String userId;
    public final MultiCallActivity activity;
    public final ParticipantStateHolder renderSink;
    public final MediaSession sessionHandle;

    public SubscribeCallback(MultiCallActivity activity, String userId, ParticipantStateHolder renderSink, MediaSession sessionHandle) {
        this.activity = activity;
        this.userId = userId;
        this.renderSink = renderSink;
        this.sessionHandle = sessionHandle;
    }

    @Override
    public final void onSuccess(Object value) {
        bindParticipant((StreamHandle)value);
    }

    public final void bindParticipant(StreamHandle p) {
        // Both ids must be non-empty; otherwise the local marking and the layout refresh are both
        // skipped.
        if (!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(activity.currentUserId)){
            if(activity.currentUserId.equals(userId)){
                renderSink.markLocal();
            }
            if(!activity.currentUserId.equals(userId)){
                activity.runOnUiThread(()->{
                    SignalHolder.signal.refreshLayout();
                });
            }
        }
        if(!TextUtils.isEmpty(userId)){
            // Cancelling before removing stops a pending ring timeout from later calling
            // onRingTimeout for a member who has already joined.
            if(activity.ringTimers!=null&&activity.ringTimers.size()>0){
                CountDownTimer timer = activity.ringTimers.get(userId);
                if(timer!=null){
                    timer.cancel();
                }
                activity.ringTimers.remove(userId);
            }
        }
        p.addCallback(new PeerStatsCallback(this));//设置获取stats回调
        MediaStateListener stateListener = new MediaStateListener(this); //设置获取状态回调
        // The listener list is created on demand so that the first subscriber can add to it.
        if(p.stateListeners==null){
            p.stateListeners = new ArrayList<>();
        }
        p.stateListeners.add(stateListener);
        activity.runOnUiThread(()->{
            // The renderer is attached when the entry had no state holder before or gets a
            // different one.
            boolean hasRender = true;
            for (int i = 0; i < activity.participants.size(); i++) {
                if (!TextUtils.isEmpty(activity.participants.get(i).userId) && !TextUtils.isEmpty(userId)) {
                    if (activity.participants.get(i).userId.equals(userId)) {
                        // Compares references: the same holder instance means the renderer is
                        // already attached.
                        if(activity.participants.get(i).stateHolder!=renderSink){
                            hasRender = false;
                        }
                        activity.participants.get(i).stateHolder=renderSink;
                        // An existing media session is kept; only a missing one takes this
                        // subscription's session.
                        if(activity.participants.get(i).mediaSession==null){
                            activity.participants.get(i).mediaSession=sessionHandle;
                        }
                        if(!hasRender){
                            Log.e("绑定了试图","-->");
                            SurfaceViewRenderer renderView = activity.gridView.getChildAt(i).findViewById(R.id.surfaceView);
                            activity.participants.get(i).stateHolder.attachRenderer(renderView);
                        }
                        // The loading indicator is hidden on every successful bind, whether or not
                        // the renderer changed.
                        activity.gridView.getChildAt(i).findViewById(R.id.loadingView).setVisibility(View.GONE);
                        return;
                    }
                }
            }
            //新成员：加入列表并添加画面
            activity.participants.add(new Participant(userId, renderSink,sessionHandle));
            // Appending to both the list and the grid keeps index i the same in each, which
            // MediaStateListener and RemoveParticipantTask rely on.
            activity.gridView.addView(activity.createParticipantView(userId, renderSink));
        });
    }


    @Override
    public final void onFailure(RequestError error) {
        // Failure is only logged; the member's tile and any remaining ring timer are left as they
        // were.
        Log.e("订阅失败",error.message);
    }
}

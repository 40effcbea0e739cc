/*
 * Gives an outgoing call 30 seconds. At expiry, if the shared session has no remote video
 * renderer, it sends a cancel to the peer with the call type and hangs up; otherwise it does
 * nothing.
 */
package rtc.p2p;

import android.os.CountDownTimer;

import app.meeting.SessionHolder;
import app.meeting.SignalHolder;

public final class OutgoingCallTimer extends CountDownTimer { //呼叫超时计时器
    public final CallActivity activity;
    public OutgoingCallTimer(CallActivity activity) {
        super(30000L,1000L);
        this.activity = activity;
    }
    @Override
    public final void onFinish() {
        if(SessionHolder.session.videoRenderer==null){  //session未能建立成功，取消呼叫
            SignalHolder.signal.getSignaling().sendCancel(this.activity.peerId,this.activity.callType);//通知离开
            activity. hangup();
        }
    }
    @Override
    public final void onTick(long millisUntilFinished) {

    }
}

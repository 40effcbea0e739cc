/*
 * Per-member 30-second ring countdown that passes the member's userId to onRingTimeout when it
 * expires. SubscribeCallback cancels it and drops it from ringTimers once that member's stream
 * subscribes.
 */
package rtc.conference;

import android.os.CountDownTimer;

public final class RingTimeoutTimer extends CountDownTimer { //成员响铃超时计时器

    public final String userId;

    public final MultiCallActivity activity;

    public RingTimeoutTimer(MultiCallActivity activity, String userId) {
        super(30000L, 1000L);
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void onFinish() {
        activity.onRingTimeout(userId);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}

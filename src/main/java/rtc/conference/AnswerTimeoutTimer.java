/*
 * Counts down 30 seconds in one-second ticks and, when it runs out, calls finishAnswer(false) on
 * the waiting-answer screen; ticks do nothing.
 */
package rtc.conference;

import android.os.CountDownTimer;

public final class AnswerTimeoutTimer extends CountDownTimer {
    public final MultiCallWaitingAnswerActivity activity;
    public AnswerTimeoutTimer(MultiCallWaitingAnswerActivity activity) {
        super(30000, 1000);
        this.activity = activity;
    }
    @Override
    public final void onFinish() {
        activity.finishAnswer(false);
    }
    @Override
    public final void onTick(long millisUntilFinished) {

    }
}

/*
 * A 30-second countdown with one-second ticks whose tick and finish handlers do nothing.
 */
package rtc.p2p;

import android.os.CountDownTimer;

public final class IdleTimer extends CountDownTimer {
    public IdleTimer() {
        super(30000, 1000);
    }
    @Override
    public final void onFinish() {

    }

    @Override
    public final void onTick(long millisUntilFinished) {

    }
}

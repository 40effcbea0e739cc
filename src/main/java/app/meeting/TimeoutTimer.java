/*
 * Countdown that removes the given peer from the controller once it runs to the end.
 */
package app.meeting;

import android.os.CountDownTimer;

public final class TimeoutTimer extends CountDownTimer {
    public final MeetingController owner;
    public final String peerId;

    public TimeoutTimer(MeetingController controller, String peerId) {
        // Runs 30000 ms in total with 1000 ms ticks. Ticks do nothing; only the finish acts.
        super(30000, 1000);
        this.owner = controller;
        this.peerId = peerId;
    }

    @Override
    public final void onFinish() {
        this.owner.removePeer(this.peerId);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}

/*
 * Action that rejoins the session and then reports it closed to the session's listener, in that
 * order.
 */
package app.meeting;

import rtc.Action;

public final class RetryAction implements Action {
    public final MeetingSession session;

    public RetryAction(MeetingSession session) {
        this.session = session;
    }

    @Override
    public final void execute() {
        this.session.rejoin();
        this.session.listener.onClosed();
    }
}

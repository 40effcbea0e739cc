/*
 * Background thread that waits one second, then sends an event notification through the owning
 * listener's session.
 */
package app.meeting;

public final class DelayedEventThread extends Thread {
    public final RoomEventListener owner;

    public DelayedEventThread(RoomEventListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        super.run();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MeetingSession session = this.owner.session;
        // Checked after the sleep, so a session that disconnects or is released during the wait
        // gets no notification.
        if (session.connected && !session.released) {
            session.notifyEvent("事件成功");
        }
    }
}

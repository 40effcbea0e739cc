package app.meeting;

/** Publishes the local stream again one second after a failed try, unless stopped meanwhile. */
public final class PublishRetryThread extends Thread {
    public final PublishRetryCallback owner;

    public PublishRetryThread(PublishRetryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return;
        }
        MeetingSession session = owner.session;
        if (!session.released && !session.retryStopped) session.publish();
    }
}

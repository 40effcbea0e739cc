package app.meeting;

/** A remote member of a multi-party call and the controller it belongs to. */
public class RemotePeer {
    public final MeetingController controller;
    public final String peerId;

    public RemotePeer(MeetingController controller, String peerId) {
        this.controller = controller;
        this.peerId = peerId;
    }
}

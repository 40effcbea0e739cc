package wkrtc.api;

/** Stand-in of the WebRTC call SDK's stream event (no registry serves it): which stream it is about. */
public class StreamEvent {
    public final String streamId;

    public StreamEvent(String streamId) {
        this.streamId = streamId;
    }
}

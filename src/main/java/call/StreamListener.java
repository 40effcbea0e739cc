package call;

import wkrtc.api.StreamEvent;

/** Start and stop of a remote peer's stream. */
public interface StreamListener {
    void onStreamStarted(StreamEvent event);

    void onStreamStopped(StreamEvent event);
}

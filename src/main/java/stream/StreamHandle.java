package stream;

import java.util.ArrayList;
import java.util.List;

import rtc.RequestCallback;

/** A subscribed stream: who wants its statistics reports and its media on/off changes. */
public class StreamHandle {
    public final List<RequestCallback> statsCallbacks = new ArrayList<>();
    public List<StreamListener> stateListeners;

    public void addCallback(RequestCallback callback) {
        statsCallbacks.add(callback);
    }
}

package rtc;

/** Answer of one asynchronous call request: its result, or the error it failed with. */
public interface RequestCallback {
    void onSuccess(Object obj);

    void onFailure(RequestError error);
}

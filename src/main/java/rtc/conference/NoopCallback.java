package rtc.conference;

import callback.RequestCallback;
import callback.RequestError;

public final class NoopCallback implements RequestCallback {
    public NoopCallback() {
    }
    @Override
    public final void onSuccess(Object value) {
        // Only null passes this cast; any other value throws ClassCastException.
        Void result = (Void) value;
    }

    @Override
    public final void onError(RequestError error) {
    }
}

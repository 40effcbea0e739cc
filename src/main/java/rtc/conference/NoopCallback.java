/*
 * Request callback that ignores the outcome: a success result is cast to Void and dropped, and
 * failures are swallowed.
 */
package rtc.conference;

import rtc.RequestCallback;
import rtc.RequestError;

public final class NoopCallback implements RequestCallback {
    public NoopCallback() {
    }
    @Override
    public final void onSuccess(Object value) {
        Void result = (Void) value;
    }

    @Override
    public final void onFailure(RequestError error) {
    }
}

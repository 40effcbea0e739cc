/*
 * Request callback for calls whose outcome needs no handling: failure does nothing, and success
 * only casts its payload to Void.
 */
package app.meeting;

import rtc.RequestCallback;
import rtc.RequestError;

public final class NoopCallback implements RequestCallback {
    public NoopCallback() {
    }

    @Override
    public final void onFailure(RequestError error) {
    }

    @Override
    public final void onSuccess(Object obj) {
        Void result = (Void) obj;
    }
}

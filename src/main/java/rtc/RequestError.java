package rtc;

/** Why a call request failed. */
public class RequestError {
    public final String message;

    public RequestError(String message) {
        this.message = message;
    }
}

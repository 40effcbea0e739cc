package call;

/** Answer of the room join request. */
public class CallResponse {
}

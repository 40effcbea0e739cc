package call;

/** Answer of a multi-party call join, kept by the screen that joined. */
public class JoinResult {
}

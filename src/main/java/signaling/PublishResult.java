package signaling;

/** Answer of publishing the local stream. */
public class PublishResult {
}

package signaling;

/** Takes the chat messages sent in a call room (sender, content). */
public interface ChatClient {
    void handleMessage(String sender, String content);
}

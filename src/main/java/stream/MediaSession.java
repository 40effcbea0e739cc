package stream;

import org.webrtc.PeerConnection;

/** The peer connection that carries one participant's media. */
public class MediaSession {
    public PeerConnection connection;

    public void release() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}

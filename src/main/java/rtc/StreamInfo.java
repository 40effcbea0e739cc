package rtc;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

/** This user's local media stream for a call. */
public class StreamInfo {
    public MediaStream mediaStream;

    /** Turns on every track of the stream once it is published. */
    public void activate() {
        for (AudioTrack track : mediaStream.audioTracks) track.setEnabled(true);
        for (VideoTrack track : mediaStream.videoTracks) track.setEnabled(true);
    }
}

package stream;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/** One participant's video: its track and the view it is drawn into (mirrored for this user). */
public class ParticipantStateHolder {
    public VideoTrack videoTrack;
    public SurfaceViewRenderer renderer;
    public boolean local;

    public void markLocal() {
        local = true;
    }

    public void attachRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
        renderer.setMirror(local);
        if (videoTrack != null) videoTrack.addSink(renderer);
    }
}

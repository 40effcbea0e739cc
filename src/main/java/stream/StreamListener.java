package stream;

import wkrtc.media.MediaKind;

/** A remote user turned a medium (audio or video) off or on. */
public interface StreamListener {
    void onRemoteMediaOff(MediaKind kind);

    void onRemoteMediaOn(MediaKind kind);
}

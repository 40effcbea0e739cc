package wkrtc.media;

/** Stand-in of the WebRTC call SDK's media kind (no registry serves it). */
public enum MediaKind {
    AUDIO, VIDEO
}

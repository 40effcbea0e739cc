package com.tencent.cloud.tuikit.engine.extension;

/** Plain stand-in for the TUIRoomEngine SDK's device manager: keeps the audio route and camera side it was given. */
public class TUIRoomDeviceManager {
    public enum AudioRoute {
        SPEAKERPHONE, EARPIECE
    }

    private AudioRoute audioRoute = AudioRoute.SPEAKERPHONE;
    private boolean frontCamera = true;

    public void setAudioRoute(AudioRoute route) {
        audioRoute = route;
    }

    public AudioRoute getAudioRoute() {
        return audioRoute;
    }

    public void switchCamera(boolean isFrontCamera) {
        frontCamera = isFrontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}

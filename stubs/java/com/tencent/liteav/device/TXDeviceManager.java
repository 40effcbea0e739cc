package com.tencent.liteav.device;

/**
 * Plain stand-in for the TRTC SDK's device manager (see com.tencent.trtc.TRTCCloudDef for why the
 * SDK itself is not used): keeps the audio route, volume type and camera side it is set to.
 */
public class TXDeviceManager {
    public enum TXAudioRoute { TXAudioRouteSpeakerphone, TXAudioRouteEarpiece }

    public enum TXSystemVolumeType { TXSystemVolumeTypeAuto, TXSystemVolumeTypeMedia, TXSystemVolumeTypeVOIP }

    private TXAudioRoute audioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;
    private TXSystemVolumeType volumeType = TXSystemVolumeType.TXSystemVolumeTypeAuto;
    private boolean frontCamera = true;

    public int setAudioRoute(TXAudioRoute route) {
        audioRoute = route;
        return 0;
    }

    public TXAudioRoute getAudioRoute() {
        return audioRoute;
    }

    public void setSystemVolumeType(TXSystemVolumeType type) {
        volumeType = type;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return 0;
    }
}

package com.tencent.trtc;

import android.os.Bundle;

/**
 * Plain stand-in for the TRTC SDK's event listener (see TRTCCloudDef for why the SDK itself is
 * not used): the callbacks the project's code overrides, all empty by default.
 */
public abstract class TRTCCloudListener {
    public void onEnterRoom(long result) {}

    public void onExitRoom(int reason) {}

    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {}

    public void onCameraDidReady() {}

    public void onRemoteUserEnterRoom(String userId) {}

    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onUserAudioAvailable(String userId, boolean available) {}

    public void onUserVideoAvailable(String userId, boolean available) {}

    public void onStatistics(TRTCStatistics statistics) {}

    public void onExperimentalEvent(String eventName, String params) {}
}

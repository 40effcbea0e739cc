/*
 * Calls here only record state and queue callbacks through dispatch onto the main looper, so a
 * test sees onEnterRoom, onExitRoom or onCameraDidReady only after that looper runs.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.base.ContextUtils;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.liteav.transcriber.AITranscriberManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the TRTC SDK's engine (see TRTCCloudDef for why the SDK itself is not used):
 * one shared instance that keeps the room, local capture and remote views it is told about and
 * reports room entry and exit to its listeners on the main thread, as the SDK does. There is no
 * media and no server, so no remote user ever enters; getters after the SDK's members let a test
 * read the engine's state.
 */
public class TRTCCloud {
    /** The SDK's code for missing room parameters. */
    private static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final List<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private int scene;
    private boolean recvAudio = true;
    private boolean recvVideo = true;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private TRTCCloudDef.TRTCVideoEncParam encoderParam;
    private TXCloudVideoView localView;
    private boolean localAudio;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final AITranscriberManager transcriberManager = new AITranscriberManager();
    private TRTCCloudDef.TRTCRenderParams localRenderParams;
    private boolean encoderMirror;
    private int audioCaptureVolume = 100;
    private int audioPlayoutVolume = 100;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        ContextUtils.initApplicationContext(context);
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void addListener(TRTCCloudListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        recvAudio = autoRecvAudio;
        recvVideo = autoRecvVideo;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encoderParam = param;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        if (params == null || params.sdkAppId <= 0 || TextUtils.isEmpty(params.userId)
                || TextUtils.isEmpty(params.userSig) || TextUtils.isEmpty(params.strRoomId)) {
            dispatch(l -> l.onError(ERR_ENTER_ROOM_PARAM_NULL, "enter room param null", new Bundle()));
            dispatch(l -> l.onEnterRoom(ERR_ENTER_ROOM_PARAM_NULL));
            return;
        }
        room = params;
        this.scene = scene;
        // The SDK reports a positive result as the milliseconds entry took after reaching its
        // server, while this reports at once; the floor of 1 keeps it a success, so 0 ms elapsed
        // gives 1.
        dispatch(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
    }

    public void exitRoom() {
        if (room == null) return;
        room = null;
        remoteViews.clear();
        dispatch(l -> l.onExitRoom(0));
    }

    /**
     * The SDK opens the camera and draws into the view, but this only records the camera side and
     * the view.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        localView = view;
        dispatch(TRTCCloudListener::onCameraDidReady);
    }

    public void stopLocalPreview() {
        localView = null;
    }

    /**
     * The quality argument is ignored here, whereas the SDK applies it to audio capture.
     */
    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    /**
     * This only records the view, while the SDK would pull and draw the user's stream; here no
     * remote user ever enters.
     */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public AITranscriberManager getAITranscriberManager() {
        return transcriberManager;
    }

    /**
     * Of the experimental JSON commands it serves "TuikitLog": the line goes to the system log
     * under its module, as the SDK's log keeps it. The others change nothing and have no result.
     */
    public Object callExperimentalAPI(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject params = json.optJSONObject("params");
            if ("TuikitLog".equals(json.optString("api")) && params != null) {
                int level = params.optInt("level");
                Log.println(level >= 2 ? Log.ERROR : level == 1 ? Log.WARN : Log.INFO, params.optString("module"),
                        params.optString("message"));
            }
        } catch (JSONException ignored) {
            // Not a command.
        }
        return null;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        localRenderParams = params;
    }

    /**
     * This body is empty, so nothing is kept, whereas the SDK applies these parameters to that
     * user's view.
     */
    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public void setAudioPlayoutVolume(int volume) {
        audioPlayoutVolume = volume;
    }

    // Stand-in only: the engine's state, for tests.

    /** The room entered and not yet left, or null. */
    public String getRoomId() {
        return room == null ? null : room.strRoomId;
    }

    public int getScene() {
        return scene;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public TXCloudVideoView getLocalView() {
        return localView;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public int getAudioCaptureVolume() {
        return audioCaptureVolume;
    }

    public int getAudioPlayoutVolume() {
        return audioPlayoutVolume;
    }

    public boolean isVideoEncoderMirrored() {
        return encoderMirror;
    }

    public TRTCCloudDef.TRTCVideoEncParam getVideoEncoderParam() {
        return encoderParam;
    }

    private interface Event {
        void send(TRTCCloudListener listener);
    }

    private void dispatch(Event event) {
        main.post(() -> {
            List<TRTCCloudListener> targets = new ArrayList<>();
            if (listener != null) targets.add(listener);
            for (TRTCCloudListener l : listeners) if (!targets.contains(l)) targets.add(l);
            for (TRTCCloudListener l : targets) event.send(l);
        });
    }
}

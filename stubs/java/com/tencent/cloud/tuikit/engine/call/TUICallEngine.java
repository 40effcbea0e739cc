package com.tencent.cloud.tuikit.engine.call;

import android.content.Context;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.ContextUtils;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TUICallEngine SDK: one shared engine that keeps the signed-in user, its
 * observers and the call it placed, and answers each request on the main thread as the SDK does.
 * There is no call server, so no one is ever reached: a placed call waits until hung up or until
 * its timeout (the params' timeout, 30 s by default), when each invitee reports no response and
 * the call ends as not connected. It keeps the local microphone and camera it was told to open or
 * close.
 */
public class TUICallEngine {
    private static TUICallEngine instance;

    private final List<TUICallObserver> observers = new CopyOnWriteArrayList<>();
    private Context context;
    private String userId;
    private String callId;
    private TUICallDefine.MediaType mediaType = TUICallDefine.MediaType.Unknown;
    private boolean microphoneOpen;
    private boolean cameraOpen;
    private boolean frontCamera = true;
    private Runnable timeout;

    public static synchronized TUICallEngine createInstance(Context context) {
        if (instance == null) instance = new TUICallEngine();
        if (context != null) {
            ContextUtils.initApplicationContext(context);
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    /**
     * Only checks that the arguments are present and the app id positive, then keeps the user id;
     * the SDK signs in with the call service, which also verifies the userSig.
     */
    public void init(int sdkAppId, String userId, String userSig, TUICommonDefine.Callback callback) {
        if (sdkAppId <= 0 || userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callback, -1, "invalid sdkAppId, userId or userSig");
            return;
        }
        this.userId = userId;
        succeed(callback);
    }

    public void addObserver(TUICallObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(TUICallObserver observer) {
        observers.remove(observer);
    }

    public TRTCCloud getTRTCCloudInstance() {
        return TRTCCloud.sharedInstance(context);
    }

    public void calls(List<String> userIdList, TUICallDefine.MediaType mediaType, TUICallDefine.CallParams params,
            TUICommonDefine.Callback callback) {
        if (userId == null) {
            fail(callback, TUICallDefine.ERROR_REQUEST_REFUSED, "not logged in");
            return;
        }
        if (userIdList == null || userIdList.isEmpty()) {
            fail(callback, -1, "empty user list");
            return;
        }
        if (callId != null) {
            fail(callback, TUICallDefine.ERROR_REQUEST_REFUSED, "already in a call");
            return;
        }
        final String placed = UUID.randomUUID().toString();
        final List<String> invitees = new ArrayList<>(userIdList);
        callId = placed;
        this.mediaType = mediaType;
        succeed(callback);
        int seconds = params == null || params.timeout <= 0 ? 30 : params.timeout;
        timeout = () -> {
            if (!placed.equals(callId)) return;
            TUICallDefine.MediaType type = this.mediaType;
            callId = null;
            this.mediaType = TUICallDefine.MediaType.Unknown;
            for (TUICallObserver observer : observers) {
                for (String invitee : invitees) observer.onUserNoResponse(invitee);
                observer.onCallNotConnected(placed, type, TUICallDefine.CallEndReason.NoResponse, invitees.get(0), null);
            }
        };
        SdkMain.postDelayed(timeout, seconds * 1000L);
    }

    /**
     * Succeeds whenever a call id is set, with no one to connect and no onCallBegin raised; in the
     * SDK, accepting an incoming call starts it.
     */
    public void accept(TUICommonDefine.Callback callback) {
        if (callId == null) fail(callback, TUICallDefine.ERROR_REQUEST_REFUSED, "no call to accept");
        else succeed(callback);
    }

    public void reject(TUICommonDefine.Callback callback) {
        hangup(callback);
    }

    public void hangup(TUICommonDefine.Callback callback) {
        final String ended = callId;
        final TUICallDefine.MediaType endedType = mediaType;
        callId = null;
        mediaType = TUICallDefine.MediaType.Unknown;
        if (timeout != null) SdkMain.cancel(timeout);
        succeed(callback);
        if (ended != null) {
            SdkMain.post(() -> {
                for (TUICallObserver observer : observers) {
                    observer.onCallEnd(ended, endedType, TUICallDefine.CallEndReason.Hangup, userId, 0, null);
                }
            });
        }
    }

    /**
     * While a call is set, reports every given id as invited without sending invitations or
     * raising onUserInviting, as the SDK would.
     */
    public void inviteUser(List<String> userIdList, TUICallDefine.CallParams params,
            TUICommonDefine.ValueCallback<List<String>> callback) {
        if (callId == null) {
            if (callback != null) SdkMain.post(() -> callback.onError(TUICallDefine.ERROR_REQUEST_REFUSED, "no call"));
            return;
        }
        final List<String> invited = userIdList == null ? new ArrayList<>() : new ArrayList<>(userIdList);
        if (callback != null) SdkMain.post(() -> callback.onSuccess(invited));
    }

    /**
     * Only records the call id, so a later hangup reports it as ended; the SDK joins the existing
     * call.
     */
    public void join(String callId, TUICommonDefine.Callback callback) {
        if (callId == null || callId.isEmpty()) {
            fail(callback, -1, "invalid callId");
            return;
        }
        this.callId = callId;
        succeed(callback);
    }

    /**
     * Ignores the filter and always answers with an empty list, as nothing is ever recorded; the
     * SDK returns the stored records that match it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void queryRecentCalls(TUICallDefine.RecentCallsFilter filter, TUICommonDefine.ValueCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new ArrayList<TUICallDefine.CallRecords>()));
    }

    /**
     * Reports each given id as removed, with no record store behind it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void deleteRecordCalls(List<String> callIdList, TUICommonDefine.ValueCallback callback) {
        final List<String> removed = callIdList == null ? new ArrayList<>() : new ArrayList<>(callIdList);
        if (callback != null) SdkMain.post(() -> callback.onSuccess(removed));
    }

    /** Serves, through the TRTC transcriber, "aiTranscriberStore.*" in the call it is in; other APIs answer unsupported. */
    public void call(String api, String jsonParams, TUIRoomDefine.JsonAPIResponseCallback callback) {
        String refused = "unsupported api: " + api;
        try {
            if (api.startsWith("aiTranscriberStore.")) {
                JSONObject params = jsonParams == null || jsonParams.isEmpty() ? new JSONObject() : new JSONObject(jsonParams);
                refused = callId == null ? "not in a call" : getTRTCCloudInstance().getAITranscriberManager().serve(api, params, callId,
                        (key, json) -> SdkMain.post(() -> {
                            for (TUICallObserver observer : observers) observer.on(key, json);
                        }));
            }
        } catch (JSONException e) {
            refused = e.getMessage();
        }
        final String answer = refused;
        if (callback != null) SdkMain.post(() -> callback.onResponse(answer == null ? 0 : -1, answer == null ? "" : answer, ""));
    }

    /** Of the experimental commands it keeps "openCamera" (the camera opens on the side given). */
    public void callExperimentalAPI(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if ("openCamera".equals(json.optString("api"))) {
                cameraOpen = true;
                frontCamera = json.optJSONObject("params") == null || json.getJSONObject("params").optBoolean("isFront", true);
            }
        } catch (JSONException ignored) {
            // Not a command.
        }
    }

    public boolean isCameraOpened() {
        return cameraOpen;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isMicrophoneOpened() {
        return microphoneOpen;
    }

    /**
     * Only sets the flag that isMicrophoneOpened reads; unlike the SDK, no audio device is opened.
     */
    public void openMicrophone(TUICommonDefine.Callback callback) {
        microphoneOpen = true;
        succeed(callback);
    }

    public void closeMicrophone() {
        microphoneOpen = false;
    }

    public void closeCamera() {
        cameraOpen = false;
    }

    public String getCallId() {
        return callId;
    }

    public String getUserId() {
        return userId;
    }

    private static void succeed(TUICommonDefine.Callback callback) {
        if (callback != null) SdkMain.post(callback::onSuccess);
    }

    private static void fail(TUICommonDefine.Callback callback, int code, String message) {
        if (callback != null) SdkMain.post(() -> callback.onError(code, message));
    }
}

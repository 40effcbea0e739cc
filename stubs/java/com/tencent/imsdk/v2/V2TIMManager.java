package com.tencent.imsdk.v2;

import android.content.Context;

import com.tencent.liteav.base.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the IM SDK's entry point (imsdk-plus is served by no registry the build can
 * load): initSDK, login/logout of one user at a time, the users' profiles, group join/quit on
 * the in-memory groups of {@link V2TIMGroupManager}, and the managers. There is no IM server: the
 * managers keep every user's data in this process, so what one user sends or asks reaches another
 * user's data, and the messages a user received while logged out arrive when that user logs in.
 * Callbacks run later on the main thread, as the SDK's do.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager();

    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    private int sdkAppID;
    private String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return friendshipManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return offlinePushManager;
    }

    /**
     * The config argument is ignored in this stub, while the SDK takes settings such as its log
     * level from it.
     */
    public synchronized boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (context == null || sdkAppID <= 0) return false;
        ContextUtils.initApplicationContext(context);
        this.sdkAppID = sdkAppID;
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) sdkListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    /**
     * Any non-empty userSig is accepted here without a signature check, unlike the SDK, whose
     * login fails for an invalid or expired userSig.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (sdkAppID <= 0) {
            fail(callback, 6013, "sdk not initialized");
            return;
        }
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callback, 6017, "invalid userID or userSig");
            return;
        }
        synchronized (this) {
            loginUser = userID;
            profiles.computeIfAbsent(userID, V2TIMManager::newProfile);
        }
        succeed(callback);
        messageManager.onLogin(userID);
        conversationManager.onLogin();
    }

    public void logout(V2TIMCallback callback) {
        synchronized (this) {
            loginUser = null;
        }
        succeed(callback);
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    /**
     * Login completes at once in this stub, so V2TIM_STATUS_LOGINING is never returned; the SDK
     * reports that status while a login is in progress.
     */
    public synchronized int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    /**
     * This stub reads the device's own clock, while the SDK returns the server's time in seconds,
     * which can differ from the local clock.
     */
    public long getServerTime() {
        return System.currentTimeMillis() / 1000;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        synchronized (this) {
            if (userIDList != null) {
                for (String userID : userIDList) {
                    V2TIMUserFullInfo info = profiles.get(userID);
                    result.add(info != null ? info : newProfile(userID));
                }
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        V2TIMUserFullInfo self;
        synchronized (this) {
            if (loginUser == null) {
                fail(callback, 6014, "not logged in");
                return;
            }
            self = profiles.computeIfAbsent(loginUser, V2TIMManager::newProfile);
            if (info.getNickName() != null) self.setNickName(info.getNickName());
            if (info.getFaceUrl() != null) self.setFaceUrl(info.getFaceUrl());
            if (info.getSelfSignature() != null) self.setSelfSignature(info.getSelfSignature());
            if (info.getGender() != 0) self.setGender(info.getGender());
            if (info.getRole() != 0) self.setRole(info.getRole());
            if (info.getLevel() != 0) self.setLevel(info.getLevel());
            if (info.getBirthday() != 0) self.setBirthday(info.getBirthday());
            if (info.getAllowType() != 0) self.setAllowType(info.getAllowType());
            self.getCustomInfo().putAll(info.getCustomInfo());
        }
        succeed(callback);
        SdkMain.post(() -> {
            for (V2TIMSDKListener listener : sdkListeners) listener.onSelfInfoUpdated(self);
        });
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        groupManager.join(groupID, getLoginUser(), message, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        groupManager.leave(groupID, getLoginUser(), callback);
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        groupManager.dismiss(groupID, getLoginUser(), callback);
    }

    /** Group events reach the listeners of this client, later on the main thread. */
    void notifyGroup(java.util.function.Consumer<V2TIMGroupListener> event) {
        SdkMain.post(() -> {
            for (V2TIMGroupListener listener : groupListeners) event.accept(listener);
        });
    }

    /** A user's profile as set by that user (an empty one for a user who never set any). */
    synchronized V2TIMUserFullInfo profile(String userID) {
        return profiles.computeIfAbsent(userID, V2TIMManager::newProfile);
    }

    /** Experimental commands (telemetry, UI platform) have no effect in the stand-in and answer no value. */
    public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(null));
    }

    static V2TIMUserFullInfo newProfile(String userID) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setUserID(userID);
        return info;
    }

    static void succeed(V2TIMCallback callback) {
        if (callback != null) SdkMain.post(callback::onSuccess);
    }

    static void fail(V2TIMCallback callback, int code, String desc) {
        if (callback != null) SdkMain.post(() -> callback.onError(code, desc));
    }

    static <T> void answer(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(value));
    }

    static <T> void fail(V2TIMValueCallback<T> callback, int code, String desc) {
        if (callback != null) SdkMain.post(() -> callback.onError(code, desc));
    }
}

package com.tencent.cloud.tuikit.engine.room;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.liteav.base.ContextUtils;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK: one shared engine that keeps the signed-in user, its
 * observers, local device state, room metadata and per-user custom info, and answers each request
 * on the main thread as the SDK does. There is no room server: no remote user is ever seen and the
 * seat list is empty. Of the JSON {@link #call} interface it serves the room APIs
 * ("roomStore.createAndJoinRoom/joinRoom/leaveRoom/endRoom/getRoomInfo/updateRoomInfo") over the
 * rooms this client created, answering {"roomInfo": {...}}; other APIs answer unsupported.
 */
public class TUIRoomEngine {
    private static TUIRoomEngine instance;
    private static final TUIRoomDefine.UserInfo selfInfo = new TUIRoomDefine.UserInfo();

    private final List<TUIRoomObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<TUICommonDefine.ExtensionType, Object> extensions = new HashMap<>();
    private final HashMap<String, String> roomMetadata = new HashMap<>();
    private final Map<String, JSONObject> rooms = new HashMap<>();
    private String currentRoomId;
    private final TUIRoomDeviceManager deviceManager = new TUIRoomDeviceManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TUILiveBattleManager battleManager = new TUILiveBattleManager();
    private final TUILiveConnectionManager connectionManager = new TUILiveConnectionManager();
    private TUIVideoView localVideoView;
    private Bitmap localVideoMuteImage;
    private boolean cameraOpened;
    private boolean microphoneOpened;
    private boolean microphoneMuted;
    private boolean screenSharing;
    private TUIRoomDefine.VideoQuality videoQuality = TUIRoomDefine.VideoQuality.Q_720P;
    private TUIRoomDefine.AudioQuality audioQuality = TUIRoomDefine.AudioQuality.DEFAULT;

    public static synchronized TUIRoomEngine sharedInstance() {
        if (instance == null) instance = new TUIRoomEngine();
        return instance;
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig,
            TUIRoomDefine.ActionCallback callback) {
        ContextUtils.initApplicationContext(context);
        if (sdkAppId <= 0 || userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callback, TUICommonDefine.Error.FAILED, "invalid sdkAppId, userId or userSig");
            return;
        }
        selfInfo.userId = userId;
        succeed(callback);
    }

    public static void logout(TUIRoomDefine.ActionCallback callback) {
        selfInfo.userId = "";
        selfInfo.userName = "";
        selfInfo.avatarUrl = "";
        succeed(callback);
    }

    public static TUIRoomDefine.UserInfo getSelfInfo() {
        return selfInfo;
    }

    public void addObserver(TUIRoomObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(TUIRoomObserver observer) {
        observers.remove(observer);
    }

    public synchronized Object getExtension(TUICommonDefine.ExtensionType type) {
        Object extension = extensions.get(type);
        if (extension == null) {
            switch (type) {
                case LIVE_LIST_MANAGER: extension = new TUILiveListManager(); break;
                case LIVE_GIFT_MANAGER: extension = new TUILiveGiftManager(); break;
                case CONFERENCE_LIST_MANAGER: extension = new TUIConferenceListManager(); break;
                case CONFERENCE_INVITATION_MANAGER: extension = new TUIConferenceInvitationManager(); break;
                case LIVE_CONNECTION_MANAGER: extension = connectionManager; break;
                case LIVE_BATTLE_MANAGER: extension = battleManager; break;
                default: extension = deviceManager; break;
            }
            extensions.put(type, extension);
        }
        return extension;
    }

    public TUILiveBattleManager getLiveBattleManager() {
        return battleManager;
    }

    public TUILiveConnectionManager getLiveConnectionManager() {
        return connectionManager;
    }

    public TUIRoomDeviceManager getMediaDeviceManager() {
        return deviceManager;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TRTCCloud getTrtcCloud() {
        return TRTCCloud.sharedInstance(ContextUtils.getApplicationContext());
    }

    public void call(String api, String jsonParams, TUIRoomDefine.JsonAPIResponseCallback callback) {
        int code = 0;
        String message = "";
        String data = "";
        try {
            JSONObject params = jsonParams == null || jsonParams.isEmpty() ? new JSONObject() : new JSONObject(jsonParams);
            JSONObject room = roomCall(api, params);
            if (room != null) data = new JSONObject().put("roomInfo", room).toString();
        } catch (IllegalStateException | JSONException e) {
            code = api.startsWith("roomStore.") ? ERR_ROOM_ID_NOT_EXIST : TUICommonDefine.Error.FAILED.getValue();
            message = e.getMessage();
        }
        final int resultCode = code;
        final String resultMessage = message;
        final String resultData = data;
        if (callback != null) SdkMain.post(() -> callback.onResponse(resultCode, resultMessage, resultData));
    }

    private static final int ERR_ROOM_ID_NOT_EXIST = -2100;

    /** Runs one room API; answers the room concerned, or throws IllegalStateException for a refused or unknown call. */
    private synchronized JSONObject roomCall(String api, JSONObject params) throws JSONException {
        String roomId = params.optString("roomID", currentRoomId == null ? "" : currentRoomId);
        JSONObject options = params.optJSONObject("options");
        JSONObject room = rooms.get(roomId);
        switch (api) {
            case "roomStore.createAndJoinRoom":
                if (roomId.isEmpty() || room != null) throw new IllegalStateException("room id empty or in use: " + roomId);
                room = new JSONObject().put("roomID", roomId).put("roomMemberCount", 1)
                        .put("createTime", System.currentTimeMillis())
                        .put("roomName", options == null ? "" : options.optString("roomName", ""))
                        .put("roomPassword", options == null ? "" : options.optString("password", ""))
                        .put("roomOwner", new JSONObject().put("userID", selfInfo.userId).put("userName", selfInfo.userName));
                rooms.put(roomId, room);
                currentRoomId = roomId;
                return room;
            case "roomStore.joinRoom":
                if (room == null) throw new IllegalStateException("room not exist: " + roomId);
                String password = options == null ? "" : options.optString("password", "");
                if (!room.optString("roomPassword").isEmpty() && !room.optString("roomPassword").equals(password)) {
                    throw new IllegalStateException("wrong password");
                }
                currentRoomId = roomId;
                return room;
            case "roomStore.getRoomInfo":
                if (room == null) throw new IllegalStateException("room not exist: " + roomId);
                return room;
            case "roomStore.updateRoomInfo":
                if (room == null) throw new IllegalStateException("room not exist: " + roomId);
                if (options != null && options.has("roomName")) room.put("roomName", options.getString("roomName"));
                if (options != null && options.has("password")) room.put("roomPassword", options.getString("password"));
                return room;
            case "roomStore.leaveRoom":
                currentRoomId = null;
                return null;
            case "roomStore.endRoom":
                if (currentRoomId != null) rooms.remove(currentRoomId);
                currentRoomId = null;
                return null;
            default:
                throw new IllegalStateException("unsupported api: " + api);
        }
    }

    public String query(String api, String jsonParams) {
        return "";
    }

    public Object callExperimentalAPI(String jsonStr, TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        return null;
    }

    public void setLocalVideoView(TUIVideoView view) {
        localVideoView = view;
    }

    public void setLocalVideoMuteImage(Bitmap image) {
        localVideoMuteImage = image;
    }

    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType, TUIVideoView view) {
    }

    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType,
            TUIRoomDefine.PlayCallback callback) {
        if (callback != null) {
            SdkMain.post(() -> callback.onPlayError(userId, TUICommonDefine.Error.FAILED, "user not in room"));
        }
    }

    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
    }

    public void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback) {
        cameraOpened = true;
        if (quality != null) videoQuality = quality;
        succeed(callback);
    }

    public void closeLocalCamera() {
        cameraOpened = false;
    }

    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        microphoneOpened = true;
        if (quality != null) audioQuality = quality;
        succeed(callback);
    }

    public void closeLocalMicrophone() {
        microphoneOpened = false;
    }

    public void muteLocalAudio() {
        microphoneMuted = true;
    }

    public void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback) {
        microphoneMuted = false;
        succeed(callback);
    }

    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        videoQuality = quality;
    }

    public void updateAudioQuality(TUIRoomDefine.AudioQuality quality) {
        audioQuality = quality;
    }

    public void startScreenSharing() {
        screenSharing = true;
    }

    public void stopScreenSharing() {
        screenSharing = false;
    }

    public List<TUIRoomDefine.SeatFullInfo> querySeatList() {
        return new ArrayList<>();
    }

    public TUIRoomDefine.Request takeSeat(int seatIndex, int timeout, TUIRoomDefine.RequestCallback callback) {
        return request(TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT, selfInfo.userId, callback);
    }

    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, String userId, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        return request(TUIRoomDefine.RequestAction.INVITE_TO_TAKE_SEAT, userId, callback);
    }

    /** No one can apply for a seat without a room server, so the list is empty. */
    public void getSeatApplicationList(TUIRoomDefine.RequestListCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new ArrayList<>()));
    }

    public void leaveSeat(TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void moveToSeat(int targetSeatIndex, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void moveUserToSeatByAdmin(String userId, int targetSeatIndex, TUIRoomDefine.MoveSeatPolicy policy,
            TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void kickUserOffSeatByAdmin(int seatIndex, String userId, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams params, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void getUserList(long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new TUIRoomDefine.UserListResult()));
    }

    public void getBannedUserList(TUIRoomDefine.GetUserListCallback callback) {
        getUserList(0, callback);
    }

    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void changeUserRole(String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        if (userId != null && userId.equals(selfInfo.userId)) selfInfo.userRole = role;
        succeed(callback);
    }

    public void changeUserNameCard(String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        if (userId != null && userId.equals(selfInfo.userId)) selfInfo.nameCard = nameCard;
        succeed(callback);
    }

    public void setCustomInfoForUser(String userId, HashMap<String, byte[]> customInfo, TUIRoomDefine.ActionCallback callback) {
        if (userId != null && userId.equals(selfInfo.userId) && customInfo != null) selfInfo.roomCustomInfo.putAll(customInfo);
        succeed(callback);
    }

    public void disableSendingMessageByAdmin(String userId, boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void disableSendingMessageForAllUser(boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void disableDeviceForAllUserByAdmin(TUIRoomDefine.MediaDevice device, boolean isDisable,
            TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        return request(TUIRoomDefine.MediaDevice.CAMERA == device
                ? TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA
                : TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE, userId, callback);
    }

    public void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        TUIRoomDefine.RequestAction action = device == TUIRoomDefine.MediaDevice.CAMERA
                ? TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA
                : device == TUIRoomDefine.MediaDevice.MICROPHONE
                        ? TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE
                        : TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE;
        return request(action, selfInfo.userId, callback);
    }

    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void responseRemoteRequest(String requestId, boolean agree, String extensionInfo,
            TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void sendTextMessage(TUIRoomDefine.RoomTextMessage message, TUIRoomDefine.SendTextMessageCallback callback) {
        message.sender = selfInfo;
        message.timestampInSecond = System.currentTimeMillis() / 1000;
        if (callback != null) SdkMain.post(() -> callback.onSuccess(message));
    }

    public void sendCustomMessage(TUIRoomDefine.RoomCustomMessage message, TUIRoomDefine.SendCustomMessageCallback callback) {
        message.sender = selfInfo;
        message.timestampInSecond = System.currentTimeMillis() / 1000;
        if (callback != null) SdkMain.post(() -> callback.onSuccess(message));
    }

    public void setRoomMetadataByAdmin(HashMap<String, String> metadata, TUIRoomDefine.ActionCallback callback) {
        if (metadata != null) roomMetadata.putAll(metadata);
        succeed(callback);
        if (metadata != null) {
            SdkMain.post(() -> {
                for (Map.Entry<String, String> entry : metadata.entrySet()) {
                    for (TUIRoomObserver observer : observers) observer.onRoomMetadataChanged(entry.getKey(), entry.getValue());
                }
            });
        }
    }

    public void getRoomMetadata(List<String> keys, TUIRoomDefine.GetRoomMetadataCallback callback) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : roomMetadata.entrySet()) {
            if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) result.put(entry.getKey(), entry.getValue());
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    private static TUIRoomDefine.Request request(TUIRoomDefine.RequestAction action, String userId,
            TUIRoomDefine.RequestCallback callback) {
        TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        request.requestId = UUID.randomUUID().toString();
        request.requestAction = action;
        request.userId = userId;
        request.timestamp = System.currentTimeMillis();
        request.fromUser = selfInfo;
        if (callback != null) {
            // No one is on the other end, so the request times out.
            SdkMain.post(() -> callback.onTimeout(request.requestId, userId));
        }
        return request;
    }

    private static void succeed(TUIRoomDefine.ActionCallback callback) {
        if (callback != null) SdkMain.post(callback::onSuccess);
    }

    private static void fail(TUIRoomDefine.ActionCallback callback, TUICommonDefine.Error error, String message) {
        if (callback != null) SdkMain.post(() -> callback.onError(error, message));
    }
}

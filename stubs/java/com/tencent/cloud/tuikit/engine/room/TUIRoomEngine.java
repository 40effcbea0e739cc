/*
 * No audio or video is captured, sent, played or rendered: the local device methods only set flags
 * and tell the room's members, and the view setters only store their views or do nothing.
 */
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.RoomServer;
import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK: one shared engine that keeps the signed-in user, its
 * observers and the local devices (camera, microphone, screen, video and audio quality), and acts
 * for the signed-in user on the rooms of {@link RoomServer}: entering and leaving, seats and seat
 * requests, roles, kicks, message bans, device requests, messages and metadata, each told to the
 * other members through their observers on the main thread, as the SDK does. Of the JSON
 * {@link #call} interface it serves the room APIs ("roomStore.createAndJoinRoom/joinRoom/leaveRoom/
 * endRoom/getRoomInfo/updateRoomInfo", "roomParticipantStore.*", see {@link ConferenceRooms}), "getAdminList"
 * and, through the TRTC transcriber, "aiTranscriberStore.*" in the user's room; other APIs answer
 * unsupported. Of the experimental APIs it serves "querySeatLayout" and "setFeaturedHost".
 */
public class TUIRoomEngine {
    private static TUIRoomEngine instance;

    private final RoomServer.Observers<TUIRoomObserver> observers = new RoomServer.Observers<>();
    private final Map<TUICommonDefine.ExtensionType, Object> extensions = new HashMap<>();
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
    private long messageSequence;

    public static synchronized TUIRoomEngine sharedInstance() {
        if (instance == null) instance = new TUIRoomEngine();
        return instance;
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig,
            TUIRoomDefine.ActionCallback callback) {
        ContextUtils.initApplicationContext(context);
        // Only checks that userSig is non-empty and then signs the user in, whereas the SDK
        // verifies the signature with its service before login succeeds.
        if (sdkAppId <= 0 || userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callback, TUICommonDefine.Error.FAILED, "invalid sdkAppId, userId or userSig");
            return;
        }
        RoomServer.signIn(userId);
        succeed(callback);
    }

    public static void logout(TUIRoomDefine.ActionCallback callback) {
        RoomServer.signIn(null);
        succeed(callback);
    }

    public static TUIRoomDefine.UserInfo getSelfInfo() {
        return RoomServer.current();
    }

    public void addObserver(TUIRoomObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(TUIRoomObserver observer) {
        observers.remove(observer);
    }

    /** The observers, for the room service to tell them of events. */
    public RoomServer.Observers<TUIRoomObserver> observers() {
        return observers;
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
            if ("getAdminList".equals(api)) {
                data = admins().toString();
            } else if (api.startsWith("roomParticipantStore.")) {
                data = ConferenceRooms.participantCall(api, params).toString();
            } else if (api.startsWith("aiTranscriberStore.")) {
                RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
                if (room == null) throw new IllegalStateException("not in a room");
                String refused = getTrtcCloud().getAITranscriberManager().serve(api, params, room.id,
                        (key, json) -> observers.post(room.memberIds(), o -> o.on(key, json)));
                if (refused != null) throw new IllegalStateException(refused);
            } else {
                JSONObject room = ConferenceRooms.roomCall(api, params);
                if (room != null) data = new JSONObject().put("roomInfo", room).toString();
            }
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

    /** The administrators of the signed-in user's room, as user infos. */
    private static JSONArray admins() throws JSONException {
        JSONArray list = new JSONArray();
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            if (room == null) return list;
            for (TUIRoomDefine.UserInfo member : room.members.values()) {
                if (member.userRole != TUIRoomDefine.Role.MANAGER) continue;
                list.put(new JSONObject().put("userId", member.userId).put("userName", member.userName)
                        .put("avatarUrl", member.avatarUrl));
            }
        }
        return list;
    }

    /** The lists of the room's state ("roomParticipantState.queryAdminList" and the like), as JSON. */
    public String query(String api, String jsonParams) {
        return ConferenceRooms.query(api).toString();
    }

    public Object callExperimentalAPI(String jsonStr, TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject params = json.optJSONObject("params");
            if (params == null) params = new JSONObject();
            switch (json.optString("api")) {
                case "querySeatLayout": {
                    RoomServer.Room room = RoomServer.room(params.optString("roomId"));
                    if (room == null) return null;
                    int[] canvas = RoomServer.canvas(room.templateId);
                    return new JSONObject().put("canvasWidth", canvas[0]).put("canvasHeight", canvas[1])
                            .put("templateId", room.templateId).toString();
                }
                case "setFeaturedHost": {
                    RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
                    TUIRoomDefine.SeatFullInfo seat = room == null ? null : room.seatOf(params.optString("userId"));
                    String answer = seat == null ? "{\"code\":-1,\"message\":\"user not on a seat\"}" : "{\"code\":0}";
                    if (seat != null) {
                        seat.isFeaturedHost = params.optBoolean("set");
                        RoomServer.seatsChanged(room, new ArrayList<>(), new ArrayList<>());
                    }
                    if (callback != null) SdkMain.post(() -> callback.onResponse(answer));
                    return null;
                }
                default:
                    return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Only keeps the view; nothing is ever drawn into it, unlike the SDK, which renders the local
     * camera preview there.
     */
    public void setLocalVideoView(TUIVideoView view) {
        localVideoView = view;
    }

    public void setLocalVideoMuteImage(Bitmap image) {
        localVideoMuteImage = image;
    }

    /**
     * Empty body, so no remote stream is bound to the view, unlike the SDK, which renders that
     * user's stream in it.
     */
    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType, TUIVideoView view) {
    }

    /** Plays when the user is in this user's room with that stream on; no media flows. */
    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType,
            TUIRoomDefine.PlayCallback callback) {
        if (callback == null) return;
        TUIRoomDefine.UserInfo member = member(userId);
        boolean streaming = member != null && (streamType == TUIRoomDefine.VideoStreamType.SCREEN_STREAM
                ? member.hasScreenStream : member.hasVideoStream);
        if (streaming) SdkMain.post(() -> callback.onPlaying(userId));
        else SdkMain.post(() -> callback.onPlayError(userId, TUICommonDefine.Error.FAILED,
                member == null ? "user not in room" : "no video stream"));
    }

    /**
     * Empty body, unlike the SDK, which stops pulling that user's stream.
     */
    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
    }

    public void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback) {
        if (disabled(TUIRoomDefine.MediaDevice.CAMERA)) {
            fail(callback, TUICommonDefine.Error.OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN, "camera disabled by admin");
            return;
        }
        // isFront is ignored here: no camera side is chosen, and the device manager's front or
        // back setting is left unchanged. The SDK uses the flag to open the front or rear camera.
        cameraOpened = true;
        if (quality != null) videoQuality = quality;
        deviceChanged(TUIRoomDefine.MediaDevice.CAMERA, true, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
        succeed(callback);
    }

    public void closeLocalCamera() {
        cameraOpened = false;
        deviceChanged(TUIRoomDefine.MediaDevice.CAMERA, false, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
    }

    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        if (disabled(TUIRoomDefine.MediaDevice.MICROPHONE)) {
            fail(callback, TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN, "microphone disabled by admin");
            return;
        }
        microphoneOpened = true;
        if (quality != null) audioQuality = quality;
        if (!microphoneMuted) deviceChanged(TUIRoomDefine.MediaDevice.MICROPHONE, true, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
        succeed(callback);
    }

    public void closeLocalMicrophone() {
        microphoneOpened = false;
        deviceChanged(TUIRoomDefine.MediaDevice.MICROPHONE, false, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
    }

    public void muteLocalAudio() {
        microphoneMuted = true;
        deviceChanged(TUIRoomDefine.MediaDevice.MICROPHONE, false, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
    }

    public void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
        TUIRoomDefine.SeatFullInfo seat = room == null ? null : room.seatOf(RoomServer.self());
        if (seat != null && room.audioLocked.contains(seat.seatIndex) || disabled(TUIRoomDefine.MediaDevice.MICROPHONE)) {
            fail(callback, TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN, "microphone locked by admin");
            return;
        }
        microphoneMuted = false;
        if (microphoneOpened) deviceChanged(TUIRoomDefine.MediaDevice.MICROPHONE, true, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
        succeed(callback);
    }

    /**
     * Only records the value; no encoding changes, unlike the SDK, which applies the new quality
     * to the stream it sends.
     */
    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        videoQuality = quality;
    }

    /**
     * Only records the value; no audio encoding changes, unlike the SDK.
     */
    public void updateAudioQuality(TUIRoomDefine.AudioQuality quality) {
        audioQuality = quality;
    }

    /**
     * Only sets the flag and tells the room; no screen is captured or sent.
     */
    public void startScreenSharing() {
        screenSharing = true;
        deviceChanged(TUIRoomDefine.MediaDevice.SCREEN_SHARING, true, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
    }

    public void stopScreenSharing() {
        screenSharing = false;
        deviceChanged(TUIRoomDefine.MediaDevice.SCREEN_SHARING, false, TUIRoomDefine.ChangeReason.CHANGED_BY_SELF);
    }

    public List<TUIRoomDefine.SeatFullInfo> querySeatList() {
        return RoomServer.seats(RoomServer.roomOf(RoomServer.self()));
    }

    /** Seats the user at once where seats are free to take or the user manages the room; else applies to the managers. */
    public TUIRoomDefine.Request takeSeat(int seatIndex, int timeout, TUIRoomDefine.RequestCallback callback) {
        String self = RoomServer.self();
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(self);
            if (room == null) return refuse(callback, self, "not in a room");
            if (room.seatMode == TUIRoomDefine.SeatMode.APPLY_TO_TAKE && !room.admins().contains(self)) {
                return RoomServer.request(TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT, room, self, seatIndex,
                        timeout, room.admins(), callback);
            }
            TUIRoomDefine.Request request = RoomServer.request(TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT, null,
                    self, seatIndex, 0, new HashSet<>(), null);
            RoomServer.drop(RoomServer.pending(request.requestId));
            boolean seated = RoomServer.seat(room, self, seatIndex);
            if (callback != null) {
                SdkMain.post(() -> {
                    if (seated) callback.onAccepted(request.requestId, self);
                    else callback.onError(request.requestId, self, TUICommonDefine.Error.FAILED, "seat not free");
                });
            }
            return request;
        }
    }

    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, String userId, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        RoomServer.Room room = managedRoom();
        if (room == null || !room.members.containsKey(userId)) return refuse(callback, userId, "user not in this room");
        return RoomServer.request(TUIRoomDefine.RequestAction.INVITE_TO_TAKE_SEAT, room, userId, seatIndex, timeout,
                new HashSet<>(Collections.singleton(userId)), callback);
    }

    public void getSeatApplicationList(TUIRoomDefine.RequestListCallback callback) {
        List<TUIRoomDefine.Request> list = new ArrayList<>();
        for (RoomServer.Pending pending : RoomServer.pendingIn(RoomServer.roomOf(RoomServer.self()),
                TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT)) {
            list.add(pending.request);
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(list));
    }

    public void leaveSeat(TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            TUIRoomDefine.SeatFullInfo seat = room == null ? null : room.seatOf(RoomServer.self());
            if (seat != null) RoomServer.freeSeat(room, seat);
        }
        succeed(callback);
    }

    public void moveToSeat(int targetSeatIndex, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
        if (room != null && RoomServer.seat(room, RoomServer.self(), targetSeatIndex)) succeed(callback);
        else fail(callback, TUICommonDefine.Error.FAILED, "seat not free");
    }

    public void moveUserToSeatByAdmin(String userId, int targetSeatIndex, TUIRoomDefine.MoveSeatPolicy policy,
            TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            TUIRoomDefine.SeatFullInfo from = room == null ? null : room.seatOf(userId);
            TUIRoomDefine.SeatFullInfo to = from == null || targetSeatIndex < 0 || targetSeatIndex >= room.seats.size()
                    ? null : room.seats.get(targetSeatIndex);
            if (to == null) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not on a seat or no such seat");
                return;
            }
            String occupant = to.userId;
            if (!occupant.isEmpty() && policy == TUIRoomDefine.MoveSeatPolicy.ABORT_WHEN_OCCUPIED) {
                fail(callback, TUICommonDefine.Error.FAILED, "seat occupied");
                return;
            }
            int fromIndex = from.seatIndex;
            if (!occupant.isEmpty()) RoomServer.freeSeat(room, to);
            RoomServer.seat(room, userId, targetSeatIndex);
            if (!occupant.isEmpty() && policy == TUIRoomDefine.MoveSeatPolicy.SWAP_POSITION) RoomServer.seat(room, occupant, fromIndex);
        }
        succeed(callback);
    }

    public void kickUserOffSeatByAdmin(int seatIndex, String userId, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            TUIRoomDefine.SeatFullInfo seat = room == null ? null
                    : seatIndex >= 0 && seatIndex < room.seats.size() ? room.seats.get(seatIndex) : room.seatOf(userId);
            if (seat == null || seat.userId.isEmpty()) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not on a seat");
                return;
            }
            String kicked = seat.userId;
            int index = seat.seatIndex;
            TUIRoomDefine.UserInfo operator = RoomServer.selfMember();
            RoomServer.freeSeat(room, seat);
            RoomServer.engine().post(kicked, o -> o.onKickedOffSeat(index, operator, ""));
        }
        succeed(callback);
    }

    /** Locks the seat, and its occupant's microphone and camera, as the params say; a locked device is closed. */
    public void lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams params, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            if (room == null || seatIndex < 0 || seatIndex >= room.seats.size()) {
                fail(callback, TUICommonDefine.Error.FAILED, "no such seat");
                return;
            }
            TUIRoomDefine.SeatFullInfo seat = room.seats.get(seatIndex);
            seat.isSeatLocked = params.lockSeat;
            lock(room, seat, room.audioLocked, params.lockAudio, TUIRoomDefine.MediaDevice.MICROPHONE);
            lock(room, seat, room.videoLocked, params.lockVideo, TUIRoomDefine.MediaDevice.CAMERA);
            RoomServer.seatsChanged(room, new ArrayList<>(), new ArrayList<>());
        }
        succeed(callback);
    }

    private void lock(RoomServer.Room room, TUIRoomDefine.SeatFullInfo seat, java.util.Set<Integer> locked, boolean lock,
            TUIRoomDefine.MediaDevice device) {
        boolean audio = device == TUIRoomDefine.MediaDevice.MICROPHONE;
        TUIRoomDefine.DeviceStatus status = audio ? seat.userMicrophoneStatus : seat.userCameraStatus;
        if (lock) {
            locked.add(seat.seatIndex);
            if (!seat.userId.isEmpty()) setDevice(room, seat.userId, device, false, TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN);
            status = TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN;
        } else if (locked.remove(seat.seatIndex)) {
            status = TUIRoomDefine.DeviceStatus.CLOSED_BY_SELF;
        }
        if (audio) seat.userMicrophoneStatus = status;
        else seat.userCameraStatus = status;
    }

    /**
     * nextSequence is ignored: every member of the room comes back in one answer, with the
     * result's nextSequence left at 0. The SDK returns the list page by page.
     */
    public void getUserList(long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        answerUsers(callback, false);
    }

    public void getBannedUserList(TUIRoomDefine.GetUserListCallback callback) {
        answerUsers(callback, true);
    }

    private void answerUsers(TUIRoomDefine.GetUserListCallback callback, boolean bannedOnly) {
        TUIRoomDefine.UserListResult result = new TUIRoomDefine.UserListResult();
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            if (room != null) {
                for (TUIRoomDefine.UserInfo member : room.members.values()) {
                    if (!bannedOnly || member.isMessageDisabled) result.userInfoList.add(RoomServer.copy(member));
                }
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            if (room == null || !room.members.containsKey(userId) || userId.equals(room.ownerId)) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not in this room or not allowed");
                return;
            }
            RoomServer.engine().post(userId, o -> o.onKickedOutOfRoom(room.id, TUIRoomDefine.KickedOutOfRoomReason.BY_ADMIN, ""));
            RoomServer.remove(room, userId);
        }
        succeed(callback);
    }

    /** Changes a member's role; making someone the owner hands the room over. */
    public void changeUserRole(String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            TUIRoomDefine.UserInfo member = room == null ? null : room.members.get(userId);
            if (member == null) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not in this room or not allowed");
                return;
            }
            if (role == TUIRoomDefine.Role.ROOM_OWNER) {
                TUIRoomDefine.UserInfo owner = room.members.get(room.ownerId);
                room.ownerId = userId;
                if (owner != null) {
                    owner.userRole = TUIRoomDefine.Role.GENERAL_USER;
                    userChanged(room, owner, TUIRoomDefine.UserInfoModifyFlag.USER_ROLE);
                }
            }
            member.userRole = role;
            userChanged(room, member, TUIRoomDefine.UserInfoModifyFlag.USER_ROLE);
        }
        succeed(callback);
    }

    public void changeUserNameCard(String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            TUIRoomDefine.UserInfo member = room == null ? null : room.members.get(userId);
            if (member == null || (!userId.equals(RoomServer.self()) && !room.admins().contains(RoomServer.self()))) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not in this room or not allowed");
                return;
            }
            member.nameCard = nameCard;
            userChanged(room, member, TUIRoomDefine.UserInfoModifyFlag.NAME_CARD);
        }
        succeed(callback);
    }

    private static void userChanged(RoomServer.Room room, TUIRoomDefine.UserInfo member, TUIRoomDefine.UserInfoModifyFlag flag) {
        TUIRoomDefine.UserInfo changed = RoomServer.copy(member);
        RoomServer.engine().post(room.memberIds(), o -> o.onUserInfoChanged(changed, Collections.singletonList(flag)));
    }

    public void setCustomInfoForUser(String userId, HashMap<String, byte[]> customInfo, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            TUIRoomDefine.UserInfo member = room == null ? null : room.members.get(userId);
            if (member == null) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not in this room");
                return;
            }
            if (customInfo != null) member.roomCustomInfo.putAll(customInfo);
            TUIRoomDefine.UserInfo changed = RoomServer.copy(member);
            RoomServer.engine().post(room.memberIds(), o -> o.onUserInfoChanged(changed, new ArrayList<>()));
        }
        succeed(callback);
    }

    public void disableSendingMessageByAdmin(String userId, boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            TUIRoomDefine.UserInfo member = room == null ? null : room.members.get(userId);
            if (member == null) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not in this room or not allowed");
                return;
            }
            member.isMessageDisabled = isDisable;
            RoomServer.engine().post(room.memberIds(), o -> o.onSendMessageForUserDisableChanged(room.id, userId, isDisable));
        }
        succeed(callback);
    }

    public void disableSendingMessageForAllUser(boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            if (room == null) {
                fail(callback, TUICommonDefine.Error.FAILED, "not allowed");
                return;
            }
            room.messageDisabledForAll = isDisable;
            RoomServer.engine().post(room.memberIds(), o -> o.onSendMessageForAllUserDisableChanged(room.id, isDisable));
            ConferenceRooms.changed(room);
        }
        succeed(callback);
    }

    /** Disables a device for the general users, closing theirs; they cannot open it until it is enabled again. */
    public void disableDeviceForAllUserByAdmin(TUIRoomDefine.MediaDevice device, boolean isDisable,
            TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            if (room == null) {
                fail(callback, TUICommonDefine.Error.FAILED, "not allowed");
                return;
            }
            if (isDisable) room.disabledDevices.add(device);
            else room.disabledDevices.remove(device);
            for (TUIRoomDefine.UserInfo member : new ArrayList<>(room.members.values())) {
                if (isDisable && member.userRole == TUIRoomDefine.Role.GENERAL_USER) {
                    setDevice(room, member.userId, device, false, TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN);
                }
            }
            ConferenceRooms.changed(room);
        }
        succeed(callback);
    }

    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        RoomServer.Room room = managedRoom();
        if (room == null || !room.members.containsKey(userId)) return refuse(callback, userId, "user not in this room");
        return RoomServer.request(TUIRoomDefine.MediaDevice.CAMERA == device
                ? TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA
                : TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE, room, userId, -1, timeout,
                new HashSet<>(Collections.singleton(userId)), callback);
    }

    public void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = managedRoom();
            if (room == null || !room.members.containsKey(userId)) {
                fail(callback, TUICommonDefine.Error.FAILED, "user not in this room or not allowed");
                return;
            }
            setDevice(room, userId, device, false, TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN);
        }
        succeed(callback);
    }

    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        TUIRoomDefine.RequestAction action = device == TUIRoomDefine.MediaDevice.CAMERA
                ? TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA
                : device == TUIRoomDefine.MediaDevice.MICROPHONE
                        ? TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE
                        : TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE;
        RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
        if (room == null) return refuse(callback, RoomServer.self(), "not in a room");
        return RoomServer.request(action, room, RoomServer.self(), -1, timeout, room.admins(), callback);
    }

    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Pending pending = RoomServer.pending(requestId);
        if (pending == null) {
            fail(callback, TUICommonDefine.Error.FAILED, "no such request");
            return;
        }
        RoomServer.drop(pending);
        TUIRoomDefine.UserInfo operator = RoomServer.selfMember();
        RoomServer.engine().post(pending.receivers, o -> o.onRequestCancelled(pending.request, operator));
        if (pending.callback != null) SdkMain.post(() -> pending.callback.onCancelled(requestId, pending.request.userId));
        succeed(callback);
    }

    /**
     * Answers a request the signed-in user received: an accepted seat application or invitation
     * seats the user, an accepted device invitation opens the device; the sender hears the answer
     * and the other receivers that it was handled.
     */
    public void responseRemoteRequest(String requestId, boolean agree, String extensionInfo,
            TUIRoomDefine.ActionCallback callback) {
        String self = RoomServer.self();
        RoomServer.Pending pending = RoomServer.pending(requestId);
        if (pending == null || !pending.receivers.contains(self)) {
            fail(callback, TUICommonDefine.Error.FAILED, "no such request");
            return;
        }
        RoomServer.drop(pending);
        TUIRoomDefine.Request request = pending.request;
        boolean done = true;
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.room(pending.roomId);
            if (agree && room != null) {
                switch (request.requestAction) {
                    case REQUEST_TO_TAKE_SEAT:
                        done = RoomServer.seat(room, request.fromUser.userId, pending.seatIndex);
                        break;
                    case INVITE_TO_TAKE_SEAT:
                        done = RoomServer.seat(room, self, pending.seatIndex);
                        break;
                    case REQUEST_TO_OPEN_REMOTE_CAMERA:
                        openLocalCamera(deviceManager.isFrontCamera(), null, null);
                        break;
                    case REQUEST_TO_OPEN_REMOTE_MICROPHONE:
                        openLocalMicrophone(null, null);
                        unmuteLocalAudio(null);
                        break;
                    default:
                        break;
                }
            }
        }
        if (!done) {
            fail(callback, TUICommonDefine.Error.FAILED, "seat not free");
            if (pending.callback != null) SdkMain.post(() -> pending.callback.onError(requestId, self,
                    TUICommonDefine.Error.FAILED, "seat not free"));
            return;
        }
        if (pending.callback != null) {
            SdkMain.post(() -> {
                if (agree) pending.callback.onAccepted(requestId, self);
                else pending.callback.onRejected(requestId, self, extensionInfo == null ? "" : extensionInfo);
            });
        }
        java.util.Set<String> others = new HashSet<>(pending.receivers);
        others.remove(self);
        TUIRoomDefine.UserInfo operator = RoomServer.selfMember();
        RoomServer.engine().post(others, o -> o.onRequestProcessed(request, operator));
        succeed(callback);
    }

    /** Sends a barrage text to the other members; a member banned from messages is refused. */
    public void sendTextMessage(TUIRoomDefine.RoomTextMessage message, TUIRoomDefine.SendTextMessageCallback callback) {
        RoomServer.Room room = messageRoom();
        if (room == null) {
            if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "not in a room or messages disabled"));
            return;
        }
        message.sender = RoomServer.selfMember();
        message.roomId = room.id;
        message.sequence = ++messageSequence;
        message.timestampInSecond = System.currentTimeMillis() / 1000;
        RoomServer.engine().post(room.othersThan(RoomServer.self()), o -> o.onReceiveTextMessage(message));
        synchronized (RoomServer.class) {
            room.statistics.messages++;
        }
        TUILiveListManager.statisticsChanged(room, TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_MESSAGE_COUNT);
        if (callback != null) SdkMain.post(() -> callback.onSuccess(message));
    }

    public void sendCustomMessage(TUIRoomDefine.RoomCustomMessage message, TUIRoomDefine.SendCustomMessageCallback callback) {
        RoomServer.Room room = messageRoom();
        if (room == null) {
            if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "not in a room or messages disabled"));
            return;
        }
        message.sender = RoomServer.selfMember();
        message.roomId = room.id;
        message.sequence = ++messageSequence;
        message.timestampInSecond = System.currentTimeMillis() / 1000;
        RoomServer.engine().post(room.othersThan(RoomServer.self()), o -> o.onReceiveCustomMessage(message));
        if (callback != null) SdkMain.post(() -> callback.onSuccess(message));
    }

    /** The signed-in user's room if they may send messages in it. */
    private static RoomServer.Room messageRoom() {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            TUIRoomDefine.UserInfo member = room == null ? null : room.members.get(RoomServer.self());
            if (member == null || member.isMessageDisabled) return null;
            return room.messageDisabledForAll && member.userRole == TUIRoomDefine.Role.GENERAL_USER ? null : room;
        }
    }

    public void setRoomMetadataByAdmin(HashMap<String, String> metadata, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = managedRoom();
        if (room == null) {
            fail(callback, TUICommonDefine.Error.FAILED, "not allowed");
            return;
        }
        if (metadata != null) {
            synchronized (RoomServer.class) {
                room.metadata.putAll(metadata);
            }
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                RoomServer.engine().post(room.memberIds(), o -> o.onRoomMetadataChanged(entry.getKey(), entry.getValue()));
            }
        }
        succeed(callback);
    }

    public void getRoomMetadata(List<String> keys, TUIRoomDefine.GetRoomMetadataCallback callback) {
        HashMap<String, String> result = new HashMap<>();
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            if (room != null) {
                for (Map.Entry<String, String> entry : room.metadata.entrySet()) {
                    if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    /** The signed-in user's room if they own or manage it. */
    private static RoomServer.Room managedRoom() {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            return room != null && room.admins().contains(RoomServer.self()) ? room : null;
        }
    }

    /** Whether the device is disabled for the signed-in user, a general user of their room. */
    private static boolean disabled(TUIRoomDefine.MediaDevice device) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            return room != null && room.disabledDevices.contains(device) && !room.admins().contains(RoomServer.self());
        }
    }

    private static TUIRoomDefine.UserInfo member(String userId) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            return room == null ? null : room.members.get(userId);
        }
    }

    private void deviceChanged(TUIRoomDefine.MediaDevice device, boolean on, TUIRoomDefine.ChangeReason reason) {
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            if (room != null) setDevice(room, RoomServer.self(), device, on, reason);
        }
    }

    /** A member's device opens or closes: the room hears of it, and of their seat's change. */
    private static void setDevice(RoomServer.Room room, String userId, TUIRoomDefine.MediaDevice device, boolean on,
            TUIRoomDefine.ChangeReason reason) {
        TUIRoomDefine.UserInfo member = room.members.get(userId);
        if (member == null) return;
        TUIRoomDefine.SeatFullInfo seat = room.seatOf(userId);
        TUIRoomDefine.DeviceStatus status = on ? TUIRoomDefine.DeviceStatus.OPENED
                : reason == TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN ? TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN
                : TUIRoomDefine.DeviceStatus.CLOSED_BY_SELF;
        switch (device) {
            case MICROPHONE:
                member.hasAudioStream = on;
                if (seat != null) seat.userMicrophoneStatus = status;
                RoomServer.engine().post(room.memberIds(), o -> o.onUserAudioStateChanged(userId, on, reason));
                break;
            case CAMERA:
                member.hasVideoStream = on;
                if (seat != null) seat.userCameraStatus = status;
                RoomServer.engine().post(room.memberIds(), o -> o.onUserVideoStateChanged(userId,
                        TUIRoomDefine.VideoStreamType.CAMERA_STREAM, on, reason));
                break;
            default:
                member.hasScreenStream = on;
                RoomServer.engine().post(room.memberIds(), o -> o.onUserVideoStateChanged(userId,
                        TUIRoomDefine.VideoStreamType.SCREEN_STREAM, on, reason));
                break;
        }
        if (seat != null) RoomServer.seatsChanged(room, new ArrayList<>(), new ArrayList<>());
    }

    /** A request that cannot be sent: its callback hears the error. */
    private static TUIRoomDefine.Request refuse(TUIRoomDefine.RequestCallback callback, String userId, String message) {
        TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        request.requestId = UUID.randomUUID().toString();
        request.userId = userId;
        if (callback != null) SdkMain.post(() -> callback.onError(request.requestId, userId, TUICommonDefine.Error.FAILED, message));
        return request;
    }

    private static void succeed(TUIRoomDefine.ActionCallback callback) {
        RoomServer.succeed(callback);
    }

    private static void fail(TUIRoomDefine.ActionCallback callback, TUICommonDefine.Error error, String message) {
        RoomServer.fail(callback, error, message);
    }
}

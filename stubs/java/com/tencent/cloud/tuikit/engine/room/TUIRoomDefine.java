/*
 * Room enums, callback interfaces and plain public-field data classes. Role and DeviceStatus carry
 * the integers 0 to 2 in declaration order, read through getValue, with no lookup from an integer
 * back to a constant. In every data class each reference field starts non-null: strings as empty
 * strings, lists and maps as new empty collections, nested users as new UserInfo objects, and
 * enums at a named default such as GENERAL_USER or CLOSED_BY_SELF.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plain stand-in for the TUIRoomEngine SDK's room definitions: data classes, enums and callbacks. */
public class TUIRoomDefine {
    public enum Role {
        ROOM_OWNER(0), MANAGER(1), GENERAL_USER(2);

        private final int value;

        Role(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SeatMode {
        FREE_TO_TAKE, APPLY_TO_TAKE
    }

    public enum DeviceStatus {
        OPENED(0), CLOSED_BY_SELF(1), CLOSED_BY_ADMIN(2);

        private final int value;

        DeviceStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MediaDevice {
        MICROPHONE, CAMERA, SCREEN_SHARING
    }

    public enum VideoQuality {
        Q_360P, Q_540P, Q_720P, Q_1080P
    }

    public enum AudioQuality {
        SPEECH, DEFAULT, MUSIC
    }

    public enum VideoStreamType {
        CAMERA_STREAM, SCREEN_STREAM, CAMERA_STREAM_LOW
    }

    public enum ChangeReason {
        CHANGED_BY_SELF, CHANGED_BY_ADMIN
    }

    public enum RoomDismissedReason {
        BY_OWNER, BY_SERVER
    }

    public enum KickedOutOfRoomReason {
        BY_ADMIN, BY_LOGGED_ON_OTHER_DEVICE, BY_SERVER, FOR_NETWORK_DISCONNECTED,
        FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE, FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT
    }

    public enum MoveSeatPolicy {
        ABORT_WHEN_OCCUPIED, FORCE_REPLACE, SWAP_POSITION
    }

    public enum RequestAction {
        INVALID_ACTION, REQUEST_TO_OPEN_REMOTE_CAMERA, REQUEST_TO_OPEN_REMOTE_MICROPHONE,
        APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA, APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE,
        APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE, REQUEST_TO_TAKE_SEAT, INVITE_TO_TAKE_SEAT
    }

    public enum UserInfoModifyFlag {
        NONE, USER_ROLE, NAME_CARD
    }

    public static class RoomInfo {
        public String roomId = "";
        public String name = "";
        public String ownerId = "";
        public String ownerName = "";
        public String ownerAvatarUrl = "";
        public String password = "";
        public SeatMode seatMode = SeatMode.FREE_TO_TAKE;
        public boolean isSeatEnabled;
        public boolean keepOwnerOnSeat;
        public int maxSeatCount;
        public int memberCount;
        public long createTime;
        public boolean isCameraDisableForAllUser;
        public boolean isMicrophoneDisableForAllUser;
        public boolean isScreenShareDisableForAllUser;
        public boolean isMessageDisableForAllUser;
    }

    public static class UserInfo {
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public String nameCard = "";
        public Role userRole = Role.GENERAL_USER;
        public boolean hasAudioStream;
        public boolean hasVideoStream;
        public boolean hasScreenStream;
        public boolean isMessageDisabled;
        public HashMap<String, byte[]> roomCustomInfo = new HashMap<>();
    }

    public static class UserListResult {
        public long nextSequence;
        public List<UserInfo> userInfoList = new ArrayList<>();
    }

    public static class SeatInfo {
        public String roomId = "";
        public int index;
        public String userId = "";
        public String userName = "";
        public String nameCard = "";
        public String avatarUrl = "";
        public boolean isLocked;
        public boolean isVideoLocked;
        public boolean isAudioLocked;
    }

    public static class SeatFullInfo {
        public String roomId = "";
        public int seatIndex;
        public boolean isSeatLocked;
        public String userId = "";
        public String userName = "";
        public String userAvatar = "";
        public DeviceStatus userMicrophoneStatus = DeviceStatus.CLOSED_BY_SELF;
        public DeviceStatus userCameraStatus = DeviceStatus.CLOSED_BY_SELF;
        public boolean isFeaturedHost;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zorder;
    }

    public static class SeatLockParams {
        public boolean lockSeat;
        public boolean lockVideo;
        public boolean lockAudio;
    }

    public static class Request {
        public String requestId = "";
        public RequestAction requestAction = RequestAction.INVALID_ACTION;
        public String userId = "";
        public String content = "";
        public long timestamp;
        public UserInfo fromUser = new UserInfo();
        public UserInfo toUser = new UserInfo();
    }

    public static class RoomTextMessage {
        public String roomId = "";
        public long sequence;
        public long timestampInSecond;
        public UserInfo sender = new UserInfo();
        public String textContent = "";
        public Map<String, String> extensionInfo = new HashMap<>();
    }

    public static class RoomCustomMessage {
        public String roomId = "";
        public long sequence;
        public long timestampInSecond;
        public UserInfo sender = new UserInfo();
        public String businessId = "";
        public String data = "";
    }

    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserListCallback {
        void onSuccess(UserListResult userListResult);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetRoomInfoCallback {
        void onSuccess(RoomInfo roomInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface RequestCallback {
        void onAccepted(String requestId, String userId);

        void onRejected(String requestId, String userId, String message);

        void onCancelled(String requestId, String userId);

        void onTimeout(String requestId, String userId);

        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }

    public interface RequestListCallback {
        void onSuccess(List<Request> requestList);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onPlayError(String userId, TUICommonDefine.Error error, String message);
    }

    public interface SendTextMessageCallback {
        void onSuccess(RoomTextMessage message);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface SendCustomMessageCallback {
        void onSuccess(RoomCustomMessage message);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetRoomMetadataCallback {
        void onSuccess(HashMap<String, String> metadata);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface ExperimentalAPIResponseCallback {
        void onResponse(String jsonData);
    }

    public interface JsonAPIResponseCallback {
        void onResponse(int code, String message, String data);
    }
}

/*
 * Shared callbacks, error codes and network data. Error pairs each constant with an integer code;
 * fromInt scans the constants in order and gives FAILED for any code not listed, such as 5.
 */
package com.tencent.cloud.tuikit.engine.common;

/** Plain stand-in for the TUIRoomEngine SDK's common definitions (callbacks, errors, network quality). */
public class TUICommonDefine {
    public interface Callback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    public interface ValueCallback<T> {
        void onSuccess(T data);

        void onError(int errorCode, String errorMessage);
    }

    public enum Error {
        SUCCESS(0), FAILED(-1), FREQ_LIMIT(-2), CAMERA_DEVICE_EMPTY(-1104), CAMERA_OCCUPIED(-1105),
        MICROPHONE_DEVICE_EMPTY(-1102), MICROPHONE_OCCUPIED(-1103),
        OPERATION_INVALID_BEFORE_ENTER_ROOM(-2101), OPERATION_NOT_SUPPORTED_IN_CURRENT_ROOM_TYPE(-2103),
        OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN(-2360), OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN(-2361),
        OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN(-2362);

        private final int value;

        Error(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Error fromInt(int value) {
            for (Error error : values()) {
                if (error.value == value) {
                    return error;
                }
            }
            return FAILED;
        }
    }

    public enum ExtensionType {
        LIVE_LIST_MANAGER, LIVE_GIFT_MANAGER, CONFERENCE_LIST_MANAGER, CONFERENCE_INVITATION_MANAGER,
        LIVE_CONNECTION_MANAGER, LIVE_BATTLE_MANAGER, DEVICE_MANAGER
    }

    public enum NetworkQuality {
        UNKNOWN, EXCELLENT, GOOD, POOR, BAD, VERY_BAD, DOWN
    }

    public static class NetworkInfo {
        public String userId;
        public NetworkQuality quality = NetworkQuality.UNKNOWN;
        public int upLoss;
        public int downLoss;
        public int delay;
    }

    public static class NetworkQualityInfo {
        public String userId;
        public NetworkQuality quality = NetworkQuality.UNKNOWN;
    }

    public static class RoomId {
        public int intRoomId;
        public String strRoomId;
    }
}

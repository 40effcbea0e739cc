package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's cross-room connection (co-host) manager. No other
 * room can be reached: a connection request reports ROOM_NOT_EXISTS for each room; the other
 * operations answer success on the main thread.
 */
public class TUILiveConnectionManager {
    public enum ConnectionCode {
        UNKNOWN(-1), SUCCESS(0), ROOM_NOT_EXISTS(1), CONNECTING(2), CONNECTING_OTHER_ROOM(3), CONNECTION_FULL(4),
        RETRY(5);

        private final int value;

        ConnectionCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class ConnectionUser {
        public String roomId = "";
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public long joinConnectionTime;
    }

    public static class ConnectionResult {
        public String requestId = "";
        public Map<String, ConnectionCode> resultMap = new HashMap<>();
    }

    public interface ConnectionRequestCallback {
        void onSuccess(Map<String, ConnectionCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface OnConnectionCallback {
        void onSuccess(ConnectionResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface OnConnectionRequestCallback {
        void onSuccess(ConnectionResult result);

        void onError(ConnectionUser user, TUICommonDefine.Error error, String message);
    }

    public abstract static class Observer {
        public void onConnectionUserListChanged(List<ConnectionUser> connectedList, List<ConnectionUser> joinedList,
                List<ConnectionUser> leavedList) {
        }

        public void onConnectionRequestReceived(ConnectionUser inviter, List<ConnectionUser> inviteeList,
                String extensionInfo) {
        }

        public void onConnectionRequestCancelled(ConnectionUser inviter) {
        }

        public void onConnectionRequestAccept(ConnectionUser invitee) {
        }

        public void onConnectionRequestReject(ConnectionUser invitee) {
        }

        public void onConnectionRequestTimeout(ConnectionUser inviter, ConnectionUser invitee) {
        }
    }

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void requestConnection(List<String> roomIdList, int timeout, String extensionInfo,
            OnConnectionRequestCallback callback) {
        ConnectionResult result = new ConnectionResult();
        result.requestId = UUID.randomUUID().toString();
        if (roomIdList != null) {
            for (String roomId : roomIdList) result.resultMap.put(roomId, ConnectionCode.ROOM_NOT_EXISTS);
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    public void acceptConnection(String roomId, OnConnectionCallback callback) {
        succeed(callback);
    }

    public void rejectConnection(String roomId, OnConnectionCallback callback) {
        succeed(callback);
    }

    public void cancelConnectionRequest(List<String> roomIdList, OnConnectionCallback callback) {
        succeed(callback);
    }

    public void disconnect(OnConnectionCallback callback) {
        succeed(callback);
    }

    public void muteConnection(String roomId, boolean isMuted, OnConnectionCallback callback) {
        succeed(callback);
    }

    private static void succeed(OnConnectionCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new ConnectionResult()));
    }
}

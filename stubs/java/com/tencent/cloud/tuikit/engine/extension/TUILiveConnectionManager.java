/*
 * Request and group state lives in static maps shared by every manager instance and is changed
 * only under the lock on RoomServer.class. A pending request is keyed "from room>to room" and maps
 * to its expiry task: answer() removes that task and cancels its scheduled run, so a request that
 * is accepted, rejected or cancelled never times out, and a timeout of zero or less never
 * schedules the task at all. Every member of a group maps to the same list object, so adding to it
 * in acceptConnection or removing from it in disconnect changes the group seen from each member.
 * Callbacks go through SdkMain.post, so they always arrive after the call returns.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.RoomServer;
import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's cross-room connection (co-host) manager, on the lives
 * of {@link RoomServer}: the owner of a live asks the owners of other lives to connect; the asked
 * owner hears the request and accepts or rejects it (or it times out, or is cancelled); connected
 * lives form one group whose members hear who is connected, joined or left, until each owner
 * disconnects; meanwhile each live's seat list carries the others' occupied seats. Observers hear
 * on the main thread.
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

    private final RoomServer.Observers<Observer> observers = new RoomServer.Observers<>();
    /** Requests waiting for an answer, by "from room>to room". */
    private static final Map<String, Runnable> requests = new HashMap<>();
    /** Connected lives: each live's group (shared by its members). */
    private static final Map<String, List<String>> groups = new HashMap<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void requestConnection(List<String> roomIdList, int timeout, String extensionInfo,
            OnConnectionRequestCallback callback) {
        RoomServer.Room from = ownLive();
        if (from == null) {
            if (callback != null) SdkMain.post(() -> callback.onError(user(null), TUICommonDefine.Error.FAILED, "not the owner of a live"));
            return;
        }
        ConnectionResult result = new ConnectionResult();
        result.requestId = UUID.randomUUID().toString();
        ConnectionUser inviter = user(from);
        for (String roomId : roomIdList == null ? new ArrayList<String>() : roomIdList) {
            RoomServer.Room to = RoomServer.room(roomId);
            String key = from.id + ">" + roomId;
            synchronized (RoomServer.class) {
                if (to == null || to.live == null || to == from) {
                    result.resultMap.put(roomId, ConnectionCode.ROOM_NOT_EXISTS);
                    continue;
                }
                if (requests.containsKey(key) || group(from.id).contains(roomId)) {
                    result.resultMap.put(roomId, ConnectionCode.CONNECTING);
                    continue;
                }
                ConnectionUser invitee = user(to);
                Runnable expire = () -> {
                    synchronized (RoomServer.class) {
                        if (requests.remove(key) == null) return;
                    }
                    observers.post(Arrays.asList(inviter.userId, invitee.userId), o -> o.onConnectionRequestTimeout(inviter, invitee));
                };
                requests.put(key, expire);
                if (timeout > 0) SdkMain.postDelayed(expire, timeout * 1000L);
                result.resultMap.put(roomId, ConnectionCode.SUCCESS);
                List<ConnectionUser> invitees = Collections.singletonList(invitee);
                observers.post(invitee.userId, o -> o.onConnectionRequestReceived(inviter, invitees, extensionInfo));
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    /** Connects the asking live's group with this owner's live. */
    public void acceptConnection(String roomId, OnConnectionCallback callback) {
        RoomServer.Room self = ownLive();
        RoomServer.Room from = RoomServer.room(roomId);
        if (self == null || from == null || !answer(from.id, self.id)) {
            fail(callback, "no connection request from " + roomId);
            return;
        }
        ConnectionUser invitee = user(self);
        observers.post(from.ownerId, o -> o.onConnectionRequestAccept(invitee));
        List<String> joined = new ArrayList<>();
        List<String> connected;
        synchronized (RoomServer.class) {
            List<String> group = groups.get(from.id);
            if (group == null) {
                group = new ArrayList<>(Collections.singletonList(from.id));
                joined.add(from.id);
            }
            for (String id : group(self.id)) {
                if (!group.contains(id)) {
                    group.add(id);
                    joined.add(id);
                }
            }
            for (String id : group) groups.put(id, group);
            connected = new ArrayList<>(group);
        }
        changed(connected, users(joined), new ArrayList<>());
        succeed(callback);
    }

    public void rejectConnection(String roomId, OnConnectionCallback callback) {
        RoomServer.Room self = ownLive();
        RoomServer.Room from = RoomServer.room(roomId);
        if (self == null || from == null || !answer(from.id, self.id)) {
            fail(callback, "no connection request from " + roomId);
            return;
        }
        ConnectionUser invitee = user(self);
        observers.post(from.ownerId, o -> o.onConnectionRequestReject(invitee));
        succeed(callback);
    }

    public void cancelConnectionRequest(List<String> roomIdList, OnConnectionCallback callback) {
        RoomServer.Room self = ownLive();
        if (self == null) {
            fail(callback, "not the owner of a live");
            return;
        }
        ConnectionUser inviter = user(self);
        for (String roomId : roomIdList == null ? new ArrayList<String>() : roomIdList) {
            RoomServer.Room to = RoomServer.room(roomId);
            if (to != null && answer(self.id, roomId)) observers.post(to.ownerId, o -> o.onConnectionRequestCancelled(inviter));
        }
        succeed(callback);
    }

    /** Leaves the group: the others hear it, and a group of one is no group. */
    public void disconnect(OnConnectionCallback callback) {
        RoomServer.Room self = ownLive();
        if (self == null) {
            fail(callback, "not the owner of a live");
            return;
        }
        List<String> rest;
        synchronized (RoomServer.class) {
            rest = group(self.id);
            rest.remove(self.id);
            groups.remove(self.id);
            if (rest.size() < 2) for (String id : rest) groups.remove(id);
        }
        if (!rest.isEmpty()) {
            List<ConnectionUser> left = users(Collections.singletonList(self.id));
            changed(new ArrayList<>(rest), new ArrayList<>(), left);
            Set<String> members = self.memberIds();
            List<ConnectionUser> others = users(rest);
            observers.post(members, o -> o.onConnectionUserListChanged(new ArrayList<>(), new ArrayList<>(), others));
            RoomServer.seatsChanged(self, new ArrayList<>(), new ArrayList<>());
        }
        succeed(callback);
    }

    public void muteConnection(String roomId, boolean isMuted, OnConnectionCallback callback) {
        succeed(callback);
    }

    /** Tells every member of these lives who is connected now (no one, for a single live). */
    private void changed(List<String> roomIds, List<ConnectionUser> joined, List<ConnectionUser> left) {
        Set<String> members = new HashSet<>();
        synchronized (RoomServer.class) {
            for (String id : roomIds) {
                RoomServer.Room room = RoomServer.room(id);
                if (room != null) members.addAll(room.memberIds());
            }
        }
        List<ConnectionUser> connected = roomIds.size() < 2 ? new ArrayList<>() : users(roomIds);
        observers.post(members, o -> o.onConnectionUserListChanged(connected, joined, left));
        for (String id : roomIds) {
            RoomServer.Room room = RoomServer.room(id);
            if (room != null) RoomServer.seatsChanged(room, new ArrayList<>(), new ArrayList<>());
        }
    }

    /** The lives connected with this one, itself included; none when it is not connected. */
    public static List<String> linkedRooms(String roomId) {
        synchronized (RoomServer.class) {
            List<String> group = groups.get(roomId);
            return group == null ? new ArrayList<>() : new ArrayList<>(group);
        }
    }

    /** Takes a request off the list; answers whether it was there. */
    private static boolean answer(String from, String to) {
        synchronized (RoomServer.class) {
            Runnable expire = requests.remove(from + ">" + to);
            if (expire != null) SdkMain.cancel(expire);
            return expire != null;
        }
    }

    private static List<String> group(String roomId) {
        List<String> group = groups.get(roomId);
        return group != null ? group : new ArrayList<>(Collections.singletonList(roomId));
    }

    /** The live the signed-in user owns and is in. */
    private static RoomServer.Room ownLive() {
        RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
        return room != null && room.live != null && room.ownerId.equals(RoomServer.self()) ? room : null;
    }

    private static List<ConnectionUser> users(List<String> roomIds) {
        List<ConnectionUser> users = new ArrayList<>();
        for (String id : roomIds) {
            RoomServer.Room room = RoomServer.room(id);
            if (room != null) users.add(user(room));
        }
        return users;
    }

    /** A live's owner as a connection user. */
    private static ConnectionUser user(RoomServer.Room room) {
        ConnectionUser user = new ConnectionUser();
        if (room == null) return user;
        TUIRoomDefine.UserInfo owner = RoomServer.profile(room.ownerId);
        user.roomId = room.id;
        user.userId = owner.userId;
        user.userName = owner.userName;
        user.avatarUrl = owner.avatarUrl;
        user.joinConnectionTime = System.currentTimeMillis();
        return user;
    }

    private static void succeed(OnConnectionCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new ConnectionResult()));
    }

    private static void fail(OnConnectionCallback callback, String message) {
        if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, message));
    }
}

/*
 * Answers carry fixed values where the SDK reports live state: every room reads status RUNNING,
 * every participant reads IN_ROOM, and every participant, audience or search list comes whole with
 * an empty cursor rather than page by page.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.RoomServer;

/**
 * Part of the TUIRoomEngine stand-in: its JSON conference APIs on the rooms of {@link RoomServer}.
 * "roomStore.*" creates (the creator owns it), joins (with the password, if any), leaves, ends,
 * reads and changes conferences; in a webinar (room type 2) those who join are audience until
 * promoted. "roomParticipantStore.*" lists the participants, the audience and the users found by
 * a keyword, and promotes or demotes; "roomParticipantState.*" queries list the administrators and
 * the users banned from messages. The members hear "roomState.onCurrentRoomChanged" when the room
 * changes and "roomListener.onRoomEnded" when it ends.
 */
final class ConferenceRooms {
    private ConferenceRooms() {
    }

    /** Runs one room API; answers the room concerned (or null), or throws IllegalStateException when refused. */
    static JSONObject roomCall(String api, JSONObject params) throws JSONException {
        String self = RoomServer.self();
        JSONObject options = params.optJSONObject("options");
        if (options == null) options = new JSONObject();
        synchronized (RoomServer.class) {
            RoomServer.Room current = RoomServer.roomOf(self);
            String roomId = params.optString("roomID", current == null ? "" : current.id);
            RoomServer.Room room = RoomServer.room(roomId);
            switch (api) {
                case "roomStore.createAndJoinRoom":
                    room = self.isEmpty() ? null : RoomServer.create(roomId, 0);
                    if (room == null) throw new IllegalStateException("room id empty or in use: " + roomId);
                    room.name = options.optString("roomName");
                    room.password = options.optString("password");
                    room.conference = params.optInt("roomType", 1);
                    if (options.optBoolean("isAllMicrophoneDisabled")) room.disabledDevices.add(TUIRoomDefine.MediaDevice.MICROPHONE);
                    if (options.optBoolean("isAllCameraDisabled")) room.disabledDevices.add(TUIRoomDefine.MediaDevice.CAMERA);
                    if (options.optBoolean("isAllScreenShareDisabled")) room.disabledDevices.add(TUIRoomDefine.MediaDevice.SCREEN_SHARING);
                    room.messageDisabledForAll = options.optBoolean("isAllMessageDisabled");
                    TUIConferenceListManager.started(room.id);
                    return info(room);
                case "roomStore.joinRoom":
                    if (room == null || room.conference == null) throw new IllegalStateException("room not exist: " + roomId);
                    if (!room.password.isEmpty() && !room.password.equals(options.optString("password"))) {
                        throw new IllegalStateException("wrong password");
                    }
                    if (Integer.valueOf(2).equals(room.conference) && !self.equals(room.ownerId)) room.audience.add(self);
                    RoomServer.enter(room);
                    return info(room);
                case "roomStore.getRoomInfo":
                    if (room == null || room.conference == null) throw new IllegalStateException("room not exist: " + roomId);
                    return info(room);
                case "roomStore.updateRoomInfo":
                    if (room == null || room.conference == null || !room.admins().contains(self)) {
                        throw new IllegalStateException("room not exist or not allowed: " + roomId);
                    }
                    int flags = params.optInt("modifyFlag");
                    if ((flags & 8) != 0) room.name = options.optString("roomName");
                    if ((flags & 8192) != 0) room.password = options.optString("password");
                    changed(room);
                    return info(room);
                case "roomStore.leaveRoom":
                    RoomServer.leave();
                    return null;
                case "roomStore.endRoom":
                    if (current == null || current.conference == null || !current.ownerId.equals(self)) {
                        throw new IllegalStateException("not the owner of a room");
                    }
                    String ended = new JSONObject().put("roomInfo", info(current)).put("roomID", current.id).toString();
                    RoomServer.dismiss(current, others -> RoomServer.engine().post(others, o -> o.on("roomListener.onRoomEnded", ended)));
                    return null;
                default:
                    throw new IllegalStateException("unsupported api: " + api);
            }
        }
    }

    /** Runs one participant API in the signed-in user's conference. */
    static JSONObject participantCall(String api, JSONObject params) throws JSONException {
        String self = RoomServer.self();
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(self);
            if (room == null || room.conference == null) throw new IllegalStateException("not in a room");
            JSONArray list = new JSONArray();
            switch (api) {
                case "roomParticipantStore.getParticipantList":
                    for (TUIRoomDefine.UserInfo member : room.members.values()) {
                        if (!room.audience.contains(member.userId)) list.put(participant(member));
                    }
                    return new JSONObject().put("participantList", list).put("cursor", "");
                case "roomParticipantStore.getAudienceList":
                case "roomParticipantStore.searchUser":
                    String keyword = params.optString("keyword");
                    boolean search = api.endsWith("searchUser");
                    for (TUIRoomDefine.UserInfo member : room.members.values()) {
                        boolean found = search ? member.userId.contains(keyword) || member.userName.contains(keyword)
                                || member.nameCard.contains(keyword) : room.audience.contains(member.userId);
                        if (found) list.put(user(member));
                    }
                    return new JSONObject().put(search ? "userList" : "audienceList", list).put("cursor", "");
                case "roomParticipantStore.promoteToParticipant":
                case "roomParticipantStore.demoteToAudience":
                    String userId = params.optString("userID");
                    if (!room.admins().contains(self) || !room.members.containsKey(userId)) {
                        throw new IllegalStateException("user not in this room or not allowed");
                    }
                    if (api.endsWith("demoteToAudience")) room.audience.add(userId);
                    else room.audience.remove(userId);
                    return new JSONObject();
                default:
                    throw new IllegalStateException("unsupported api: " + api);
            }
        }
    }

    /** The user ids of the signed-in user's room's administrators, or of those banned from messages. */
    static JSONArray query(String api) {
        JSONArray list = new JSONArray();
        synchronized (RoomServer.class) {
            RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
            if (room == null) return list;
            for (TUIRoomDefine.UserInfo member : room.members.values()) {
                boolean listed = api.endsWith("queryAdminList") ? member.userRole == TUIRoomDefine.Role.MANAGER
                        : api.endsWith("queryMessageDisabledUserList") && member.isMessageDisabled;
                if (listed) list.put(member.userId);
            }
        }
        return list;
    }

    /** Tells the members of a conference its info changed. */
    static void changed(RoomServer.Room room) {
        if (room.conference == null) return;
        try {
            String json = new JSONObject().put("currentRoom", info(room)).toString();
            RoomServer.engine().post(room.memberIds(), o -> o.on("roomState.onCurrentRoomChanged", json));
        } catch (JSONException ignored) {
            // Built from plain values only.
        }
    }

    static JSONObject info(RoomServer.Room room) throws JSONException {
        TUIRoomDefine.UserInfo owner = RoomServer.profile(room.ownerId);
        return new JSONObject().put("roomID", room.id).put("roomName", room.name)
                .put("roomOwner", user(owner)).put("roomMemberCount", room.members.size())
                .put("createTime", room.createTime).put("status", "RUNNING").put("roomPassword", room.password)
                .put("isAllMicrophoneDisabled", room.disabledDevices.contains(TUIRoomDefine.MediaDevice.MICROPHONE))
                .put("isAllCameraDisabled", room.disabledDevices.contains(TUIRoomDefine.MediaDevice.CAMERA))
                .put("isAllScreenShareDisabled", room.disabledDevices.contains(TUIRoomDefine.MediaDevice.SCREEN_SHARING))
                .put("isAllMessageDisabled", room.messageDisabledForAll)
                .put("roomType", Integer.valueOf(2).equals(room.conference) ? "WEBINAR" : "STANDARD");
    }

    private static JSONObject user(TUIRoomDefine.UserInfo user) throws JSONException {
        return new JSONObject().put("userID", user.userId).put("userName", user.userName).put("avatarURL", user.avatarUrl);
    }

    private static JSONObject participant(TUIRoomDefine.UserInfo member) throws JSONException {
        JSONObject metaData = new JSONObject();
        for (Map.Entry<String, byte[]> entry : member.roomCustomInfo.entrySet()) {
            metaData.put(entry.getKey(), new String(entry.getValue(), StandardCharsets.UTF_8));
        }
        String role = member.userRole == TUIRoomDefine.Role.ROOM_OWNER ? "OWNER"
                : member.userRole == TUIRoomDefine.Role.MANAGER ? "ADMIN" : "GENERAL_USER";
        return user(member).put("nameCard", member.nameCard).put("role", role).put("participantStatus", "IN_ROOM")
                .put("microphoneStatus", member.hasAudioStream ? "ON" : "OFF")
                .put("cameraStatus", member.hasVideoStream ? "ON" : "OFF")
                .put("screenShareStatus", member.hasScreenStream ? "ON" : "OFF")
                .put("isMessageDisabled", member.isMessageDisabled).put("metaData", metaData);
    }
}

/*
 * Invitations live in one static map keyed by room id, which every manager instance shares under
 * the RoomServer class lock, while each instance keeps its own observers. An accepted or cancelled
 * invitation leaves that list; a rejected or timed-out one stays with its new status.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.RoomServer;
import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's conference invitations (calling users into a room),
 * on the rooms of {@link RoomServer}: a member of a conference calls users in; each invitee hears
 * the call and accepts or rejects it, or it times out, or the caller cancels it; the room keeps
 * the list. Every observer of the process hears each step on the main thread (the stores look at
 * the rooms they hold).
 */
public class TUIConferenceInvitationManager {
    public enum InvitationStatus {
        NONE, PENDING, TIMEOUT, ACCEPTED, REJECTED
    }

    public enum InvitationCode {
        SUCCESS, ALREADY_IN_INVITATION_LIST, ALREADY_IN_CONFERENCE
    }

    public enum RejectedReason {
        REJECT_TO_ENTER, IN_OTHER_CONFERENCE
    }

    public static class Invitation {
        public InvitationStatus status = InvitationStatus.PENDING;
        public TUIRoomDefine.UserInfo inviter = new TUIRoomDefine.UserInfo();
        public TUIRoomDefine.UserInfo invitee = new TUIRoomDefine.UserInfo();
    }

    public static class InvitationListResult {
        public String cursor = "";
        public List<Invitation> invitationList = new ArrayList<>();
    }

    public interface InviteUsersCallback {
        void onSuccess(Map<String, InvitationCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetInvitationListCallback {
        void onSuccess(InvitationListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public abstract static class Observer {
        public void onReceiveInvitation(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation, String extensionInfo) {
        }

        public void onInvitationHandledByOtherDevice(TUIRoomDefine.RoomInfo roomInfo, boolean accepted) {
        }

        public void onInvitationCancelled(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationAccepted(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationRejected(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation, RejectedReason reason) {
        }

        public void onInvitationTimeout(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationRevokedByAdmin(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation,
                TUIRoomDefine.UserInfo admin) {
        }

        public void onInvitationAdded(String roomId, Invitation invitation) {
        }

        public void onInvitationRemoved(String roomId, Invitation invitation) {
        }

        public void onInvitationStatusChanged(String roomId, Invitation invitation) {
        }
    }

    private static final Map<String, List<Invitation>> invitations = new HashMap<>();
    private final RoomServer.Observers<Observer> observers = new RoomServer.Observers<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void inviteUsers(String roomId, List<String> userIdList, int timeout, String extensionInfo,
            InviteUsersCallback callback) {
        RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
        if (room == null || room.conference == null || !room.id.equals(roomId)) {
            if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "not in this room"));
            return;
        }
        Map<String, InvitationCode> result = new HashMap<>();
        TUIRoomDefine.RoomInfo roomInfo = roomInfo(room);
        synchronized (RoomServer.class) {
            List<Invitation> list = invitations.computeIfAbsent(roomId, key -> new ArrayList<>());
            for (String userId : userIdList) {
                if (room.members.containsKey(userId)) {
                    result.put(userId, InvitationCode.ALREADY_IN_CONFERENCE);
                    continue;
                }
                if (find(list, userId, true) != null) {
                    result.put(userId, InvitationCode.ALREADY_IN_INVITATION_LIST);
                    continue;
                }
                Invitation old = find(list, userId, false);
                if (old != null) list.remove(old);
                Invitation invitation = new Invitation();
                invitation.inviter = RoomServer.selfMember();
                invitation.invitee = RoomServer.copy(RoomServer.profile(userId));
                list.add(invitation);
                result.put(userId, InvitationCode.SUCCESS);
                observers.postAll(o -> o.onReceiveInvitation(roomInfo, invitation, extensionInfo == null ? "" : extensionInfo));
                observers.postAll(o -> o.onInvitationAdded(roomId, invitation));
                if (timeout > 0) SdkMain.postDelayed(() -> timeOut(room, invitation), timeout * 1000L);
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    private void timeOut(RoomServer.Room room, Invitation invitation) {
        synchronized (RoomServer.class) {
            if (invitation.status != InvitationStatus.PENDING) return;
            invitation.status = InvitationStatus.TIMEOUT;
        }
        TUIRoomDefine.RoomInfo roomInfo = roomInfo(room);
        observers.postAll(o -> o.onInvitationTimeout(roomInfo, invitation));
        observers.postAll(o -> o.onInvitationStatusChanged(room.id, invitation));
    }

    public void cancelInvitation(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = RoomServer.room(roomId);
        if (room == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "room not exist");
            return;
        }
        TUIRoomDefine.RoomInfo roomInfo = roomInfo(room);
        synchronized (RoomServer.class) {
            List<Invitation> list = invitations.computeIfAbsent(roomId, key -> new ArrayList<>());
            for (String userId : userIdList) {
                Invitation invitation = find(list, userId, true);
                if (invitation == null) continue;
                list.remove(invitation);
                invitation.status = InvitationStatus.NONE;
                observers.postAll(o -> o.onInvitationCancelled(roomInfo, invitation));
                observers.postAll(o -> o.onInvitationRemoved(roomId, invitation));
            }
        }
        RoomServer.succeed(callback);
    }

    public void accept(String roomId, TUIRoomDefine.ActionCallback callback) {
        answer(roomId, true, null, callback);
    }

    public void reject(String roomId, RejectedReason reason, TUIRoomDefine.ActionCallback callback) {
        answer(roomId, false, reason, callback);
    }

    /** The signed-in invitee answers: an accepted call leaves the list, a rejected one stays as rejected. */
    private void answer(String roomId, boolean accept, RejectedReason reason, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = RoomServer.room(roomId);
        Invitation invitation;
        synchronized (RoomServer.class) {
            List<Invitation> list = invitations.get(roomId);
            invitation = room == null || list == null ? null : find(list, RoomServer.self(), true);
            if (invitation != null) {
                invitation.status = accept ? InvitationStatus.ACCEPTED : InvitationStatus.REJECTED;
                if (accept) list.remove(invitation);
            }
        }
        if (invitation == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "no invitation to this room");
            return;
        }
        TUIRoomDefine.RoomInfo roomInfo = roomInfo(room);
        RoomServer.succeed(callback);
        if (accept) {
            observers.postAll(o -> o.onInvitationAccepted(roomInfo, invitation));
            observers.postAll(o -> o.onInvitationRemoved(roomId, invitation));
        } else {
            observers.postAll(o -> o.onInvitationRejected(roomInfo, invitation, reason));
            observers.postAll(o -> o.onInvitationStatusChanged(roomId, invitation));
        }
    }

    /**
     * The cursor and count are ignored: every invitation of the room comes back in one result with
     * an empty cursor, where the SDK returns the list page by page from the given cursor.
     */
    public void getInvitationList(String roomId, String cursor, int count, GetInvitationListCallback callback) {
        InvitationListResult result = new InvitationListResult();
        synchronized (RoomServer.class) {
            List<Invitation> list = invitations.get(roomId);
            if (list != null) result.invitationList.addAll(list);
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    /** The user's invitation in the list: a pending one, or any. */
    private static Invitation find(List<Invitation> list, String userId, boolean pending) {
        for (Invitation invitation : list) {
            if (invitation.invitee.userId.equals(userId) && (!pending || invitation.status == InvitationStatus.PENDING)) return invitation;
        }
        return null;
    }

    private static TUIRoomDefine.RoomInfo roomInfo(RoomServer.Room room) {
        TUIRoomDefine.RoomInfo info = new TUIRoomDefine.RoomInfo();
        info.roomId = room.id;
        info.name = room.name;
        info.ownerId = room.ownerId;
        info.ownerName = RoomServer.profile(room.ownerId).userName;
        info.memberCount = room.members.size();
        info.createTime = room.createTime;
        return info;
    }
}

package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's conference invitations: keeps the invitations this
 * client sent per room in memory (pending until cancelled; no one receives them) and answers on
 * the main thread.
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

    private final Map<String, List<Invitation>> invitations = new HashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void inviteUsers(String roomId, List<String> userIdList, int timeout, String extensionInfo,
            InviteUsersCallback callback) {
        Map<String, InvitationCode> result = new HashMap<>();
        synchronized (invitations) {
            List<Invitation> list = invitations.computeIfAbsent(roomId, key -> new ArrayList<>());
            for (String userId : userIdList) {
                boolean known = false;
                for (Invitation invitation : list) known |= invitation.invitee.userId.equals(userId);
                if (known) {
                    result.put(userId, InvitationCode.ALREADY_IN_INVITATION_LIST);
                    continue;
                }
                Invitation invitation = new Invitation();
                invitation.inviter = TUIRoomEngine.getSelfInfo();
                invitation.invitee.userId = userId;
                list.add(invitation);
                result.put(userId, InvitationCode.SUCCESS);
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    public void cancelInvitation(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        synchronized (invitations) {
            List<Invitation> list = invitations.get(roomId);
            if (list != null) list.removeIf(invitation -> userIdList.contains(invitation.invitee.userId));
        }
        if (callback != null) SdkMain.post(callback::onSuccess);
    }

    public void accept(String roomId, TUIRoomDefine.ActionCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "no invitation to this room"));
    }

    public void reject(String roomId, RejectedReason reason, TUIRoomDefine.ActionCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "no invitation to this room"));
    }

    public void getInvitationList(String roomId, String cursor, int count, GetInvitationListCallback callback) {
        InvitationListResult result = new InvitationListResult();
        synchronized (invitations) {
            List<Invitation> list = invitations.get(roomId);
            if (list != null) result.invitationList.addAll(list);
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }
}

/*
 * Conferences sit in one static, insertion-ordered map keyed by room id, which every manager
 * instance shares under the RoomServer class lock, while each instance keeps its own observers.
 * Only the owner may cancel a conference, change it or change its attendees, as owned checks;
 * started moves a stored conference to RUNNING.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.RoomServer;
import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's scheduled conferences, kept in this process beside
 * the rooms of {@link RoomServer}: the signed-in user schedules a conference (owning it), changes
 * it, adds or removes attendees and cancels it; the owner and the attendees list it. Every
 * observer of the process hears each change on the main thread (the stores look at the rooms
 * they hold). A scheduled conference runs once its room is created.
 */
public class TUIConferenceListManager {
    public enum ConferenceStatus {
        NONE, NOT_STARTED, RUNNING
    }

    public enum ConferenceModifyFlag {
        ROOM_NAME, SCHEDULE_START_TIME, SCHEDULE_END_TIME
    }

    public enum ConferenceCancelReason {
        CANCELLED_BY_ADMIN, REMOVED_FROM_ATTENDEES
    }

    public static class ConferenceInfo {
        public TUIRoomDefine.RoomInfo basicRoomInfo = new TUIRoomDefine.RoomInfo();
        public long scheduleStartTime;
        public long scheduleEndTime;
        public int reminderSecondsBeforeStart;
        public List<String> scheduleAttendees = new ArrayList<>();
        public ConferenceStatus status = ConferenceStatus.NOT_STARTED;
    }

    public static class ScheduledAttendeesResult {
        public String cursor = "";
        public int totalAttendeeCount;
        public List<TUIRoomDefine.UserInfo> scheduleAttendees = new ArrayList<>();
    }

    public static class ScheduledConferenceListResult {
        public String cursor = "";
        public List<ConferenceInfo> conferenceInfoList = new ArrayList<>();
    }

    public interface FetchScheduledAttendeesCallback {
        void onSuccess(ScheduledAttendeesResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface FetchScheduledConferenceListCallback {
        void onSuccess(ScheduledConferenceListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public abstract static class Observer {
        public void onConferenceScheduled(ConferenceInfo conferenceInfo) {
        }

        public void onConferenceWillStart(ConferenceInfo conferenceInfo) {
        }

        public void onConferenceDidCancelled(ConferenceInfo conferenceInfo, ConferenceCancelReason reason,
                TUIRoomDefine.UserInfo operateUser) {
        }

        public void onConferenceInfoChanged(ConferenceInfo conferenceInfo, List<ConferenceModifyFlag> modifyFlagList) {
        }

        public void onScheduleAttendeesUpdated(ConferenceInfo conferenceInfo, List<TUIRoomDefine.UserInfo> leftUsers,
                List<TUIRoomDefine.UserInfo> joinedUsers) {
        }

        public void onConferenceStatusUpdated(ConferenceInfo conferenceInfo, ConferenceStatus status) {
        }
    }

    private static final Map<String, ConferenceInfo> conferences = new LinkedHashMap<>();
    private final RoomServer.Observers<Observer> observers = new RoomServer.Observers<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void scheduleConference(ConferenceInfo info, TUIRoomDefine.ActionCallback callback) {
        String self = RoomServer.self();
        synchronized (RoomServer.class) {
            String roomId = info == null || info.basicRoomInfo == null ? "" : info.basicRoomInfo.roomId;
            if (self.isEmpty() || roomId.isEmpty() || conferences.containsKey(roomId) || RoomServer.room(roomId) != null) {
                RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "invalid conference info or room id in use");
                return;
            }
            info.basicRoomInfo.ownerId = self;
            info.basicRoomInfo.ownerName = RoomServer.profile(self).userName;
            info.status = ConferenceStatus.NOT_STARTED;
            conferences.put(roomId, info);
        }
        RoomServer.succeed(callback);
        observers.postAll(o -> o.onConferenceScheduled(info));
    }

    public void cancelConference(String roomId, TUIRoomDefine.ActionCallback callback) {
        ConferenceInfo removed = owned(roomId);
        if (removed == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "conference not found or not allowed");
            return;
        }
        synchronized (RoomServer.class) {
            conferences.remove(roomId);
        }
        TUIRoomDefine.UserInfo operator = RoomServer.selfMember();
        RoomServer.succeed(callback);
        observers.postAll(o -> o.onConferenceDidCancelled(removed, ConferenceCancelReason.CANCELLED_BY_ADMIN, operator));
    }

    public void updateConferenceInfo(ConferenceInfo info, List<ConferenceModifyFlag> flags, TUIRoomDefine.ActionCallback callback) {
        ConferenceInfo stored = owned(info == null ? null : info.basicRoomInfo.roomId);
        if (stored == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "conference not found or not allowed");
            return;
        }
        List<ConferenceModifyFlag> changed = flags == null ? new ArrayList<>() : new ArrayList<>(flags);
        synchronized (RoomServer.class) {
            if (changed.contains(ConferenceModifyFlag.ROOM_NAME)) stored.basicRoomInfo.name = info.basicRoomInfo.name;
            if (changed.contains(ConferenceModifyFlag.SCHEDULE_START_TIME)) stored.scheduleStartTime = info.scheduleStartTime;
            if (changed.contains(ConferenceModifyFlag.SCHEDULE_END_TIME)) stored.scheduleEndTime = info.scheduleEndTime;
        }
        RoomServer.succeed(callback);
        observers.postAll(o -> o.onConferenceInfoChanged(stored, changed));
    }

    public void addAttendeesByAdmin(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        changeAttendees(roomId, userIdList, true, callback);
    }

    public void removeAttendeesByAdmin(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        changeAttendees(roomId, userIdList, false, callback);
    }

    /** Adds or removes attendees: who changed, and that they were added (scheduled) or removed. */
    private void changeAttendees(String roomId, List<String> userIdList, boolean add, TUIRoomDefine.ActionCallback callback) {
        ConferenceInfo stored = owned(roomId);
        if (stored == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "conference not found or not allowed");
            return;
        }
        List<TUIRoomDefine.UserInfo> changed = new ArrayList<>();
        synchronized (RoomServer.class) {
            for (String userId : userIdList) {
                if (add != stored.scheduleAttendees.contains(userId)) {
                    if (add) stored.scheduleAttendees.add(userId);
                    else stored.scheduleAttendees.remove(userId);
                    changed.add(RoomServer.copy(RoomServer.profile(userId)));
                }
            }
        }
        RoomServer.succeed(callback);
        TUIRoomDefine.UserInfo operator = RoomServer.selfMember();
        List<TUIRoomDefine.UserInfo> none = new ArrayList<>();
        observers.postAll(o -> o.onScheduleAttendeesUpdated(stored, add ? none : changed, add ? changed : none));
        if (add) observers.postAll(o -> o.onConferenceScheduled(stored));
        else observers.postAll(o -> o.onConferenceDidCancelled(stored, ConferenceCancelReason.REMOVED_FROM_ATTENDEES, operator));
    }

    /**
     * The cursor and count are ignored: all attendees come back at once with an empty cursor,
     * where the SDK returns them page by page from the given cursor.
     */
    public void fetchAttendeeList(String roomId, String cursor, int count, FetchScheduledAttendeesCallback callback) {
        ScheduledAttendeesResult result = new ScheduledAttendeesResult();
        synchronized (RoomServer.class) {
            ConferenceInfo stored = conferences.get(roomId);
            if (stored != null) {
                for (String userId : stored.scheduleAttendees) result.scheduleAttendees.add(RoomServer.copy(RoomServer.profile(userId)));
                result.totalAttendeeCount = result.scheduleAttendees.size();
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    /** The conferences the signed-in user owns or attends, in the given states. */
    public void fetchScheduledConferenceList(List<ConferenceStatus> statusList, String cursor, int count,
            FetchScheduledConferenceListCallback callback) {
        // The cursor and count are ignored: every matching conference comes back at once, in
        // scheduling order, with an empty cursor, where the SDK returns the list page by page from
        // the given cursor; a null status list matches every state.
        ScheduledConferenceListResult result = new ScheduledConferenceListResult();
        String self = RoomServer.self();
        synchronized (RoomServer.class) {
            for (ConferenceInfo info : conferences.values()) {
                boolean mine = info.basicRoomInfo.ownerId.equals(self) || info.scheduleAttendees.contains(self);
                if (mine && (statusList == null || statusList.contains(info.status))) result.conferenceInfoList.add(info);
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    /** A scheduled conference's room was created: it runs now, as its owner and attendees hear. */
    public static void started(String roomId) {
        ConferenceInfo info;
        synchronized (RoomServer.class) {
            info = conferences.get(roomId);
            if (info == null) return;
            info.status = ConferenceStatus.RUNNING;
        }
        TUIConferenceListManager manager = (TUIConferenceListManager) TUIRoomEngine.sharedInstance()
                .getExtension(TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER);
        manager.observers.postAll(o -> o.onConferenceStatusUpdated(info, ConferenceStatus.RUNNING));
    }

    /** The conference, if the signed-in user owns it. */
    private static ConferenceInfo owned(String roomId) {
        synchronized (RoomServer.class) {
            ConferenceInfo info = roomId == null ? null : conferences.get(roomId);
            return info != null && info.basicRoomInfo.ownerId.equals(RoomServer.self()) ? info : null;
        }
    }
}

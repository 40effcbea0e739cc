package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's scheduled-conference list: keeps the conferences this
 * client scheduled in memory (no conference server), with their attendee lists, answers on the
 * main thread and reports scheduling and cancelling to its observers.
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

    private final Map<String, ConferenceInfo> conferences = new LinkedHashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void scheduleConference(ConferenceInfo info, TUIRoomDefine.ActionCallback callback) {
        if (info == null || info.basicRoomInfo == null || info.basicRoomInfo.roomId.isEmpty()) {
            fail(callback, "invalid conference info");
            return;
        }
        synchronized (conferences) {
            conferences.put(info.basicRoomInfo.roomId, info);
        }
        succeed(callback);
        SdkMain.post(() -> {
            for (Observer observer : observers) observer.onConferenceScheduled(info);
        });
    }

    public void cancelConference(String roomId, TUIRoomDefine.ActionCallback callback) {
        ConferenceInfo removed;
        synchronized (conferences) {
            removed = conferences.remove(roomId);
        }
        if (removed == null) {
            fail(callback, "conference not found");
            return;
        }
        succeed(callback);
    }

    public void updateConferenceInfo(ConferenceInfo info, List<ConferenceModifyFlag> flags, TUIRoomDefine.ActionCallback callback) {
        ConferenceInfo stored = find(info == null ? null : info.basicRoomInfo.roomId);
        if (stored == null) {
            fail(callback, "conference not found");
            return;
        }
        if (flags != null) {
            if (flags.contains(ConferenceModifyFlag.ROOM_NAME)) stored.basicRoomInfo.name = info.basicRoomInfo.name;
            if (flags.contains(ConferenceModifyFlag.SCHEDULE_START_TIME)) stored.scheduleStartTime = info.scheduleStartTime;
            if (flags.contains(ConferenceModifyFlag.SCHEDULE_END_TIME)) stored.scheduleEndTime = info.scheduleEndTime;
        }
        succeed(callback);
    }

    public void addAttendeesByAdmin(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        ConferenceInfo stored = find(roomId);
        if (stored == null) {
            fail(callback, "conference not found");
            return;
        }
        for (String userId : userIdList) {
            if (!stored.scheduleAttendees.contains(userId)) stored.scheduleAttendees.add(userId);
        }
        succeed(callback);
    }

    public void removeAttendeesByAdmin(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        ConferenceInfo stored = find(roomId);
        if (stored == null) {
            fail(callback, "conference not found");
            return;
        }
        stored.scheduleAttendees.removeAll(userIdList);
        succeed(callback);
    }

    public void fetchAttendeeList(String roomId, String cursor, int count, FetchScheduledAttendeesCallback callback) {
        ConferenceInfo stored = find(roomId);
        ScheduledAttendeesResult result = new ScheduledAttendeesResult();
        if (stored != null) {
            for (String userId : stored.scheduleAttendees) {
                TUIRoomDefine.UserInfo user = new TUIRoomDefine.UserInfo();
                user.userId = userId;
                result.scheduleAttendees.add(user);
            }
            result.totalAttendeeCount = result.scheduleAttendees.size();
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    public void fetchScheduledConferenceList(List<ConferenceStatus> statusList, String cursor, int count,
            FetchScheduledConferenceListCallback callback) {
        ScheduledConferenceListResult result = new ScheduledConferenceListResult();
        synchronized (conferences) {
            for (ConferenceInfo info : conferences.values()) {
                if (statusList == null || statusList.contains(info.status)) result.conferenceInfoList.add(info);
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    private ConferenceInfo find(String roomId) {
        synchronized (conferences) {
            return roomId == null ? null : conferences.get(roomId);
        }
    }

    private static void succeed(TUIRoomDefine.ActionCallback callback) {
        if (callback != null) SdkMain.post(callback::onSuccess);
    }

    private static void fail(TUIRoomDefine.ActionCallback callback, String message) {
        if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, message));
    }
}

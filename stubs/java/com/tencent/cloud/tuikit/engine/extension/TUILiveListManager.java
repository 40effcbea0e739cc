/*
 * startLive keeps the caller's own LiveInfo object as room.live and fills in its owner, seat count
 * and creation time, so later changes through setLiveInfo and each viewer count written by info()
 * show up in that same object. The static statisticsChanged lets the other managers reach the live
 * list manager held by TUIRoomEngine.sharedInstance() and notify its observers. fetchLiveList uses
 * a decimal index as its cursor and returns an empty cursor at the end: with 5 public lives, a
 * cursor of "" and a count of 2 return lives 0 and 1 with cursor "2". A count of zero or less
 * returns every remaining live.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.List;

import stubs.RoomServer;
import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's live list, on the rooms of {@link RoomServer}:
 * starting a live opens a room owned by the signed-in user (seated on the first seat when the
 * owner keeps a seat), joining and leaving enter and leave it, stopping it ends it for everyone;
 * it lists the public lives, changes their info and reports each live's figures (viewers, gifts,
 * likes, messages), telling its observers on the main thread.
 */
public class TUILiveListManager {
    public enum LiveModifyFlag {
        NAME, NOTICE, DISABLE_MESSAGE, COVER_URL, BACKGROUND_URL, CATEGORY, PUBLISH, ACTIVITY_STATUS,
        SEAT_LAYOUT_TEMPLATE_ID, TAKE_SEAT_MODE
    }

    public enum LiveStatisticsModifyFlag {
        TOTAL_VIEWERS, TOTAL_GIFTS_SENT, TOTAL_GIFT_COINS, TOTAL_UNIQUE_GIFT_SENDERS, TOTAL_LIKES_RECEIVED,
        TOTAL_MESSAGE_COUNT
    }

    public static class LiveInfo {
        public TUIRoomDefine.RoomInfo roomInfo;
        public String roomId = "";
        public String name = "";
        public String notice = "";
        public String ownerId = "";
        public String ownerName = "";
        public String ownerAvatarUrl = "";
        public String coverUrl = "";
        public String backgroundUrl = "";
        public List<Integer> categoryList = new ArrayList<>();
        public int activityStatus;
        public boolean isPublicVisible = true;
        public boolean isMessageDisableForAllUser;
        public boolean isSeatEnabled = true;
        public boolean keepOwnerOnSeat;
        public int maxSeatCount;
        public TUIRoomDefine.SeatMode seatMode = TUIRoomDefine.SeatMode.APPLY_TO_TAKE;
        public int seatLayoutTemplateId;
        public int viewCount;
        public long createTime;
    }

    public static class LiveListResult {
        public String cursor = "";
        public List<LiveInfo> liveInfoList = new ArrayList<>();
    }

    public static class LiveStatisticsData {
        public int totalViewers;
        public int totalGiftsSent;
        public int totalGiftCoins;
        public int totalUniqueGiftSenders;
        public int totalLikesReceived;
        public int totalMessageCount;
        public long liveDuration;
    }

    public interface FetchLiveListCallback {
        void onSuccess(LiveListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface LiveInfoCallback {
        void onSuccess(LiveInfo liveInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface StopLiveCallback {
        void onSuccess(LiveStatisticsData statisticsData);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface LiveStatisticsCallback {
        void onSuccess(LiveStatisticsData statisticsData);

        void onError(TUICommonDefine.Error error, String message);
    }

    public abstract static class Observer {
        public void onLiveInfoChanged(LiveInfo liveInfo, List<LiveModifyFlag> modifyFlagList) {
        }

        public void onLiveStatisticsChanged(String roomId, LiveStatisticsData statistics,
                List<LiveStatisticsModifyFlag> modifyFlagList) {
        }
    }

    private final RoomServer.Observers<Observer> observers = new RoomServer.Observers<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void fetchLiveList(String cursor, int count, FetchLiveListCallback callback) {
        LiveListResult result = new LiveListResult();
        int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        List<LiveInfo> lives = new ArrayList<>();
        for (RoomServer.Room room : RoomServer.rooms()) {
            LiveInfo info = info(room);
            if (info != null && info.isPublicVisible) lives.add(info);
        }
        int end = count <= 0 ? lives.size() : Math.min(lives.size(), start + count);
        if (start < end) result.liveInfoList.addAll(lives.subList(start, end));
        result.cursor = end < lives.size() ? String.valueOf(end) : "";
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    public void getLiveInfo(String roomId, LiveInfoCallback callback) {
        answer(info(RoomServer.room(roomId)), callback);
    }

    public void startLive(LiveInfo liveInfo, LiveInfoCallback callback) {
        if (liveInfo == null) {
            answer(null, callback);
            return;
        }
        TUIRoomDefine.UserInfo self = TUIRoomEngine.getSelfInfo();
        int seats = liveInfo.maxSeatCount > 0 ? liveInfo.maxSeatCount : templateSeats(liveInfo.seatLayoutTemplateId);
        synchronized (RoomServer.class) {
            RoomServer.Room room = self.userId.isEmpty() ? null : RoomServer.create(liveInfo.roomId, seats);
            if (room == null) {
                answer(null, callback);
                return;
            }
            liveInfo.ownerId = self.userId;
            liveInfo.ownerName = self.userName;
            liveInfo.ownerAvatarUrl = self.avatarUrl;
            liveInfo.maxSeatCount = seats;
            liveInfo.createTime = room.createTime;
            room.name = liveInfo.name;
            room.seatMode = liveInfo.seatMode;
            room.templateId = liveInfo.seatLayoutTemplateId;
            room.messageDisabledForAll = liveInfo.isMessageDisableForAllUser;
            room.live = liveInfo;
            if (liveInfo.keepOwnerOnSeat && seats > 0) RoomServer.seat(room, self.userId, 0);
        }
        answer(liveInfo, callback);
    }

    public void joinLive(String roomId, LiveInfoCallback callback) {
        RoomServer.Room room = RoomServer.room(roomId);
        LiveInfo info = info(room);
        if (info != null) {
            RoomServer.enter(room);
            statisticsChanged(room, LiveStatisticsModifyFlag.TOTAL_VIEWERS);
        }
        answer(info, callback);
    }

    public void leaveLive(TUIRoomDefine.ActionCallback callback) {
        RoomServer.leave();
        RoomServer.succeed(callback);
    }

    /** Ends the signed-in owner's live: the others hear "onRoomDismissed" and the owner gets its figures. */
    public void stopLive(StopLiveCallback callback) {
        RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
        if (info(room) == null || !room.ownerId.equals(RoomServer.self())) {
            if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "not the owner of a live"));
            return;
        }
        LiveStatisticsData data = statistics(room);
        RoomServer.dismiss(room, others -> RoomServer.engine().post(others, o -> o.on("onRoomDismissed",
                "{\"roomId\":\"" + room.id + "\",\"reason\":1,\"message\":\"\"}")));
        if (callback != null) SdkMain.post(() -> callback.onSuccess(data));
    }

    /** Changes the fields the flags name, as the live's owner or an administrator. */
    public void setLiveInfo(LiveInfo liveInfo, List<LiveModifyFlag> flagList, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = RoomServer.room(liveInfo == null ? null : liveInfo.roomId);
        LiveInfo stored = info(room);
        if (stored == null || !room.admins().contains(RoomServer.self())) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "live not found or not allowed");
            return;
        }
        List<LiveModifyFlag> flags = flagList == null ? new ArrayList<>() : new ArrayList<>(flagList);
        synchronized (RoomServer.class) {
            if (flags.contains(LiveModifyFlag.NAME)) room.name = stored.name = liveInfo.name;
            if (flags.contains(LiveModifyFlag.NOTICE)) stored.notice = liveInfo.notice;
            if (flags.contains(LiveModifyFlag.DISABLE_MESSAGE)) {
                room.messageDisabledForAll = stored.isMessageDisableForAllUser = liveInfo.isMessageDisableForAllUser;
            }
            if (flags.contains(LiveModifyFlag.COVER_URL)) stored.coverUrl = liveInfo.coverUrl;
            if (flags.contains(LiveModifyFlag.BACKGROUND_URL)) stored.backgroundUrl = liveInfo.backgroundUrl;
            if (flags.contains(LiveModifyFlag.CATEGORY)) stored.categoryList = liveInfo.categoryList;
            if (flags.contains(LiveModifyFlag.PUBLISH)) stored.isPublicVisible = liveInfo.isPublicVisible;
            if (flags.contains(LiveModifyFlag.ACTIVITY_STATUS)) stored.activityStatus = liveInfo.activityStatus;
            if (flags.contains(LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)) {
                room.templateId = stored.seatLayoutTemplateId = liveInfo.seatLayoutTemplateId;
            }
            if (flags.contains(LiveModifyFlag.TAKE_SEAT_MODE)) room.seatMode = stored.seatMode = liveInfo.seatMode;
        }
        RoomServer.succeed(callback);
        observers.post(room.memberIds(), o -> o.onLiveInfoChanged(stored, flags));
    }

    public void getLiveStatistics(String roomId, LiveStatisticsCallback callback) {
        RoomServer.Room room = RoomServer.room(roomId);
        if (callback == null) return;
        if (info(room) == null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "live not found"));
        else {
            LiveStatisticsData data = statistics(room);
            SdkMain.post(() -> callback.onSuccess(data));
        }
    }

    /** Tells the live's members a figure changed. */
    public static void statisticsChanged(RoomServer.Room room, LiveStatisticsModifyFlag... flags) {
        if (info(room) == null) return;
        LiveStatisticsData data = statistics(room);
        List<LiveStatisticsModifyFlag> flagList = new ArrayList<>(java.util.Arrays.asList(flags));
        TUILiveListManager manager = (TUILiveListManager) TUIRoomEngine.sharedInstance()
                .getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER);
        manager.observers.post(room.memberIds(), o -> o.onLiveStatisticsChanged(room.id, data, flagList));
    }

    private static LiveStatisticsData statistics(RoomServer.Room room) {
        LiveStatisticsData data = new LiveStatisticsData();
        synchronized (RoomServer.class) {
            RoomServer.Statistics figures = room.statistics;
            data.totalViewers = figures.viewers.size();
            data.totalGiftsSent = figures.giftsSent;
            data.totalGiftCoins = figures.giftCoins;
            data.totalUniqueGiftSenders = figures.giftSenders.size();
            data.totalLikesReceived = figures.likes;
            data.totalMessageCount = figures.messages;
            data.liveDuration = System.currentTimeMillis() - room.createTime;
        }
        return data;
    }

    /** The live info of a room that is a live, with its viewer count, or null. */
    private static LiveInfo info(RoomServer.Room room) {
        if (room == null || !(room.live instanceof LiveInfo)) return null;
        LiveInfo info = (LiveInfo) room.live;
        info.viewCount = room.statistics.viewers.size();
        return info;
    }

    /** Seats of a video template when the live names no count. */
    private static int templateSeats(int templateId) {
        switch (templateId) {
            case 601: case 801: return 7;
            case 200: return 4;
            case 201: case 604: return 10;
            default: return 9;
        }
    }

    private static void answer(LiveInfo info, LiveInfoCallback callback) {
        if (callback == null) return;
        if (info == null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "live not found"));
        else SdkMain.post(() -> callback.onSuccess(info));
    }
}

package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's live list: keeps the lives this client started in
 * memory (no live server behind it), lists them, joins and leaves them, and reports info changes
 * to its observers on the main thread.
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

    private static final Map<String, LiveInfo> lives = new LinkedHashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private String currentLiveId;

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void fetchLiveList(String cursor, int count, FetchLiveListCallback callback) {
        LiveListResult result = new LiveListResult();
        synchronized (lives) {
            for (LiveInfo info : lives.values()) {
                if (info.isPublicVisible && (count <= 0 || result.liveInfoList.size() < count)) result.liveInfoList.add(info);
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(result));
    }

    public void getLiveInfo(String roomId, LiveInfoCallback callback) {
        LiveInfo info;
        synchronized (lives) {
            info = lives.get(roomId);
        }
        answer(info, callback);
    }

    public void startLive(LiveInfo liveInfo, LiveInfoCallback callback) {
        if (liveInfo == null || liveInfo.roomId == null || liveInfo.roomId.isEmpty()) {
            answer(null, callback);
            return;
        }
        TUIRoomDefine.UserInfo self = TUIRoomEngine.getSelfInfo();
        liveInfo.ownerId = self.userId;
        liveInfo.ownerName = self.userName;
        liveInfo.ownerAvatarUrl = self.avatarUrl;
        liveInfo.createTime = System.currentTimeMillis();
        synchronized (lives) {
            lives.put(liveInfo.roomId, liveInfo);
        }
        currentLiveId = liveInfo.roomId;
        answer(liveInfo, callback);
    }

    public void joinLive(String roomId, LiveInfoCallback callback) {
        LiveInfo info;
        synchronized (lives) {
            info = lives.get(roomId);
        }
        if (info != null) currentLiveId = roomId;
        answer(info, callback);
    }

    public void leaveLive(TUIRoomDefine.ActionCallback callback) {
        currentLiveId = null;
        if (callback != null) SdkMain.post(callback::onSuccess);
    }

    public void stopLive(StopLiveCallback callback) {
        if (currentLiveId != null) {
            synchronized (lives) {
                lives.remove(currentLiveId);
            }
        }
        currentLiveId = null;
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new LiveStatisticsData()));
    }

    public void setLiveInfo(LiveInfo liveInfo, List<LiveModifyFlag> flagList, TUIRoomDefine.ActionCallback callback) {
        if (liveInfo != null && liveInfo.roomId != null) {
            synchronized (lives) {
                if (lives.containsKey(liveInfo.roomId)) lives.put(liveInfo.roomId, liveInfo);
            }
        }
        if (callback != null) SdkMain.post(callback::onSuccess);
        SdkMain.post(() -> {
            for (Observer observer : observers) observer.onLiveInfoChanged(liveInfo, flagList);
        });
    }

    public void getLiveStatistics(String roomId, LiveStatisticsCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new LiveStatisticsData()));
    }

    private static void answer(LiveInfo info, LiveInfoCallback callback) {
        if (callback == null) return;
        if (info == null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "live not found"));
        else SdkMain.post(() -> callback.onSuccess(info));
    }
}

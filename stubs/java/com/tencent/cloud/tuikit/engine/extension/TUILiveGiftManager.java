/*
 * Sending a gift or likes first updates the room's figures under the RoomServer.class lock and
 * posts the caller's success. It then tells the members, reports the changed figures through
 * TUILiveListManager.statisticsChanged and, for gifts only, passes the coins to
 * TUILiveBattleManager.scoreGift. The coins passed are the gift's coins times the count, so three
 * hearts give 30.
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
 * Plain stand-in for the TUIRoomEngine SDK's gift manager, on the rooms of {@link RoomServer}. Its
 * gift service offers one category of three gifts (a rose of 1 coin, a heart of 10, a rocket of
 * 100). A gift or likes sent in the live the signed-in user is in reach every member's observers
 * on the main thread and count in the live's figures; a gift's coins count in a running battle of
 * the live's owner.
 */
public class TUILiveGiftManager {
    public static class GiftInfo {
        public String giftId = "";
        public String name = "";
        public String desc = "";
        public String iconUrl = "";
        public String resourceUrl = "";
        public int level;
        public int coins;
        public Map<String, String> extensionInfo = new HashMap<>();
    }

    public static class GiftCategory {
        public String categoryId = "";
        public String name = "";
        public String desc = "";
        public Map<String, String> extensionInfo = new HashMap<>();
        public List<GiftInfo> giftList = new ArrayList<>();
    }

    public interface GetGiftListCallback {
        void onSuccess(List<GiftCategory> giftCategoryList);

        void onError(TUICommonDefine.Error error, String message);
    }

    public abstract static class Observer {
        public void onReceiveGiftMessage(String roomId, GiftInfo giftInfo, long count, TUIRoomDefine.UserInfo sender) {
        }

        public void onReceiveLikesMessage(String roomId, long totalLikesCount, TUIRoomDefine.UserInfo sender) {
        }
    }

    private final RoomServer.Observers<Observer> observers = new RoomServer.Observers<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** The gift service's gifts. */
    private static final List<GiftInfo> GIFTS = new ArrayList<>();

    static {
        GIFTS.add(gift("rose", "Rose", 1, 1));
        GIFTS.add(gift("heart", "Heart", 10, 2));
        GIFTS.add(gift("rocket", "Rocket", 100, 3));
    }

    private static GiftInfo gift(String id, String name, int coins, int level) {
        GiftInfo gift = new GiftInfo();
        gift.giftId = id;
        gift.name = name;
        gift.coins = coins;
        gift.level = level;
        return gift;
    }

    public void getGiftList(String roomId, GetGiftListCallback callback) {
        GiftCategory category = new GiftCategory();
        category.categoryId = "default";
        category.name = "Gifts";
        category.giftList.addAll(GIFTS);
        List<GiftCategory> list = new ArrayList<>();
        list.add(category);
        if (callback != null) SdkMain.post(() -> callback.onSuccess(list));
    }

    public void sendGift(String roomId, String giftId, int count, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = liveOfSelf(roomId);
        GiftInfo gift = null;
        for (GiftInfo info : GIFTS) if (info.giftId.equals(giftId)) gift = info;
        if (room == null || gift == null || count <= 0) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, room == null ? "not in this live" : "no such gift");
            return;
        }
        TUIRoomDefine.UserInfo sender = RoomServer.selfMember();
        synchronized (RoomServer.class) {
            room.statistics.giftsSent += count;
            room.statistics.giftCoins += gift.coins * count;
            room.statistics.giftSenders.add(sender.userId);
        }
        GiftInfo sent = gift;
        RoomServer.succeed(callback);
        observers.post(room.memberIds(), o -> o.onReceiveGiftMessage(roomId, sent, count, sender));
        TUILiveListManager.statisticsChanged(room, TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFTS_SENT,
                TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFT_COINS,
                TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_UNIQUE_GIFT_SENDERS);
        TUILiveBattleManager.scoreGift(room, gift.coins * count);
    }

    public void sendLike(String roomId, int count, TUIRoomDefine.ActionCallback callback) {
        RoomServer.Room room = liveOfSelf(roomId);
        if (room == null || count <= 0) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "not in this live");
            return;
        }
        long total;
        synchronized (RoomServer.class) {
            total = room.statistics.likes += count;
        }
        TUIRoomDefine.UserInfo sender = RoomServer.selfMember();
        RoomServer.succeed(callback);
        observers.post(room.memberIds(), o -> o.onReceiveLikesMessage(roomId, total, sender));
        TUILiveListManager.statisticsChanged(room, TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_LIKES_RECEIVED);
    }

    /** The live the signed-in user is in, if it is this one. */
    private static RoomServer.Room liveOfSelf(String roomId) {
        RoomServer.Room room = RoomServer.roomOf(RoomServer.self());
        return room != null && room.id.equals(roomId) ? room : null;
    }
}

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
 * Plain stand-in for the TUIRoomEngine SDK's gift manager. No gift server stands behind it, so the
 * gift list is empty; sent gifts and likes are echoed to this client's observers on the main
 * thread, as the room would deliver them.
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

    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final Map<String, Long> likes = new HashMap<>();

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void getGiftList(String roomId, GetGiftListCallback callback) {
        if (callback != null) SdkMain.post(() -> callback.onSuccess(new ArrayList<>()));
    }

    public void sendGift(String roomId, String giftId, int count, TUIRoomDefine.ActionCallback callback) {
        GiftInfo gift = new GiftInfo();
        gift.giftId = giftId;
        TUIRoomDefine.UserInfo sender = TUIRoomEngine.getSelfInfo();
        if (callback != null) SdkMain.post(callback::onSuccess);
        SdkMain.post(() -> {
            for (Observer observer : observers) observer.onReceiveGiftMessage(roomId, gift, count, sender);
        });
    }

    public void sendLike(String roomId, int count, TUIRoomDefine.ActionCallback callback) {
        long total;
        synchronized (likes) {
            Long old = likes.get(roomId);
            total = (old == null ? 0 : old) + Math.max(count, 0);
            likes.put(roomId, total);
        }
        final long totalLikes = total;
        TUIRoomDefine.UserInfo sender = TUIRoomEngine.getSelfInfo();
        if (callback != null) SdkMain.post(callback::onSuccess);
        SdkMain.post(() -> {
            for (Observer observer : observers) observer.onReceiveLikesMessage(roomId, totalLikes, sender);
        });
    }
}

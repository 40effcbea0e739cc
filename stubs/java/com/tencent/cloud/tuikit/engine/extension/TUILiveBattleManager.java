package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's battle (PK) manager. No other host can be reached, so
 * a battle request is answered with the code USER_NOT_EXIST for each invitee; the other
 * operations answer success on the main thread.
 */
public class TUILiveBattleManager {
    public enum BattleCode {
        UNKNOWN(-1), SUCCESS(0), BATTLE_NOT_EXIST(1), BATTLING(2), BATTLING_OTHER_ROOM(3), USER_NOT_EXIST(4),
        RETRY(5);

        private final int value;

        BattleCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BattleStoppedReason {
        TIME_OVER, OTHER
    }

    public static class BattleConfig {
        public int duration;
        public boolean needResponse = true;
        public String extensionInfo = "";
    }

    public static class BattleUser {
        public String roomId = "";
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public int score;
    }

    public static class BattleInfo {
        public String battleId = "";
        public BattleConfig config = new BattleConfig();
        public long startTime;
        public long endTime;
        public BattleUser inviter = new BattleUser();
        public List<BattleUser> inviteeList = new ArrayList<>();
    }

    public interface BattleRequestCallback {
        void onSuccess(BattleInfo battleInfo, Map<String, BattleCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    public abstract static class Observer {
        public void onBattleStarted(BattleInfo battleInfo) {
        }

        public void onBattleEnded(BattleInfo battleInfo, BattleStoppedReason reason) {
        }

        public void onUserJoinBattle(String battleId, BattleUser battleUser) {
        }

        public void onUserExitBattle(String battleId, BattleUser battleUser) {
        }

        public void onBattleScoreChanged(String battleId, List<BattleUser> battleUserList) {
        }

        public void onBattleRequestReceived(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestCancelled(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestTimeout(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestAccept(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestReject(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }
    }

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void requestBattle(BattleConfig config, List<String> userIdList, int timeout, BattleRequestCallback callback) {
        BattleInfo info = new BattleInfo();
        info.battleId = java.util.UUID.randomUUID().toString();
        if (config != null) info.config = config;
        Map<String, BattleCode> result = new java.util.HashMap<>();
        if (userIdList != null) {
            for (String userId : userIdList) result.put(userId, BattleCode.USER_NOT_EXIST);
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(info, result));
    }

    public void acceptBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void rejectBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void cancelBattleRequest(String battleId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    public void exitBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        succeed(callback);
    }

    private static void succeed(TUIRoomDefine.ActionCallback callback) {
        if (callback != null) SdkMain.post(callback::onSuccess);
    }
}

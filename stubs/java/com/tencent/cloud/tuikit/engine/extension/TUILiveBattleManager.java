/*
 * Battles sit in one static map keyed by a random UUID, which every manager instance shares under
 * the RoomServer class lock. In each Battle, invited holds a timeout task for every invitee yet to
 * answer; fighters starts with the inviter and grows as invitees join; a non-null end marks a
 * battle that has started.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.RoomServer;
import stubs.SdkMain;

/**
 * Plain stand-in for the TUIRoomEngine SDK's battle (PK) manager, on the lives of {@link RoomServer}:
 * the owner of a live invites the owners of other lives; each hears the request and accepts or
 * rejects it (or it times out, or is cancelled). The battle starts with the first accept (at once
 * when no answer is needed) and ends when its duration is over (TIME_OVER) or when fewer than two
 * are left in it (OTHER). Gifts sent in a battling owner's live add their coins to that owner's
 * score. The members of the battling lives hear it all on the main thread.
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

    private final RoomServer.Observers<Observer> observers = new RoomServer.Observers<>();

    /** A battle as the service keeps it. */
    private static final class Battle {
        final BattleInfo info = new BattleInfo();
        final Map<String, Runnable> invited = new HashMap<>();
        final List<BattleUser> fighters = new ArrayList<>();
        Runnable end;
    }

    private static final Map<String, Battle> battles = new HashMap<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void requestBattle(BattleConfig config, List<String> userIdList, int timeout, BattleRequestCallback callback) {
        RoomServer.Room own = RoomServer.roomOf(RoomServer.self());
        if (own == null || own.live == null || !own.ownerId.equals(RoomServer.self())) {
            if (callback != null) SdkMain.post(() -> callback.onError(TUICommonDefine.Error.FAILED, "not the owner of a live"));
            return;
        }
        Battle battle = new Battle();
        battle.info.battleId = UUID.randomUUID().toString();
        if (config != null) battle.info.config = config;
        battle.info.inviter = user(own);
        battle.fighters.add(battle.info.inviter);
        Map<String, BattleCode> result = new HashMap<>();
        List<BattleUser> invitees = new ArrayList<>();
        synchronized (RoomServer.class) {
            for (String userId : userIdList == null ? new ArrayList<String>() : userIdList) {
                RoomServer.Room room = RoomServer.roomOf(userId);
                boolean owner = room != null && room.live != null && room.ownerId.equals(userId) && room != own;
                result.put(userId, owner ? BattleCode.SUCCESS : BattleCode.USER_NOT_EXIST);
                if (owner) invitees.add(user(room));
            }
            battle.info.inviteeList = invitees;
            battles.put(battle.info.battleId, battle);
            for (BattleUser invitee : invitees) {
                Runnable expire = () -> expire(battle, invitee);
                battle.invited.put(invitee.userId, expire);
                if (battle.info.config.needResponse && timeout > 0) SdkMain.postDelayed(expire, timeout * 1000L);
            }
        }
        if (callback != null) SdkMain.post(() -> callback.onSuccess(battle.info, result));
        if (!battle.info.config.needResponse) {
            for (BattleUser invitee : invitees) join(battle, invitee.userId);
            return;
        }
        BattleUser inviter = battle.info.inviter;
        for (BattleUser invitee : invitees) {
            observers.post(invitee.userId, o -> o.onBattleRequestReceived(battle.info, inviter, invitee));
        }
    }

    public void acceptBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        Battle battle = answered(battleId);
        if (battle == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "no battle request");
            return;
        }
        BattleUser invitee = user(RoomServer.roomOf(RoomServer.self()));
        observers.post(battle.info.inviter.userId, o -> o.onBattleRequestAccept(battle.info, battle.info.inviter, invitee));
        join(battle, invitee.userId);
        RoomServer.succeed(callback);
    }

    public void rejectBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        Battle battle = answered(battleId);
        if (battle == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "no battle request");
            return;
        }
        BattleUser invitee = user(RoomServer.roomOf(RoomServer.self()));
        observers.post(battle.info.inviter.userId, o -> o.onBattleRequestReject(battle.info, battle.info.inviter, invitee));
        forgetIfUnanswered(battle);
        RoomServer.succeed(callback);
    }

    public void cancelBattleRequest(String battleId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        Battle battle;
        synchronized (RoomServer.class) {
            battle = battles.get(battleId);
        }
        if (battle == null || !battle.info.inviter.userId.equals(RoomServer.self())) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "no battle request");
            return;
        }
        for (BattleUser invitee : new ArrayList<>(battle.info.inviteeList)) {
            Runnable expire;
            synchronized (RoomServer.class) {
                expire = userIdList.contains(invitee.userId) ? battle.invited.remove(invitee.userId) : null;
            }
            if (expire == null) continue;
            SdkMain.cancel(expire);
            observers.post(invitee.userId, o -> o.onBattleRequestCancelled(battle.info, battle.info.inviter, invitee));
        }
        forgetIfUnanswered(battle);
        RoomServer.succeed(callback);
    }

    public void exitBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        Battle battle;
        BattleUser left = null;
        synchronized (RoomServer.class) {
            battle = battles.get(battleId);
            if (battle != null) {
                for (BattleUser fighter : battle.fighters) if (fighter.userId.equals(RoomServer.self())) left = fighter;
            }
        }
        if (left == null || battle.end == null) {
            RoomServer.fail(callback, TUICommonDefine.Error.FAILED, "not in this battle");
            return;
        }
        BattleUser exited = left;
        observers.post(members(battle), o -> o.onUserExitBattle(battleId, exited));
        synchronized (RoomServer.class) {
            battle.fighters.remove(left);
        }
        if (battle.fighters.size() < 2) end(battle, BattleStoppedReason.OTHER);
        RoomServer.succeed(callback);
    }

    /** A gift's coins sent in a live count for its owner in each running battle. */
    public static void scoreGift(RoomServer.Room room, int coins) {
        TUILiveBattleManager manager = (TUILiveBattleManager) TUIRoomEngine.sharedInstance()
                .getExtension(TUICommonDefine.ExtensionType.LIVE_BATTLE_MANAGER);
        List<Battle> scored = new ArrayList<>();
        synchronized (RoomServer.class) {
            for (Battle battle : battles.values()) {
                for (BattleUser fighter : battle.fighters) {
                    if (battle.end != null && fighter.userId.equals(room.ownerId)) {
                        fighter.score += coins;
                        scored.add(battle);
                    }
                }
            }
        }
        for (Battle battle : scored) {
            List<BattleUser> scores = new ArrayList<>(battle.fighters);
            manager.observers.post(manager.members(battle), o -> o.onBattleScoreChanged(battle.info.battleId, scores));
        }
    }

    /** A fighter joins: the first one starts the battle, later ones are told to the others. */
    private void join(Battle battle, String userId) {
        BattleUser fighter = null;
        boolean start;
        synchronized (RoomServer.class) {
            for (BattleUser invitee : battle.info.inviteeList) if (invitee.userId.equals(userId)) fighter = invitee;
            if (fighter == null || battle.fighters.contains(fighter)) return;
            battle.fighters.add(fighter);
            start = battle.end == null;
            if (start) {
                battle.info.startTime = System.currentTimeMillis() / 1000;
                battle.info.endTime = battle.info.startTime + battle.info.config.duration;
                battle.end = () -> end(battle, BattleStoppedReason.TIME_OVER);
            }
        }
        BattleUser joined = fighter;
        if (start) {
            List<BattleUser> invitees = new ArrayList<>(battle.fighters.subList(1, battle.fighters.size()));
            BattleInfo started = copy(battle.info, invitees);
            observers.post(members(battle), o -> o.onBattleStarted(started));
            if (battle.info.config.duration > 0) SdkMain.postDelayed(battle.end, battle.info.config.duration * 1000L);
        } else {
            observers.post(members(battle), o -> o.onUserJoinBattle(battle.info.battleId, joined));
        }
    }

    private void end(Battle battle, BattleStoppedReason reason) {
        Set<String> members = members(battle);
        synchronized (RoomServer.class) {
            if (battles.remove(battle.info.battleId) == null) return;
            for (Runnable expire : battle.invited.values()) SdkMain.cancel(expire);
        }
        if (battle.end != null) SdkMain.cancel(battle.end);
        BattleInfo ended = copy(battle.info, new ArrayList<>(battle.fighters));
        observers.post(members, o -> o.onBattleEnded(ended, reason));
    }

    private void expire(Battle battle, BattleUser invitee) {
        synchronized (RoomServer.class) {
            if (battle.invited.remove(invitee.userId) == null) return;
        }
        BattleUser inviter = battle.info.inviter;
        observers.post(Arrays.asList(inviter.userId, invitee.userId), o -> o.onBattleRequestTimeout(battle.info, inviter, invitee));
        forgetIfUnanswered(battle);
    }

    /** The signed-in user's pending invitation to the battle, taken off the list. */
    private static Battle answered(String battleId) {
        synchronized (RoomServer.class) {
            Battle battle = battles.get(battleId);
            Runnable expire = battle == null ? null : battle.invited.remove(RoomServer.self());
            if (expire == null) return null;
            SdkMain.cancel(expire);
            return battle;
        }
    }

    /** A battle that never started and has no one left to answer is dropped. */
    private static void forgetIfUnanswered(Battle battle) {
        synchronized (RoomServer.class) {
            if (battle.end == null && battle.invited.isEmpty()) battles.remove(battle.info.battleId);
        }
    }

    /** The members of the fighters' lives. */
    private Set<String> members(Battle battle) {
        Set<String> members = new HashSet<>();
        synchronized (RoomServer.class) {
            for (BattleUser fighter : battle.fighters) {
                RoomServer.Room room = RoomServer.room(fighter.roomId);
                if (room != null) members.addAll(room.memberIds());
            }
        }
        return members;
    }

    private static BattleInfo copy(BattleInfo info, List<BattleUser> invitees) {
        BattleInfo copy = new BattleInfo();
        copy.battleId = info.battleId;
        copy.config = info.config;
        copy.startTime = info.startTime;
        copy.endTime = info.endTime;
        copy.inviter = info.inviter;
        copy.inviteeList = invitees;
        return copy;
    }

    /** A live's owner as a battle user. */
    private static BattleUser user(RoomServer.Room room) {
        BattleUser user = new BattleUser();
        if (room == null) return user;
        TUIRoomDefine.UserInfo owner = RoomServer.profile(room.ownerId);
        user.roomId = room.id;
        user.userId = owner.userId;
        user.userName = owner.userName;
        user.avatarUrl = owner.avatarUrl;
        return user;
    }
}

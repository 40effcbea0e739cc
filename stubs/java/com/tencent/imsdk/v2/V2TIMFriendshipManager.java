package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the IM SDK's friendship manager: this client's friend list and blacklist in
 * memory. With no IM server, an added friend is accepted at once, and no applications arrive.
 */
public class V2TIMFriendshipManager {
    private final Map<String, V2TIMFriendInfo> friends = new LinkedHashMap<>();
    private final Map<String, V2TIMFriendInfo> blackList = new LinkedHashMap<>();
    private final List<V2TIMFriendshipListener> listeners = new CopyOnWriteArrayList<>();

    public void addFriendListener(V2TIMFriendshipListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
        listeners.remove(listener);
    }

    public synchronized void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>(friends.values()));
    }

    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(application.getUserID());
        info.setFriendRemark(application.getFriendRemark());
        info.setFriendAddTime(System.currentTimeMillis() / 1000);
        info.setUserProfile(V2TIMManager.newProfile(application.getUserID()));
        synchronized (this) {
            friends.put(application.getUserID(), info);
        }
        V2TIMManager.answer(callback, result(application.getUserID()));
        List<V2TIMFriendInfo> added = new ArrayList<>();
        added.add(info);
        SdkMain.post(() -> {
            for (V2TIMFriendshipListener listener : listeners) listener.onFriendListAdded(added);
        });
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
            V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                friends.remove(userID);
                results.add(result(userID));
            }
        }
        V2TIMManager.answer(callback, results);
        SdkMain.post(() -> {
            for (V2TIMFriendshipListener listener : listeners) listener.onFriendListDeleted(new ArrayList<>(userIDList));
        });
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        synchronized (this) {
            V2TIMFriendInfo friend = friends.get(info.getUserID());
            if (friend == null) {
                V2TIMManager.fail(callback, 30001, "not a friend");
                return;
            }
            friend.setFriendRemark(info.getFriendRemark());
        }
        V2TIMManager.succeed(callback);
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        V2TIMManager.answer(callback, new V2TIMFriendApplicationResult());
    }

    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType,
            V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMFriendAddApplication add = new V2TIMFriendAddApplication(application.getUserID());
        addFriend(add, callback);
    }

    public void refuseFriendApplication(V2TIMFriendApplication application,
            V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMManager.answer(callback, result(application.getUserID()));
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        V2TIMManager.succeed(callback);
    }

    public synchronized void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>(blackList.values()));
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                V2TIMFriendInfo info = new V2TIMFriendInfo();
                info.setUserID(userID);
                info.setUserProfile(V2TIMManager.newProfile(userID));
                blackList.put(userID, info);
                results.add(result(userID));
            }
        }
        V2TIMManager.answer(callback, results);
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                blackList.remove(userID);
                results.add(result(userID));
            }
        }
        V2TIMManager.answer(callback, results);
    }

    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        List<V2TIMFriendCheckResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                V2TIMFriendCheckResult check = new V2TIMFriendCheckResult();
                check.setUserID(userID);
                check.setResultType(friends.containsKey(userID)
                        ? V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY
                        : V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_NONE);
                results.add(check);
            }
        }
        V2TIMManager.answer(callback, results);
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
                V2TIMFriendInfo friend = friends.get(userID);
                if (friend == null) {
                    friend = new V2TIMFriendInfo();
                    friend.setUserID(userID);
                    friend.setUserProfile(V2TIMManager.newProfile(userID));
                } else {
                    result.setRelation(V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY);
                }
                result.setFriendInfo(friend);
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
    }

    public void searchFriends(V2TIMFriendSearchParam param, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        synchronized (this) {
            for (V2TIMFriendInfo friend : friends.values()) {
                for (String keyword : param.getKeywordList()) {
                    boolean hit = (param.isSearchUserID() && contains(friend.getUserID(), keyword))
                            || (param.isSearchRemark() && contains(friend.getFriendRemark(), keyword))
                            || (param.isSearchNickName() && contains(friend.getUserProfile().getNickName(), keyword));
                    if (hit) {
                        V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
                        result.setFriendInfo(friend);
                        result.setRelation(V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY);
                        results.add(result);
                        break;
                    }
                }
            }
        }
        V2TIMManager.answer(callback, results);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && keyword != null && text.contains(keyword);
    }

    private static V2TIMFriendOperationResult result(String userID) {
        V2TIMFriendOperationResult result = new V2TIMFriendOperationResult();
        result.setUserID(userID);
        return result;
    }
}

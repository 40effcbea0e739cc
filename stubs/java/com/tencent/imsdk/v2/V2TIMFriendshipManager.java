package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the IM SDK's friendship manager: each user's friends, blacklist and friend
 * applications, in memory. Adding a friend follows the other user's allow type (profile): anyone
 * (both become friends at once), confirm (an application waits in both users' lists, result 30539)
 * or deny (30516); a user who blacklisted the asker refuses (30525). Changes of the logged-in
 * user's lists reach the listeners on the main thread.
 */
public class V2TIMFriendshipManager {
    private final Map<String, Map<String, V2TIMFriendInfo>> friends = new HashMap<>();
    private final Map<String, Map<String, V2TIMFriendInfo>> blackLists = new HashMap<>();
    private final Map<String, Map<String, V2TIMFriendApplication>> applications = new HashMap<>();
    private final Map<String, Integer> unreadApplications = new HashMap<>();
    private final List<V2TIMFriendshipListener> listeners = new CopyOnWriteArrayList<>();

    public void addFriendListener(V2TIMFriendshipListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
        listeners.remove(listener);
    }

    public synchronized void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.answer(callback, withProfiles(new ArrayList<>(of(friends, self()).values())));
    }

    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String self = self();
        String userID = application.getUserID();
        if (self == null || userID == null || userID.isEmpty() || userID.equals(self)) {
            V2TIMManager.fail(callback, 30001, "invalid user");
            return;
        }
        V2TIMFriendOperationResult result = result(userID);
        V2TIMFriendInfo added = null;
        V2TIMFriendApplication sent = null;
        synchronized (this) {
            int allowType = V2TIMManager.getInstance().profile(userID).getAllowType();
            if (of(blackLists, userID).containsKey(self)) {
                result.setResultCode(30525);
                result.setResultInfo("the user has blacklisted you");
            } else if (allowType == 2) {
                result.setResultCode(30516);
                result.setResultInfo("the user takes no friend requests");
            } else if (allowType == 1) {
                sent = application(userID, application, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT);
                of(applications, self).put(userID, sent);
                V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(self);
                V2TIMFriendApplication received = application(self, application, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN);
                received.setNickname(profile.getNickName());
                received.setFaceUrl(profile.getFaceUrl());
                of(applications, userID).put(self, received);
                unreadApplications.merge(userID, 1, Integer::sum);
                result.setResultCode(30539);
                result.setResultInfo("waiting for the user's confirmation");
            } else {
                added = befriend(self, userID, application.getFriendRemark());
                if (application.getAddType() == V2TIMFriendAddApplication.V2TIM_FRIEND_TYPE_BOTH) befriend(userID, self, null);
            }
        }
        V2TIMManager.answer(callback, result);
        if (added != null) notifyListeners(l -> l.onFriendListAdded(withProfiles(singleton(friendOf(self, userID)))));
        if (sent != null) {
            List<V2TIMFriendApplication> list = singleton(sent);
            notifyListeners(l -> l.onFriendApplicationListAdded(list));
        }
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
            V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        String self = self();
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                V2TIMFriendOperationResult result = result(userID);
                if (of(friends, self).remove(userID) == null) {
                    result.setResultCode(31704);
                    result.setResultInfo("not a friend");
                }
                if (deleteType == V2TIMFriendAddApplication.V2TIM_FRIEND_TYPE_BOTH) of(friends, userID).remove(self);
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
        notifyListeners(l -> l.onFriendListDeleted(new ArrayList<>(userIDList)));
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        V2TIMFriendInfo friend;
        synchronized (this) {
            friend = of(friends, self()).get(info.getUserID());
            if (friend == null) {
                V2TIMManager.fail(callback, 30001, "not a friend");
                return;
            }
            // Only the remark is copied from info, so its friendCustomInfo is dropped, whereas the
            // SDK's setFriendInfo also stores the friend's custom fields.
            friend.setFriendRemark(info.getFriendRemark());
        }
        V2TIMManager.succeed(callback);
        notifyListeners(l -> l.onFriendInfoChanged(withProfiles(singleton(friend))));
    }

    public synchronized void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        V2TIMFriendApplicationResult result = new V2TIMFriendApplicationResult();
        result.getFriendApplicationList().addAll(of(applications, self()).values());
        result.setUnreadCount(unreadApplications.getOrDefault(self(), 0));
        V2TIMManager.answer(callback, result);
    }

    /** Agreeing (response type 0) makes the asker this user's friend; agree-and-add (1) makes both friends. */
    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType,
            V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String self = self();
        String userID = application.getUserID();
        synchronized (this) {
            V2TIMFriendApplication stored = of(applications, self).get(userID);
            if (stored == null || stored.getType() == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT) {
                V2TIMManager.fail(callback, 30614, "no application from this user");
                return;
            }
            dropApplications(self, userID);
            befriend(userID, self, null);
            if (responseType == 1) befriend(self, userID, null);
        }
        V2TIMManager.answer(callback, result(userID));
        notifyListeners(l -> l.onFriendApplicationListDeleted(singleton(userID)));
        if (responseType == 1) notifyListeners(l -> l.onFriendListAdded(withProfiles(singleton(friendOf(self, userID)))));
    }

    public void refuseFriendApplication(V2TIMFriendApplication application,
            V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String userID = application.getUserID();
        synchronized (this) {
            if (!of(applications, self()).containsKey(userID)) {
                V2TIMManager.fail(callback, 30614, "no application from this user");
                return;
            }
            dropApplications(self(), userID);
        }
        V2TIMManager.answer(callback, result(userID));
        notifyListeners(l -> l.onFriendApplicationListDeleted(singleton(userID)));
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        synchronized (this) {
            unreadApplications.remove(self());
        }
        V2TIMManager.succeed(callback);
        notifyListeners(V2TIMFriendshipListener::onFriendApplicationListRead);
    }

    public synchronized void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.answer(callback, withProfiles(new ArrayList<>(of(blackLists, self()).values())));
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<V2TIMFriendInfo> added = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                V2TIMFriendInfo info = new V2TIMFriendInfo();
                info.setUserID(userID);
                of(blackLists, self()).put(userID, info);
                added.add(info);
                results.add(result(userID));
            }
        }
        V2TIMManager.answer(callback, results);
        notifyListeners(l -> l.onBlackListAdd(withProfiles(added)));
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                of(blackLists, self()).remove(userID);
                results.add(result(userID));
            }
        }
        V2TIMManager.answer(callback, results);
        notifyListeners(l -> l.onBlackListDeleted(new ArrayList<>(userIDList)));
    }

    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        List<V2TIMFriendCheckResult> results = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                V2TIMFriendCheckResult check = new V2TIMFriendCheckResult();
                check.setUserID(userID);
                // checkType is ignored here and relation() always checks both friend lists,
                // whereas the SDK uses the check type to choose between a one-way and a two-way
                // check.
                check.setResultType(relation(userID));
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
                V2TIMFriendInfo friend = of(friends, self()).get(userID);
                if (friend == null) {
                    friend = new V2TIMFriendInfo();
                    friend.setUserID(userID);
                }
                result.setRelation(relation(userID));
                result.setFriendInfo(withProfiles(singleton(friend)).get(0));
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
    }

    public void searchFriends(V2TIMFriendSearchParam param, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        synchronized (this) {
            for (V2TIMFriendInfo friend : withProfiles(new ArrayList<>(of(friends, self()).values()))) {
                for (String keyword : param.getKeywordList()) {
                    boolean hit = (param.isSearchUserID() && contains(friend.getUserID(), keyword))
                            || (param.isSearchRemark() && contains(friend.getFriendRemark(), keyword))
                            || (param.isSearchNickName() && contains(friend.getUserProfile().getNickName(), keyword));
                    if (hit) {
                        V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
                        result.setFriendInfo(friend);
                        result.setRelation(relation(friend.getUserID()));
                        results.add(result);
                        break;
                    }
                }
            }
        }
        V2TIMManager.answer(callback, results);
    }

    /** Whether owner has blacklisted userID (messages from userID do not reach owner). */
    synchronized boolean isBlocked(String owner, String userID) {
        return of(blackLists, owner).containsKey(userID);
    }

    /** The logged-in user's remark for a friend, or null. */
    synchronized String remarkOf(String userID) {
        V2TIMFriendInfo friend = of(friends, self()).get(userID);
        return friend == null ? null : friend.getFriendRemark();
    }

    private int relation(String userID) {
        boolean mine = of(friends, self()).containsKey(userID);
        boolean theirs = of(friends, userID).containsKey(self());
        if (mine && theirs) return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY;
        if (mine) return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_IN_MY_FRIEND_LIST;
        if (theirs) return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_IN_OTHER_FRIEND_LIST;
        return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_NONE;
    }

    private V2TIMFriendInfo befriend(String owner, String userID, String remark) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(userID);
        info.setFriendRemark(remark);
        info.setFriendAddTime(System.currentTimeMillis() / 1000);
        of(friends, owner).put(userID, info);
        return info;
    }

    private synchronized V2TIMFriendInfo friendOf(String owner, String userID) {
        return of(friends, owner).get(userID);
    }

    private void dropApplications(String self, String userID) {
        of(applications, self).remove(userID);
        of(applications, userID).remove(self);
    }

    private static V2TIMFriendApplication application(String userID, V2TIMFriendAddApplication request, int type) {
        V2TIMFriendApplication application = new V2TIMFriendApplication();
        application.setUserID(userID);
        application.setAddWording(request.getAddWording());
        application.setAddSource(request.getAddSource());
        application.setAddTime(System.currentTimeMillis() / 1000);
        application.setType(type);
        return application;
    }

    /** The friends with their users' current profiles. */
    private static List<V2TIMFriendInfo> withProfiles(List<V2TIMFriendInfo> list) {
        for (V2TIMFriendInfo friend : list) friend.setUserProfile(V2TIMManager.getInstance().profile(friend.getUserID()));
        return list;
    }

    private void notifyListeners(java.util.function.Consumer<V2TIMFriendshipListener> event) {
        SdkMain.post(() -> {
            for (V2TIMFriendshipListener listener : listeners) event.accept(listener);
        });
    }

    private static <V> Map<String, V> of(Map<String, Map<String, V>> map, String owner) {
        return map.computeIfAbsent(owner == null ? "" : owner, k -> new LinkedHashMap<>());
    }

    private static <T> List<T> singleton(T item) {
        return new ArrayList<>(Collections.singletonList(item));
    }

    private static String self() {
        return V2TIMManager.getInstance().getLoginUser();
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

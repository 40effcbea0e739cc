/*
 * Each operation reads or changes state under the manager's lock, then answers the callback and
 * posts to listeners after the lock is released. The logged-in user, looked up on every call,
 * decides whose conversations and folders are used.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the IM SDK's conversation manager: each user's conversations ("c2c_" + user,
 * "group_" + group), opened by the messages that user sent or received, newest first by order
 * key, with last message, unread count (a received message adds one), pin, marks, drafts and
 * conversation folders, in memory. Changes of the logged-in user's conversations and unread total
 * go to the listeners on the main thread.
 */
public class V2TIMConversationManager {
    private final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
    private final Map<String, Set<String>> folders = new HashMap<>();
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();
    private long orderKey;

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        getConversationListByFilter(new V2TIMConversationListFilter(), nextSeq, count, callback);
    }

    public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
        List<V2TIMConversation> result = new ArrayList<>();
        synchronized (this) {
            for (String id : conversationIDList) {
                V2TIMConversation c = mine().get(id);
                if (c != null) result.add(c);
            }
        }
        V2TIMManager.answer(callback, result);
    }

    public void getConversationListByFilter(V2TIMConversationListFilter filter, long nextSeq, int count,
            V2TIMValueCallback<V2TIMConversationResult> callback) {
        List<V2TIMConversation> matched = new ArrayList<>();
        synchronized (this) {
            for (V2TIMConversation c : sorted()) {
                if (filter.getConversationGroup() != null && !c.getConversationGroupList().contains(filter.getConversationGroup())) continue;
                if (filter.getMarkType() != 0 && !c.getMarkList().contains(filter.getMarkType())) continue;
                if (filter.getType() != 0 && c.getType() != filter.getType()) continue;
                if (filter.getHasUnreadCount() && c.getUnreadCount() == 0) continue;
                if (filter.getHasGroupAtInfo() && c.getGroupAtInfoList().isEmpty()) continue;
                matched.add(c);
            }
        }
        // nextSeq is used as an index into the filtered, sorted list, clamped to 0..size; a count
        // of 0 or less returns the rest. Example: 5 matches, nextSeq 2, count 2 gives items 2 and
        // 3, next nextSeq 4, not finished.
        int from = (int) Math.min(Math.max(nextSeq, 0), matched.size());
        int to = count <= 0 ? matched.size() : Math.min(matched.size(), from + count);
        V2TIMConversationResult result = new V2TIMConversationResult();
        result.setConversationList(new ArrayList<>(matched.subList(from, to)));
        result.setNextSeq(to);
        result.setFinished(to >= matched.size());
        V2TIMManager.answer(callback, result);
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMConversation c;
        synchronized (this) {
            c = mine().get(conversationID);
        }
        // Every failure in this stub uses code 6017 rather than the SDK's distinct error codes.
        if (c == null) V2TIMManager.fail(callback, 6017, "conversation not found");
        else V2TIMManager.answer(callback, c);
    }

    public synchronized void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager.answer(callback, totalUnread());
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        synchronized (this) {
            if (mine().remove(conversationID) == null) {
                V2TIMManager.fail(callback, 6017, "conversation not found");
                return;
            }
        }
        V2TIMManager.succeed(callback);
        SdkMain.post(() -> {
            for (V2TIMConversationListener l : listeners) l.onConversationDeleted(Collections.singletonList(conversationID));
        });
        notifyTotalUnread();
    }

    public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence,
            V2TIMCallback callback) {
        // cleanTimestamp and cleanSequence are ignored and the whole unread count goes to zero,
        // unlike the SDK, which clears only up to the given time or sequence when they are set.
        change(conversationID, callback, c -> c.setUnreadCount(0));
        notifyTotalUnread();
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        change(conversationID, callback, c -> {
            c.setPinned(isPinned);
            c.setOrderKey(++orderKey);
        });
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        change(conversationID, callback, c -> {
            c.setDraftText(draftText);
            c.setDraftTimestamp(draftText == null ? 0 : System.currentTimeMillis() / 1000);
        });
    }

    public void markConversation(List<String> conversationIDList, long markType, boolean enableMark,
            V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        operate(conversationIDList, callback, c -> {
            // Removing first keeps a single copy of the mark, so enabling it twice does not add it
            // twice.
            c.getMarkList().remove(markType);
            if (enableMark) c.getMarkList().add(markType);
        });
    }

    public synchronized void getConversationGroupList(V2TIMValueCallback<List<String>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>(myFolders()));
    }

    public void createConversationGroup(String groupName, List<String> conversationIDList,
            V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        synchronized (this) {
            if (groupName == null || groupName.isEmpty() || !myFolders().add(groupName)) {
                V2TIMManager.fail(callback, 6017, "invalid or existing conversation group");
                return;
            }
        }
        addConversationsToGroup(groupName, conversationIDList, callback);
    }

    public void deleteConversationGroup(String groupName, V2TIMCallback callback) {
        synchronized (this) {
            if (!myFolders().remove(groupName)) {
                V2TIMManager.fail(callback, 6017, "conversation group not found");
                return;
            }
            for (V2TIMConversation c : mine().values()) c.getConversationGroupList().remove(groupName);
        }
        V2TIMManager.succeed(callback);
    }

    public void renameConversationGroup(String oldName, String newName, V2TIMCallback callback) {
        synchronized (this) {
            Set<String> folders = myFolders();
            if (!folders.contains(oldName) || newName == null || newName.isEmpty() || folders.contains(newName)) {
                V2TIMManager.fail(callback, 6017, "cannot rename conversation group");
                return;
            }
            folders.remove(oldName);
            folders.add(newName);
            for (V2TIMConversation c : mine().values()) {
                List<String> list = c.getConversationGroupList();
                if (list.remove(oldName)) list.add(newName);
            }
        }
        V2TIMManager.succeed(callback);
    }

    public void addConversationsToGroup(String groupName, List<String> conversationIDList,
            V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        synchronized (this) {
            if (!myFolders().contains(groupName)) {
                V2TIMManager.fail(callback, 6017, "conversation group not found");
                return;
            }
        }
        operate(conversationIDList, callback, c -> {
            if (!c.getConversationGroupList().contains(groupName)) c.getConversationGroupList().add(groupName);
        });
    }

    public void deleteConversationsFromGroup(String groupName, List<String> conversationIDList,
            V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        operate(conversationIDList, callback, c -> c.getConversationGroupList().remove(groupName));
    }

    /**
     * A message sent or received by owner: opens or updates owner's conversation with it as the
     * last message; a received one (not self) adds one unread. The logged-in user's listeners hear of it.
     */
    void onMessage(String owner, V2TIMMessage message) {
        boolean group = message.getGroupID() != null && !message.getGroupID().isEmpty();
        String id = group ? "group_" + message.getGroupID() : "c2c_" + message.getUserID();
        boolean created;
        V2TIMConversation c;
        synchronized (this) {
            c = of(owner).get(id);
            created = c == null;
            if (created) {
                c = new V2TIMConversation();
                c.setConversationID(id);
                c.setType(group ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
                c.setUserID(group ? null : message.getUserID());
                c.setGroupID(group ? message.getGroupID() : null);
                // Every group conversation gets group type Work, whatever type the group has.
                c.setGroupType(group ? "Work" : null);
                of(owner).put(id, c);
            }
            if (group) {
                c.setShowName(V2TIMManager.getGroupManager().groupName(message.getGroupID()));
            } else {
                V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(message.getUserID());
                c.setShowName(profile.getNickName() == null || profile.getNickName().isEmpty() ? message.getUserID() : profile.getNickName());
                c.setFaceUrl(profile.getFaceUrl());
            }
            c.setLastMessage(message);
            if (!message.isSelf()) c.setUnreadCount(c.getUnreadCount() + 1);
            c.setOrderKey(++orderKey);
        }
        // Other users' conversations are still kept for their later login, but only changes to the
        // logged-in user's conversations reach the listeners.
        if (!owner.equals(V2TIMManager.getInstance().getLoginUser())) return;
        List<V2TIMConversation> changed = Collections.singletonList(c);
        SdkMain.post(() -> {
            for (V2TIMConversationListener l : listeners) {
                if (created) l.onNewConversation(changed);
                else l.onConversationChanged(changed);
            }
        });
        if (!message.isSelf()) notifyTotalUnread();
    }

    /** Conversation history cleared: the conversation keeps no last message. */
    synchronized void onHistoryCleared(String conversationID) {
        V2TIMConversation c = mine().get(conversationID);
        if (c != null) c.setLastMessage(null);
    }

    /** A receive option the logged-in user set for a conversation. */
    synchronized void onReceiveOption(String conversationID, int opt) {
        V2TIMConversation c = mine().get(conversationID);
        if (c != null) c.setRecvOpt(opt);
    }

    /** A user logged in: the listeners hear that user's unread total. */
    void onLogin() {
        notifyTotalUnread();
    }

    private void notifyTotalUnread() {
        long total;
        synchronized (this) {
            total = totalUnread();
        }
        SdkMain.post(() -> {
            for (V2TIMConversationListener l : listeners) l.onTotalUnreadMessageCountChanged(total);
        });
    }

    private long totalUnread() {
        long total = 0;
        for (V2TIMConversation c : mine().values()) total += c.getUnreadCount();
        return total;
    }

    private Map<String, V2TIMConversation> mine() {
        return of(V2TIMManager.getInstance().getLoginUser());
    }

    private Map<String, V2TIMConversation> of(String owner) {
        return conversations.computeIfAbsent(owner == null ? "" : owner, k -> new LinkedHashMap<>());
    }

    private Set<String> myFolders() {
        String self = V2TIMManager.getInstance().getLoginUser();
        return folders.computeIfAbsent(self == null ? "" : self, k -> new LinkedHashSet<>());
    }

    private List<V2TIMConversation> sorted() {
        List<V2TIMConversation> list = new ArrayList<>(mine().values());
        list.sort((a, b) -> {
            // Pinned conversations come first; within each part a higher order key, meaning a
            // later message or pin, comes first.
            if (a.isPinned() != b.isPinned()) return a.isPinned() ? -1 : 1;
            return Long.compare(b.getOrderKey(), a.getOrderKey());
        });
        return list;
    }

    private interface Change {
        void apply(V2TIMConversation conversation);
    }

    private void change(String conversationID, V2TIMCallback callback, Change change) {
        V2TIMConversation c;
        synchronized (this) {
            c = mine().get(conversationID);
            if (c == null) {
                V2TIMManager.fail(callback, 6017, "conversation not found");
                return;
            }
            change.apply(c);
        }
        V2TIMManager.succeed(callback);
        notifyChanged(Collections.singletonList(c));
    }

    private void operate(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback,
            Change change) {
        List<V2TIMConversationOperationResult> results = new ArrayList<>();
        List<V2TIMConversation> changed = new ArrayList<>();
        synchronized (this) {
            for (String id : conversationIDList) {
                V2TIMConversationOperationResult result = new V2TIMConversationOperationResult();
                result.setConversationID(id);
                V2TIMConversation c = mine().get(id);
                if (c == null) {
                    result.setResultCode(6017);
                    result.setResultInfo("conversation not found");
                } else {
                    change.apply(c);
                    changed.add(c);
                }
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
        if (!changed.isEmpty()) notifyChanged(changed);
    }

    private void notifyChanged(List<V2TIMConversation> changed) {
        SdkMain.post(() -> {
            for (V2TIMConversationListener l : listeners) l.onConversationChanged(changed);
        });
    }
}

/*
 * Simulates message delivery for several users inside one process. sendMessage checks the sender,
 * stamps a sequence, and stores the sender's message plus one copy per receiver in the in-memory
 * history, all under a single lock on that map. onLogin later hands each user's queued copies to
 * the listeners. Queries, deletes, pins, receive options and read receipts share that same lock,
 * while extensions and reactions each lock their own map. Results go through V2TIMManager's
 * answer, succeed or fail helpers, and listener events are posted with SdkMain.post to the one
 * listener list this manager holds for every user.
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
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the IM SDK's message manager. There is no IM server: each user's client
 * keeps its own copy of every message it sent or received, per conversation, in memory. A sent
 * message (sent at once when logged in) is stored for the sender and a copy for each receiver (the
 * peer, or the group's other members, unless muted, blocked or not receiving); a receiver logged
 * out gets its copies through the message listeners at its next login. The history, find and
 * search queries read the logged-in user's copies. Revokes, read receipts, pins (group messages),
 * extensions and reactions are kept per message ID and reported to the message listeners;
 * translation is unavailable.
 */
public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> extensions = new HashMap<>();
    private final Map<String, Map<String, List<String>>> reactions = new HashMap<>();
    /** owner -> conversation ID ("c2c_" + peer, "group_" + group) -> that owner's messages, oldest first. */
    private final Map<String, Map<String, List<V2TIMMessage>>> history = new HashMap<>();
    /** owner -> messages received while logged out. */
    private final Map<String, List<V2TIMMessage>> pending = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private final Map<String, Set<String>> readers = new HashMap<>();
    private final Map<String, List<V2TIMMessage>> pinned = new HashMap<>();
    private final Map<String, Integer> receiveOptions = new HashMap<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Completes at once and in memory: the message goes straight to send-success status and
     * reports a single onProgress(100). Priority, onlineUserOnly and offlinePushInfo are ignored
     * here, whereas the SDK sends through its server, reports real upload progress and uses those
     * arguments.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
            V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        boolean group = groupID != null && !groupID.isEmpty();
        String self = V2TIMManager.getInstance().getLoginUser();
        message.setUserID(group ? null : receiver);
        message.setGroupID(group ? groupID : null);
        message.setSender(self);
        message.setSelf(true);
        message.setTimestamp(System.currentTimeMillis() / 1000);
        int error = self == null ? 6014 : (receiver == null || receiver.isEmpty()) && !group ? 6017
                : group ? V2TIMManager.getGroupManager().sendCheck(groupID, self)
                : V2TIMManager.getFriendshipManager().isBlocked(receiver, self) ? 20007 : 0;
        if (error != 0) {
            message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL);
            V2TIMManager.fail(callback, error, error == 6014 ? "not logged in" : error == 6017 ? "no receiver"
                    : error == 20007 ? "blocked by the receiver" : error == 10017 ? "muted in the group" : "not a group member");
            return message.getMsgID();
        }
        V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(self);
        message.setNickName(profile.getNickName());
        message.setFaceUrl(profile.getFaceUrl());
        List<String> receivers = group ? V2TIMManager.getGroupManager().memberIDs(groupID) : new ArrayList<>(Collections.singletonList(receiver));
        receivers.remove(self);
        String conversationID = key(receiver, groupID);
        List<V2TIMMessage> copies = new ArrayList<>();
        List<String> owners = new ArrayList<>();
        synchronized (history) {
            String thread = group ? conversationID : "c2c_" + (self.compareTo(receiver) < 0 ? self + "|" + receiver : receiver + "|" + self);
            message.setSeq(sequences.merge(thread, 1L, Long::sum));
            message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
            store(self, conversationID).add(message);
            for (String userID : receivers) {
                String theirs = group ? conversationID : "c2c_" + self;
                if (Integer.valueOf(1).equals(receiveOptions.get(userID + "/" + theirs))) continue;
                V2TIMMessage copy = message.copy();
                copy.setSelf(false);
                if (!group) copy.setUserID(self);
                store(userID, theirs).add(copy);
                // No onRecvNewMessage fires at send time, even for a receiver who is logged in;
                // the listeners see the copy only when onLogin runs for that receiver. The SDK, by
                // contrast, notifies an online receiver as soon as the message arrives.
                pending.computeIfAbsent(userID, k -> new ArrayList<>()).add(copy);
                copies.add(copy);
                owners.add(userID);
            }
        }
        V2TIMManager.getConversationManager().onMessage(self, message);
        for (int i = 0; i < copies.size(); i++) V2TIMManager.getConversationManager().onMessage(owners.get(i), copies.get(i));
        if (callback != null) SdkMain.post(() -> {
            callback.onProgress(100);
            callback.onSuccess(message);
        });
        return message.getMsgID();
    }

    /** A user logged in: the messages that user received while logged out reach the listeners. */
    void onLogin(String userID) {
        List<V2TIMMessage> received;
        synchronized (history) {
            received = pending.remove(userID);
        }
        if (received == null) return;
        SdkMain.post(() -> {
            for (V2TIMMessage message : received) {
                for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvNewMessage(message);
            }
        });
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem elem = new V2TIMTextElem();
        elem.setText(text);
        V2TIMMessage message = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        message.setTextElem(elem);
        return message;
    }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage message = createTextMessage(text);
        message.setGroupAtUserList(new ArrayList<>(atUserList));
        return message;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMImageElem elem = new V2TIMImageElem();
        elem.setPath(imagePath);
        V2TIMImage image = new V2TIMImage();
        image.setLocalPath(imagePath);
        image.setUuid(UUID.randomUUID().toString());
        elem.getImageList().add(image);
        V2TIMMessage message = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        message.setImageElem(elem);
        return message;
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMSoundElem elem = new V2TIMSoundElem();
        elem.setPath(soundPath);
        elem.setUuid(UUID.randomUUID().toString());
        elem.setDuration(duration);
        elem.setDataSize((int) new java.io.File(soundPath).length());
        V2TIMMessage message = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
        message.setSoundElem(elem);
        return message;
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMVideoElem elem = new V2TIMVideoElem();
        elem.setVideoPath(videoFilePath);
        elem.setVideoUUID(UUID.randomUUID().toString());
        elem.setVideoSize((int) new java.io.File(videoFilePath).length());
        elem.setDuration(duration);
        elem.setSnapshotPath(snapshotPath);
        elem.setSnapshotUUID(UUID.randomUUID().toString());
        V2TIMMessage message = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        message.setVideoElem(elem);
        return message;
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        V2TIMFaceElem elem = new V2TIMFaceElem();
        elem.setIndex(index);
        elem.setData(data);
        V2TIMMessage message = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FACE);
        message.setFaceElem(elem);
        return message;
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        V2TIMFileElem elem = new V2TIMFileElem();
        elem.setPath(filePath);
        elem.setFileName(fileName);
        elem.setUuid(UUID.randomUUID().toString());
        elem.setFileSize((int) new java.io.File(filePath).length());
        V2TIMMessage message = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        message.setFileElem(elem);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMCustomElem elem = new V2TIMCustomElem();
        elem.setData(data);
        elem.setDescription(description);
        elem.setExtension(extension == null ? null : new String(extension, java.nio.charset.StandardCharsets.UTF_8));
        V2TIMMessage message = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        message.setCustomElem(elem);
        return message;
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        synchronized (history) {
            mine().remove(key(userID, null));
        }
        V2TIMManager.getConversationManager().onHistoryCleared("c2c_" + userID);
        V2TIMManager.succeed(callback);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        synchronized (history) {
            mine().remove(key(null, groupID));
        }
        V2TIMManager.getConversationManager().onHistoryCleared("group_" + groupID);
        V2TIMManager.succeed(callback);
    }

    /** Option 1 (do not receive) keeps the peers' later messages from reaching this user. */
    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        for (String userID : userIDList) setReceiveOption(key(userID, null), opt);
        V2TIMManager.succeed(callback);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        setReceiveOption(key(null, groupID), opt);
        V2TIMManager.succeed(callback);
    }

    /**
     * Newest first before the anchor (the last message, else the last sequence) for older pages,
     * oldest first after it for newer pages; a sequence list or a time range picks those messages,
     * a type list filters.
     */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> page = new ArrayList<>();
        synchronized (history) {
            List<V2TIMMessage> list = new ArrayList<>();
            for (V2TIMMessage m : store(V2TIMManager.getInstance().getLoginUser(), key(option.getUserID(), option.getGroupID()))) {
                List<Integer> types = option.getMessageTypeList();
                List<Long> seqs = option.getMessageSeqList();
                if (types != null && !types.isEmpty() && !types.contains(m.getElemType())) continue;
                if (seqs != null && !seqs.isEmpty() && !seqs.contains(m.getSeq())) continue;
                if (option.getGetTimePeriod() > 0 && (m.getTimestamp() < option.getGetTimeBegin()
                        || m.getTimestamp() > option.getGetTimeBegin() + option.getGetTimePeriod())) continue;
                list.add(m);
            }
            // Cloud and local get types read the same in-memory copies here, while the SDK fetches
            // the cloud types from its server.
            boolean older = option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
                    || option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG;
            int anchor = -1;
            for (int i = 0; i < list.size(); i++) {
                V2TIMMessage m = list.get(i);
                if (option.getLastMsg() != null ? m.getMsgID().equals(option.getLastMsg().getMsgID())
                        : option.getLastMsgSeq() > 0 && m.getSeq() == option.getLastMsgSeq()) anchor = i;
            }
            int count = option.getCount() <= 0 ? list.size() : option.getCount();
            if (older) {
                for (int i = (anchor < 0 ? list.size() : anchor) - 1; i >= 0 && page.size() < count; i--) page.add(list.get(i));
            } else {
                for (int i = anchor + 1; i < list.size() && page.size() < count; i++) page.add(list.get(i));
            }
        }
        V2TIMManager.answer(callback, page);
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> found = new ArrayList<>();
        synchronized (history) {
            for (List<V2TIMMessage> list : mine().values()) {
                for (V2TIMMessage message : list) {
                    if (messageIDList.contains(message.getMsgID())) found.add(message);
                }
            }
        }
        V2TIMManager.answer(callback, found);
    }

    public void getPinnedGroupMessageList(String groupID, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        synchronized (history) {
            V2TIMManager.answer(callback, new ArrayList<>(pinned.getOrDefault(groupID, Collections.emptyList())));
        }
    }

    /**
     * Text messages of the logged-in user's history whose text holds any (OR) or all (AND)
     * keywords, per conversation. Within one conversation the messages are paged (pageIndex,
     * pageSize) and the total counts messages; across conversations the conversations are paged
     * and the total counts conversations.
     */
    public void searchLocalMessages(V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        V2TIMMessageSearchResult result = new V2TIMMessageSearchResult();
        boolean one = param.getConversationID() != null && !param.getConversationID().isEmpty();
        List<V2TIMMessageSearchResultItem> items = new ArrayList<>();
        synchronized (history) {
            for (Map.Entry<String, List<V2TIMMessage>> e : mine().entrySet()) {
                if (one && !param.getConversationID().equals(e.getKey())) continue;
                V2TIMMessageSearchResultItem item = new V2TIMMessageSearchResultItem();
                item.setConversationID(e.getKey());
                for (V2TIMMessage message : e.getValue()) {
                    if (matches(message, param)) item.getMessageList().add(message);
                }
                item.setMessageCount(item.getMessageList().size());
                if (item.getMessageCount() > 0) items.add(item);
            }
        }
        int size = param.getPageSize() <= 0 ? Integer.MAX_VALUE : param.getPageSize();
        long from = (long) Math.max(param.getPageIndex(), 0) * size;
        if (one && !items.isEmpty()) {
            V2TIMMessageSearchResultItem item = items.get(0);
            List<V2TIMMessage> all = item.getMessageList();
            result.setTotalCount(all.size());
            item.setMessageList(new ArrayList<>(all.subList((int) Math.min(from, all.size()), (int) Math.min(from + size, all.size()))));
            item.setMessageCount(item.getMessageList().size());
            if (!item.getMessageList().isEmpty()) result.getMessageSearchResultItems().add(item);
        } else if (!one) {
            result.setTotalCount(items.size());
            result.getMessageSearchResultItems().addAll(items.subList((int) Math.min(from, items.size()), (int) Math.min(from + size, items.size())));
        }
        V2TIMManager.answer(callback, result);
    }

    private static boolean matches(V2TIMMessage message, V2TIMMessageSearchParam param) {
        if (!param.getSenderUserIDList().isEmpty() && !param.getSenderUserIDList().contains(message.getSender())) return false;
        if (!param.getMessageTypeList().isEmpty() && !param.getMessageTypeList().contains(message.getElemType())) return false;
        if (param.getKeywordList().isEmpty()) return true;
        String text = message.getTextElem() == null ? null : message.getTextElem().getText();
        if (text == null) return false;
        boolean all = param.getKeywordListMatchType() == V2TIMMessageSearchParam.V2TIM_KEYWORD_LIST_MATCH_TYPE_AND;
        for (String keyword : param.getKeywordList()) {
            boolean hit = text.contains(keyword);
            if (all && !hit) return false;
            if (!all && hit) return true;
        }
        return all;
    }

    /** Deletes the logged-in user's copies (the others keep theirs). */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        synchronized (history) {
            for (V2TIMMessage message : messages) {
                message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED);
                for (List<V2TIMMessage> list : mine().values()) list.removeIf(m -> m.getMsgID().equals(message.getMsgID()));
            }
        }
        V2TIMManager.succeed(callback);
    }

    /** The sender revokes: every user's copy shows it revoked. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null || !self.equals(message.getSender())) {
            V2TIMManager.fail(callback, 20016, "only own messages can be revoked");
            return;
        }
        // No time limit is checked here, whereas the SDK refuses to revoke a message once its
        // revoke window has passed.
        synchronized (history) {
            for (V2TIMMessage copy : copies(message.getMsgID())) copy.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED);
        }
        message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED);
        V2TIMManager.succeed(callback);
        V2TIMUserFullInfo operator = V2TIMManager.getInstance().profile(self);
        SdkMain.post(() -> {
            for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvMessageRevoked(message.getMsgID(), operator, "");
        });
    }

    /** Any member pins or unpins a message of the group; the group's pinned list follows. */
    public void pinGroupMessage(String groupID, V2TIMMessage message, boolean isPinned, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        V2TIMMessage stored = null;
        synchronized (history) {
            for (V2TIMMessage m : store(self, key(null, groupID))) {
                if (m.getMsgID().equals(message.getMsgID())) stored = m;
            }
            if (stored != null) {
                List<V2TIMMessage> list = pinned.computeIfAbsent(groupID, k -> new ArrayList<>());
                list.removeIf(m -> m.getMsgID().equals(message.getMsgID()));
                if (isPinned) list.add(stored);
            }
        }
        if (stored == null) {
            V2TIMManager.fail(callback, 10010, "group message not found");
            return;
        }
        V2TIMManager.succeed(callback);
        V2TIMMessage target = stored;
        V2TIMGroupMemberInfo operator = new V2TIMGroupMemberInfo();
        operator.setUserID(self);
        SdkMain.post(() -> {
            for (V2TIMAdvancedMsgListener l : listeners) l.onGroupMessagePinned(groupID, target, isPinned, operator);
        });
    }

    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        V2TIMMessage copy = newMessage(message.getElemType());
        copy.setTextElem(message.getTextElem());
        copy.setCustomElem(message.getCustomElem());
        copy.setImageElem(message.getImageElem());
        copy.setSoundElem(message.getSoundElem());
        copy.setVideoElem(message.getVideoElem());
        copy.setFileElem(message.getFileElem());
        copy.setFaceElem(message.getFaceElem());
        copy.setMergerElem(message.getMergerElem());
        return copy;
    }

    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList,
            String compatibleText) {
        if (messageList == null || messageList.isEmpty()) return null;
        V2TIMMergerElem elem = new V2TIMMergerElem();
        elem.setTitle(title);
        elem.setAbstractList(abstractList == null ? new ArrayList<>() : new ArrayList<>(abstractList));
        elem.setMessageList(new ArrayList<>(messageList));
        V2TIMMessage merged = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_MERGER);
        merged.setMergerElem(elem);
        return merged;
    }

    /** Whether the peer (one-to-one) read the message, or how many of the group read it. */
    public void getMessageReadReceipts(List<V2TIMMessage> messages, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        List<V2TIMMessageReceipt> receipts = new ArrayList<>();
        synchronized (history) {
            for (V2TIMMessage message : messages) {
                V2TIMMessageReceipt receipt = new V2TIMMessageReceipt();
                receipt.setMsgID(message.getMsgID());
                receipt.setUserID(message.getUserID());
                Set<String> read = readers.getOrDefault(message.getMsgID(), Collections.emptySet());
                if (message.getGroupID() == null || message.getGroupID().isEmpty()) {
                    receipt.setPeerRead(message.getUserID() != null && read.contains(message.getUserID()));
                } else {
                    List<String> members = V2TIMManager.getGroupManager().memberIDs(message.getGroupID());
                    long others = members == null ? 0 : members.stream().filter(u -> !u.equals(message.getSender())).count();
                    receipt.setReadCount(read.size());
                    receipt.setUnreadCount(Math.max(others - read.size(), 0));
                }
                receipts.add(receipt);
            }
        }
        V2TIMManager.answer(callback, receipts);
    }

    /** The logged-in user read these messages (their senders see it in the receipts). */
    public void sendMessageReadReceipts(List<V2TIMMessage> messages, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        synchronized (history) {
            for (V2TIMMessage message : messages) {
                if (self != null && !self.equals(message.getSender())) readers.computeIfAbsent(message.getMsgID(), k -> new LinkedHashSet<>()).add(self);
            }
        }
        V2TIMManager.succeed(callback);
    }

    /** The group members (but the sender) who read (filter 0) or did not read (1) the message, paged from nextSeq. */
    public void getGroupMessageReadMemberList(V2TIMMessage message, int filter, long nextSeq, int count,
            V2TIMValueCallback<V2TIMGroupMessageReadMemberList> callback) {
        List<String> members = message.getGroupID() == null ? null : V2TIMManager.getGroupManager().memberIDs(message.getGroupID());
        if (members == null) {
            V2TIMManager.fail(callback, 10010, "not a group message");
            return;
        }
        List<V2TIMGroupMemberInfo> matched = new ArrayList<>();
        synchronized (history) {
            Set<String> read = readers.getOrDefault(message.getMsgID(), Collections.emptySet());
            for (String userID : members) {
                if (userID.equals(message.getSender())) continue;
                if (read.contains(userID) == (filter == V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_READ)) {
                    V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(userID);
                    V2TIMGroupMemberInfo info = new V2TIMGroupMemberInfo();
                    info.setUserID(userID);
                    info.setNickName(profile.getNickName());
                    info.setFaceUrl(profile.getFaceUrl());
                    matched.add(info);
                }
            }
        }
        int from = (int) Math.min(Math.max(nextSeq, 0), matched.size());
        int to = count <= 0 ? matched.size() : Math.min(matched.size(), from + count);
        V2TIMGroupMessageReadMemberList result = new V2TIMGroupMessageReadMemberList();
        result.setMemberInfoList(new ArrayList<>(matched.subList(from, to)));
        result.setNextSeq(to);
        result.setFinished(to >= matched.size());
        V2TIMManager.answer(callback, result);
    }

    /**
     * Every result keeps the default resultCode 0, and the message is not checked for extension
     * support. The SDK rejects messages that were not created with extensions enabled and reports
     * a code for each key.
     */
    public void setMessageExtensions(V2TIMMessage message, List<V2TIMMessageExtension> list,
            V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        List<V2TIMMessageExtensionResult> results = new ArrayList<>();
        synchronized (extensions) {
            Map<String, String> map = extensions.computeIfAbsent(message.getMsgID(), k -> new LinkedHashMap<>());
            for (V2TIMMessageExtension extension : list) {
                map.put(extension.getExtensionKey(), extension.getExtensionValue());
                V2TIMMessageExtensionResult result = new V2TIMMessageExtensionResult();
                result.setExtension(extension);
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
        SdkMain.post(() -> {
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvMessageExtensionsChanged(message.getMsgID(), new ArrayList<>(list));
        });
    }

    public void deleteMessageExtensions(V2TIMMessage message, List<String> keys,
            V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        List<V2TIMMessageExtensionResult> results = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        synchronized (extensions) {
            Map<String, String> map = extensions.computeIfAbsent(message.getMsgID(), k -> new LinkedHashMap<>());
            List<String> targets = keys == null || keys.isEmpty() ? new ArrayList<>(map.keySet()) : keys;
            for (String key : targets) {
                map.remove(key);
                removed.add(key);
                V2TIMMessageExtension extension = new V2TIMMessageExtension();
                extension.setExtensionKey(key);
                V2TIMMessageExtensionResult result = new V2TIMMessageExtensionResult();
                result.setExtension(extension);
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
        SdkMain.post(() -> {
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvMessageExtensionsDeleted(message.getMsgID(), removed);
        });
    }

    public void getMessageExtensions(V2TIMMessage message, V2TIMValueCallback<List<V2TIMMessageExtension>> callback) {
        List<V2TIMMessageExtension> result = new ArrayList<>();
        synchronized (extensions) {
            Map<String, String> map = extensions.get(message.getMsgID());
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    V2TIMMessageExtension extension = new V2TIMMessageExtension();
                    extension.setExtensionKey(e.getKey());
                    extension.setExtensionValue(e.getValue());
                    result.add(extension);
                }
            }
        }
        V2TIMManager.answer(callback, result);
    }

    public void addMessageReaction(V2TIMMessage message, String reactionID, V2TIMCallback callback) {
        changeReaction(message, reactionID, true, callback);
    }

    public void removeMessageReaction(V2TIMMessage message, String reactionID, V2TIMCallback callback) {
        changeReaction(message, reactionID, false, callback);
    }

    public void getMessageReactions(List<V2TIMMessage> messages, int maxUserCountPerReaction,
            V2TIMValueCallback<List<V2TIMMessageReactionResult>> callback) {
        List<V2TIMMessageReactionResult> results = new ArrayList<>();
        for (V2TIMMessage message : messages) {
            V2TIMMessageReactionResult result = new V2TIMMessageReactionResult();
            result.setMessageID(message.getMsgID());
            result.setReactionList(reactionsOf(message.getMsgID(), maxUserCountPerReaction, false));
            results.add(result);
        }
        V2TIMManager.answer(callback, results);
    }

    public void getAllUserListOfMessageReaction(V2TIMMessage message, String reactionID, int nextSeq, int count,
            V2TIMValueCallback<V2TIMMessageReactionUserResult> callback) {
        V2TIMMessageReactionUserResult result = new V2TIMMessageReactionUserResult();
        synchronized (reactions) {
            Map<String, List<String>> map = reactions.get(message.getMsgID());
            List<String> users = map == null ? null : map.get(reactionID);
            List<String> all = users == null ? Collections.emptyList() : users;
            int from = Math.min(Math.max(nextSeq, 0), all.size());
            int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
            for (String userID : all.subList(from, to)) result.getUserInfoList().add(V2TIMManager.getInstance().profile(userID));
            result.setNextSeq(to);
            result.setFinished(to >= all.size());
        }
        V2TIMManager.answer(callback, result);
    }

    /**
     * Always fails here; the SDK calls its translation service and returns the translated texts.
     */
    public void translateText(List<String> sourceTextList, String sourceLanguage, String targetLanguage,
            V2TIMValueCallback<HashMap<String, String>> callback) {
        V2TIMManager.fail(callback, 6017, "translation unavailable");
    }

    private void changeReaction(V2TIMMessage message, String reactionID, boolean add, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            V2TIMManager.fail(callback, 6014, "not logged in");
            return;
        }
        synchronized (reactions) {
            List<String> users = reactions.computeIfAbsent(message.getMsgID(), k -> new LinkedHashMap<>())
                    .computeIfAbsent(reactionID, k -> new ArrayList<>());
            if (add && !users.contains(self)) users.add(self);
            if (!add) users.remove(self);
        }
        V2TIMManager.succeed(callback);
        V2TIMMessageReactionChangeInfo change = new V2TIMMessageReactionChangeInfo();
        change.setMessageID(message.getMsgID());
        change.setReactionList(reactionsOf(message.getMsgID(), Integer.MAX_VALUE, true));
        List<V2TIMMessageReactionChangeInfo> changes = new ArrayList<>();
        changes.add(change);
        SdkMain.post(() -> {
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvMessageReactionsChanged(changes);
        });
    }

    /** The message's reactions; a change report keeps the emptied ones (count 0) so listeners drop them. */
    private List<V2TIMMessageReaction> reactionsOf(String msgID, int maxUsers, boolean keepEmpty) {
        List<V2TIMMessageReaction> list = new ArrayList<>();
        String self = V2TIMManager.getInstance().getLoginUser();
        synchronized (reactions) {
            Map<String, List<String>> map = reactions.get(msgID);
            if (map == null) return list;
            for (Map.Entry<String, List<String>> e : map.entrySet()) {
                if (e.getValue().isEmpty() && !keepEmpty) continue;
                V2TIMMessageReaction reaction = new V2TIMMessageReaction();
                reaction.setReactionID(e.getKey());
                reaction.setTotalUserCount(e.getValue().size());
                reaction.setReactedByMyself(self != null && e.getValue().contains(self));
                for (String userID : e.getValue()) {
                    if (reaction.getPartialUserList().size() >= maxUsers) break;
                    reaction.getPartialUserList().add(V2TIMManager.getInstance().profile(userID));
                }
                list.add(reaction);
            }
        }
        return list;
    }

    private void setReceiveOption(String conversationID, int opt) {
        synchronized (history) {
            receiveOptions.put(V2TIMManager.getInstance().getLoginUser() + "/" + conversationID, opt);
        }
        V2TIMManager.getConversationManager().onReceiveOption(conversationID, opt);
    }

    /** The owner's messages of one conversation (created empty). */
    private List<V2TIMMessage> store(String owner, String conversationID) {
        return history.computeIfAbsent(owner == null ? "" : owner, k -> new LinkedHashMap<>())
                .computeIfAbsent(conversationID, k -> new ArrayList<>());
    }

    private Map<String, List<V2TIMMessage>> mine() {
        String self = V2TIMManager.getInstance().getLoginUser();
        return history.computeIfAbsent(self == null ? "" : self, k -> new LinkedHashMap<>());
    }

    /** Every user's copy of one message. */
    private List<V2TIMMessage> copies(String msgID) {
        List<V2TIMMessage> found = new ArrayList<>();
        for (Map<String, List<V2TIMMessage>> owner : history.values()) {
            for (List<V2TIMMessage> list : owner.values()) {
                for (V2TIMMessage m : list) {
                    if (m.getMsgID().equals(msgID)) found.add(m);
                }
            }
        }
        return found;
    }

    private static String key(String userID, String groupID) {
        return groupID != null && !groupID.isEmpty() ? "group_" + groupID : "c2c_" + userID;
    }

    private static V2TIMMessage newMessage(int elemType) {
        V2TIMMessage message = new V2TIMMessage();
        message.setMsgID(UUID.randomUUID().toString());
        message.setElemType(elemType);
        message.setSender(V2TIMManager.getInstance().getLoginUser());
        message.setSelf(true);
        message.setTimestamp(System.currentTimeMillis() / 1000);
        return message;
    }
}

package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the IM SDK's message manager. There is no IM server: a sent message is
 * stored (sent at once when logged in) in its conversation's in-memory history, which the history,
 * find and search queries read; nothing arrives from others and no message is pinned. Message
 * extensions and reactions this client sets are kept per message and reported to the message
 * listeners; translation is unavailable.
 */
public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> extensions = new HashMap<>();
    private final Map<String, Map<String, List<String>>> reactions = new HashMap<>();
    private final Map<String, List<V2TIMMessage>> history = new HashMap<>();
    private final Map<String, Integer> receiveOptions = new HashMap<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
            V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        boolean group = groupID != null && !groupID.isEmpty();
        message.setUserID(group ? null : receiver);
        message.setGroupID(group ? groupID : null);
        message.setSender(V2TIMManager.getInstance().getLoginUser());
        message.setSelf(true);
        message.setTimestamp(System.currentTimeMillis() / 1000);
        if ((receiver == null || receiver.isEmpty()) && !group) {
            message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL);
            V2TIMManager.fail(callback, 6017, "no receiver");
            return message.getMsgID();
        }
        if (message.getSender() == null) {
            message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL);
            V2TIMManager.fail(callback, 6014, "not logged in");
            return message.getMsgID();
        }
        synchronized (history) {
            List<V2TIMMessage> list = history.computeIfAbsent(key(receiver, groupID), k -> new ArrayList<>());
            message.setSeq(list.size() + 1);
            list.add(message);
        }
        message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
        V2TIMManager.getConversationManager().onMessageSent(message);
        if (callback != null) SdkMain.post(() -> {
            callback.onProgress(100);
            callback.onSuccess(message);
        });
        return message.getMsgID();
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
            history.remove(key(userID, null));
        }
        V2TIMManager.getConversationManager().onHistoryCleared("c2c_" + userID);
        V2TIMManager.succeed(callback);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        synchronized (history) {
            history.remove(key(null, groupID));
        }
        V2TIMManager.getConversationManager().onHistoryCleared("group_" + groupID);
        V2TIMManager.succeed(callback);
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        synchronized (receiveOptions) {
            for (String userID : userIDList) receiveOptions.put(key(userID, null), opt);
        }
        V2TIMManager.succeed(callback);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        synchronized (receiveOptions) {
            receiveOptions.put(key(null, groupID), opt);
        }
        V2TIMManager.succeed(callback);
    }

    /** Newest first from the given message (exclusive) for older pages, oldest first for newer pages. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> page = new ArrayList<>();
        synchronized (history) {
            List<V2TIMMessage> list = history.get(key(option.getUserID(), option.getGroupID()));
            if (list != null) {
                boolean older = option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
                        || option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG;
                int anchor = option.getLastMsg() == null ? -1 : list.indexOf(option.getLastMsg());
                int count = option.getCount() <= 0 ? list.size() : option.getCount();
                if (older) {
                    for (int i = (anchor < 0 ? list.size() : anchor) - 1; i >= 0 && page.size() < count; i--) page.add(list.get(i));
                } else {
                    for (int i = anchor + 1; i < list.size() && page.size() < count; i++) page.add(list.get(i));
                }
            }
        }
        V2TIMManager.answer(callback, page);
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> found = new ArrayList<>();
        synchronized (history) {
            for (List<V2TIMMessage> list : history.values()) {
                for (V2TIMMessage message : list) {
                    if (messageIDList.contains(message.getMsgID())) found.add(message);
                }
            }
        }
        V2TIMManager.answer(callback, found);
    }

    public void getPinnedGroupMessageList(String groupID, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>());
    }

    /** Text messages of the stored history whose text holds any (OR) or all (AND) keywords, per conversation. */
    public void searchLocalMessages(V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        V2TIMMessageSearchResult result = new V2TIMMessageSearchResult();
        synchronized (history) {
            for (Map.Entry<String, List<V2TIMMessage>> e : history.entrySet()) {
                if (param.getConversationID() != null && !param.getConversationID().isEmpty()
                        && !param.getConversationID().equals(e.getKey())) continue;
                V2TIMMessageSearchResultItem item = new V2TIMMessageSearchResultItem();
                item.setConversationID(e.getKey());
                for (V2TIMMessage message : e.getValue()) {
                    if (matches(message, param)) item.getMessageList().add(message);
                }
                item.setMessageCount(item.getMessageList().size());
                if (item.getMessageCount() > 0) {
                    result.getMessageSearchResultItems().add(item);
                    result.setTotalCount(result.getTotalCount() + item.getMessageCount());
                }
            }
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

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        for (V2TIMMessage message : messages) message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED);
        V2TIMManager.succeed(callback);
    }

    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        if (!message.isSelf()) {
            V2TIMManager.fail(callback, 20016, "only own messages can be revoked");
            return;
        }
        message.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED);
        V2TIMManager.succeed(callback);
        SdkMain.post(() -> {
            for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvMessageRevoked(message.getMsgID(), null, "");
        });
    }

    public void pinGroupMessage(String groupID, V2TIMMessage message, boolean isPinned, V2TIMCallback callback) {
        V2TIMManager.fail(callback, 10010, "group message not found");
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

    public void getMessageReadReceipts(List<V2TIMMessage> messages, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        List<V2TIMMessageReceipt> receipts = new ArrayList<>();
        for (V2TIMMessage message : messages) {
            V2TIMMessageReceipt receipt = new V2TIMMessageReceipt();
            receipt.setMsgID(message.getMsgID());
            receipt.setUserID(message.getUserID());
            receipts.add(receipt);
        }
        V2TIMManager.answer(callback, receipts);
    }

    public void sendMessageReadReceipts(List<V2TIMMessage> messages, V2TIMCallback callback) {
        V2TIMManager.succeed(callback);
    }

    public void getGroupMessageReadMemberList(V2TIMMessage message, int filter, long nextSeq, int count,
            V2TIMValueCallback<V2TIMGroupMessageReadMemberList> callback) {
        V2TIMGroupMessageReadMemberList result = new V2TIMGroupMessageReadMemberList();
        result.setFinished(true);
        V2TIMManager.answer(callback, result);
    }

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
            result.setReactionList(reactionsOf(message.getMsgID(), maxUserCountPerReaction));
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
            if (users != null) {
                for (String userID : users) result.getUserInfoList().add(V2TIMManager.newProfile(userID));
            }
        }
        result.setFinished(true);
        V2TIMManager.answer(callback, result);
    }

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
        change.setReactionList(reactionsOf(message.getMsgID(), Integer.MAX_VALUE));
        List<V2TIMMessageReactionChangeInfo> changes = new ArrayList<>();
        changes.add(change);
        SdkMain.post(() -> {
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvMessageReactionsChanged(changes);
        });
    }

    private List<V2TIMMessageReaction> reactionsOf(String msgID, int maxUsers) {
        List<V2TIMMessageReaction> list = new ArrayList<>();
        String self = V2TIMManager.getInstance().getLoginUser();
        synchronized (reactions) {
            Map<String, List<String>> map = reactions.get(msgID);
            if (map == null) return list;
            for (Map.Entry<String, List<String>> e : map.entrySet()) {
                if (e.getValue().isEmpty()) continue;
                V2TIMMessageReaction reaction = new V2TIMMessageReaction();
                reaction.setReactionID(e.getKey());
                reaction.setTotalUserCount(e.getValue().size());
                reaction.setReactedByMyself(self != null && e.getValue().contains(self));
                for (String userID : e.getValue()) {
                    if (reaction.getPartialUserList().size() >= maxUsers) break;
                    reaction.getPartialUserList().add(V2TIMManager.newProfile(userID));
                }
                list.add(reaction);
            }
        }
        return list;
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

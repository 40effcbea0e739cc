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
 * Plain stand-in for the IM SDK's message manager. There is no IM server, so no history or pinned
 * messages exist and nothing arrives; message extensions and reactions this client sets are kept
 * per message in memory and reported to the message listeners; translation is unavailable.
 */
public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> extensions = new HashMap<>();
    private final Map<String, Map<String, List<String>>> reactions = new HashMap<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>());
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>());
    }

    public void getPinnedGroupMessageList(String groupID, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>());
    }

    public void searchLocalMessages(V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        V2TIMManager.answer(callback, new V2TIMMessageSearchResult());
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

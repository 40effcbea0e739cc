package com.chat.base.msgitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xinbida.wukongim.entity.WKMsg;

/**
 * Renders the chat items of one message type inside the chat list (ChatMsgAdapter), which gives it
 * its context and itself before creating any item.
 */
public abstract class WKChatBaseProvider {
    private Context context;
    private ChatMsgAdapter adapter;

    void attach(Context context, ChatMsgAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public Context getContext() {
        return context;
    }

    /** The chat list showing this provider's items; null before it shows any. */
    public ChatMsgAdapter getAdapter() {
        return adapter;
    }

    public abstract View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from);

    /** The message type this provider renders. */
    public abstract int getItemViewType();

    public abstract void setData(int position, View parentView, UiChatMsgItemEntity uiChatMsgItemEntity,
                                 WKChatIteMsgFromType from);

    /** The time and send status of an item; the base shows none. */
    public void setMsgTimeAndStatus(UiChatMsgItemEntity uiChatMsgItemEntity, View parentView,
                                    WKChatIteMsgFromType fromType) {
    }

    /**
     * The bubble's place in its sender's run: a neighbour time of 0 means the message before or
     * after it is not the same sender's.
     */
    public WKMsgBgType getMsgBgType(long preMsgTime, WKMsg msg, long nextMsgTime) {
        if (preMsgTime == 0) return nextMsgTime == 0 ? WKMsgBgType.single : WKMsgBgType.top;
        return nextMsgTime == 0 ? WKMsgBgType.bottom : WKMsgBgType.center;
    }

    /** A long press hands the item to the chat list's menu, when the item shows one. */
    public void addLongClick(View view, UiChatMsgItemEntity uiChatMsgItemEntity) {
        view.setOnLongClickListener(v -> uiChatMsgItemEntity.isShowChatItemPopupMenu && adapter != null
                && adapter.onLongClick(v, uiChatMsgItemEntity));
    }
}

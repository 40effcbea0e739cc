/*
 * Supplies the chat-list row for item view type 1. getChatViewItem builds a bare TextView aligned
 * by message direction, and setData later casts that same view back to TextView and fills it with
 * the message's display content.
 */
package com.chat.uikit.chat.provider;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.base.msgitem.UiChatMsgItemEntity;
import com.chat.base.msgitem.WKChatBaseProvider;
import com.chat.base.msgitem.WKChatIteMsgFromType;

/** Text messages (type 1) in the chat: the text, on the sender's side. */
public class WKTextProvider extends WKChatBaseProvider {
    @Override
    public View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from) {
        TextView view = new TextView(parentView.getContext());
        // Sent messages align to the end; every other from type aligns to the start.
        view.setGravity(from == WKChatIteMsgFromType.SEND ? Gravity.END : Gravity.START);
        return view;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    /**
     * parentView must be the TextView made by getChatViewItem, as the cast is unchecked; a missing
     * content model shows an empty string.
     */
    @Override
    public void setData(int position, View parentView, UiChatMsgItemEntity uiChatMsgItemEntity,
                        WKChatIteMsgFromType from) {
        ((TextView) parentView).setText(uiChatMsgItemEntity.wkMsg.baseContentMsgModel == null ? ""
                : uiChatMsgItemEntity.wkMsg.baseContentMsgModel.getDisplayContent());
        // Runs again on each bind, so a reused row gets the entity it now shows.
        addLongClick(parentView, uiChatMsgItemEntity);
    }
}

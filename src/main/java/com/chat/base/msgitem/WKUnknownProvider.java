/*
 * ChatMsgAdapter falls back to this provider for any message type without its own provider. It
 * shows a plain text line, placed at the end for sent messages and at the start for received ones.
 */
package com.chat.base.msgitem;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavio.com.R;

/** Items of a message type no provider is registered for: the unknown-message text. */
class WKUnknownProvider extends WKChatBaseProvider {
    @Override
    public View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from) {
        TextView view = new TextView(parentView.getContext());
        view.setGravity(from == WKChatIteMsgFromType.SEND ? Gravity.END : Gravity.START);
        return view;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    /**
     * The item view is the TextView built by getChatViewItem, which makes this cast hold.
     */
    @Override
    public void setData(int position, View parentView, UiChatMsgItemEntity uiChatMsgItemEntity,
                        WKChatIteMsgFromType from) {
        ((TextView) parentView).setText(R.string.base_unknow_msg);
    }
}

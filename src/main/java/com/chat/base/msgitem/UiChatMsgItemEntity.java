package com.chat.base.msgitem;

import com.xinbida.wukongim.entity.WKMsg;

/**
 * One row of the chat list: the message and the times (seconds, 0 for none) of the same sender's
 * messages right before and after it, which group bubbles into runs.
 */
public class UiChatMsgItemEntity {
    public WKMsg wkMsg;
    public long preMsgTime;
    public long nextMsgTime;
    /** Whether a long press opens the message menu. */
    public boolean isShowChatItemPopupMenu = true;

    public UiChatMsgItemEntity(WKMsg wkMsg) {
        this.wkMsg = wkMsg;
    }
}

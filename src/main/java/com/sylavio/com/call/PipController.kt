/*
 * Renders call-record messages of view type 9989 as one plain TextView. getChatViewItem builds the
 * view and aligns it by who sent the message, and setData fills it with the call's media and
 * outcome.
 */
package com.sylavio.com.call

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chat.base.msgitem.UiChatMsgItemEntity
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import java.util.Locale

/** Shows a call record (message type 9989) in the chat: the media and how the call ended. */
class PipController : WKChatBaseProvider() {
    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View =
        TextView(parentView.context).apply {
            // Received messages sit at the start edge, and every other sender type sits at the
            // end.
            gravity = if (from == WKChatIteMsgFromType.RECEIVED) Gravity.START else Gravity.END
        }

    override fun getItemViewType(): Int = 9989

    override fun setData(position: Int, parentView: View, uiChatMsgItemEntity: UiChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // Content of another type, or null, falls back to a default record instead of failing.
        val record = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as? CallRecordContent ?: CallRecordContent()
        val media = if (record.callType == 1) "视频通话" else "语音通话"
        // Any result other than 0, 2 or 3 shows the duration: second = 125 gives 125/60 = 2 and
        // 125%60 = 5, so 通话时长 02:05.
        val result = when (record.resultType) {
            0 -> "已取消"
            2 -> "对方无应答"
            3 -> "已拒绝"
            else -> String.format(Locale.ROOT, "通话时长 %02d:%02d", record.second / 60, record.second % 60)
        }
        (parentView as TextView).text = "$media $result"
    }
}

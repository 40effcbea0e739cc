/*
 * Renders a chat row for a red packet message and handles taps on it. When RedPacketConfig is
 * disabled, setData hides the packet card and binds a fallback bubble with the unknown-message
 * string. Otherwise it picks the newest packet model, which may be an edited copy from the
 * message's remote extra. It then maps that model to a status text and card drawable, mirrors
 * gravity and margins by message direction, and wires click and long click. A click opens one
 * tagged dialog, and the dialog's result callback asks the adapter to rebind only that row, which
 * runs setData again.
 */
package com.sylavio.com.redpacket

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.sylavio.com.R
import com.chat.base.config.AccountConfig
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKMsgBgType
import com.chat.base.msgitem.UiChatMsgItemEntity
import com.chat.base.ui.components.AvatarView
import com.chat.base.utils.TimeFormatter
import com.chat.base.views.BubbleLayout
import app.redpacket.RedPacketChecker
import app.redpacket.RedPacketConfig
import app.redpacket.RedPacketMessage
import java.util.Locale
import org.json.JSONObject

class RedPacketChatProvider : WKChatBaseProvider() {
    /**
     * Lets buildDisplayState choose the status text and the card drawable together in a single
     * branch.
     */
    private data class DisplayState(
        val text: String,
        val imageRes: Int
    )

    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        return LayoutInflater.from(context).inflate(R.layout.chat_item_red_packet, parentView, false)
    }

    override fun getItemViewType(): Int = 21

    override fun setData(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: UiChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        val view = parentView.findViewById<View>(R.id.redPacketView)
        val unavailableBubble = parentView.findViewById<BubbleLayout>(R.id.redPacketUnavailableBubble)
        // Both views come from the same inflated layout, so every bind sets both visibilities,
        // because a recycled row may last have been bound in the other mode.
        if (!RedPacketConfig.isEnabled()) {
            view.visibility = View.GONE
            unavailableBubble.visibility = View.VISIBLE
            bindUnavailableMessage(parentView, unavailableBubble, uiChatMsgItemEntity, from)
            return
        }
        unavailableBubble.visibility = View.GONE
        view.visibility = View.VISIBLE
        // This may be an edited copy rather than the base content; the greeting, status and click
        // all use the same resolved object.
        val packet = resolveRedPacket(uiChatMsgItemEntity)
        val displayState = buildDisplayState(packet)
        val contentLayout = parentView.findViewById<LinearLayout>(R.id.contentLayout)
        contentLayout.gravity = if (from == WKChatIteMsgFromType.RECEIVED) {
            Gravity.START
        } else {
            Gravity.END
        }

        // A null or blank greeting falls back to the fixed default greeting.
        parentView.findViewById<TextView>(R.id.redPacketGreetingTv).text =
            packet.greeting.orEmpty().ifBlank { "恭喜发财，大吉大利" }
        parentView.findViewById<TextView>(R.id.redPacketStatusTv).text = displayState.text

        parentView.findViewById<ImageView>(R.id.redPacketBackgroundIv).apply {
            setImageResource(displayState.imageRes)
            // 中文注释：发送方向的消息水平翻转背景图。
            scaleX = if (from == WKChatIteMsgFromType.RECEIVED) 1f else -1f
        }

        // The 75/12 dp text margins swap sides by direction so they follow the background, which
        // is flipped for sent messages.
        val textLayout = parentView.findViewById<View>(R.id.redPacketTextLayout)
        (textLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            if (from == WKChatIteMsgFromType.RECEIVED) {
                params.marginStart = dpToPx(75)
                params.marginEnd = dpToPx(12)
            } else {
                params.marginStart = dpToPx(12)
                params.marginEnd = dpToPx(75)
            }
            textLayout.layoutParams = params
        }

        (view.layoutParams as? LinearLayout.LayoutParams)?.let { layoutParams ->
            // 中文注释：接收的消息在起始侧留 8dp，发送的消息在末尾侧留 8dp。
            if (from == WKChatIteMsgFromType.RECEIVED) {
                layoutParams.marginStart = dpToPx(8)
                layoutParams.marginEnd = 0
            } else {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = dpToPx(8)
            }
            view.layoutParams = layoutParams
        }

        // The avatar view sits outside this row's own views and is adjusted on every bind.
        updateAvatarLayout(parentView, uiChatMsgItemEntity, from)

        // The listener captures the packet and position from this bind; rebinding the row replaces
        // it.
        view.setOnClickListener { openRedPacketDialog(packet, position, it) }
        addLongClick(view, uiChatMsgItemEntity)
    }

    override fun setMsgTimeAndStatus(
        uiChatMsgItemEntity: UiChatMsgItemEntity,
        parentView: View,
        fromType: WKChatIteMsgFromType
    ) {
        super.setMsgTimeAndStatus(uiChatMsgItemEntity, parentView, fromType)
        // Runs after super so the edited label stays hidden whatever the base class decided.
        parentView.findViewById<View>(R.id.editedTv)?.visibility = View.GONE
        // The message timestamp is in seconds and is scaled to milliseconds; today's messages show
        // only the time, and older ones get the formatted date in front.
        parentView.findViewById<TextView>(R.id.msgTimeTv)?.let { textView ->
            val time = uiChatMsgItemEntity.wkMsg.timestamp * 1000L
            val timeFormatter = TimeFormatter.getInstance()
            val timeList = timeFormatter.formatTime(time)
            textView.text = if (timeFormatter.isToday) {
                timeList
            } else {
                String.format("%s %s", timeFormatter.formatDate(time), timeList)
            }
        }
    }

    /**
     * The current user's own receipt is checked first, so it wins over any status. For example,
     * status "expired" with the current uid in receivedUids still gives the received text and
     * drawable.
     */
    private fun buildDisplayState(packet: RedPacketMessage): DisplayState {
        return if (isCurrentUserReceived(packet)) {
            DisplayState(
                "已领取",
                R.drawable.red_packet_card_received
            )
        } else {
            // Lowercased with Locale.ROOT, so "FINISHED" or "Expired" match the comparisons below
            // whatever the device locale is.
            val status = packet.redpacketStatus.orEmpty().lowercase(Locale.ROOT)
            when {
                // A packet number that RedPacketChecker treats as blank shows the same text and
                // drawable as the received branch.
                RedPacketChecker.isBlankNo(packet.redpacketNo.orEmpty()) -> DisplayState(
                    "已领取",
                    R.drawable.red_packet_card_received
                )
                status == "finished" -> DisplayState(
                    "已领完",
                    R.drawable.red_packet_card_inactive
                )
                status == "expired" -> DisplayState(
                    "已过期",
                    R.drawable.red_packet_card_inactive
                )
                // Exclusive packets name the receiver and fall back to a fixed member label when
                // receiverName is null or blank.
                packet.packetType.orEmpty() == "exclusive" -> DisplayState(
                    "专属红包 · 仅" + packet.receiverName.orEmpty().ifBlank { "指定成员" } + "可领取",
                    R.drawable.red_packet_card_active
                )
                else -> DisplayState(
                    packet.redpacketStatusText.orEmpty().ifBlank { "领取红包" },
                    R.drawable.red_packet_card_active
                )
            }
        }
    }

    /**
     * A blank current uid always yields false, and a null receivedUids is treated as empty.
     */
    private fun isCurrentUserReceived(packet: RedPacketMessage): Boolean {
        val currentUid = AccountConfig.getInstance().uid.orEmpty()
        return currentUid.isNotBlank() && packet.receivedUids.orEmpty().contains(currentUid)
    }

    /**
     * Uses three sources in order: the cached edit model if its packet number matches the base
     * one, then a fresh parse of the contentEdit string, then the base content. The base content
     * must be a RedPacketMessage because the cast is unchecked.
     */
    private fun resolveRedPacket(uiChatMsgItemEntity: UiChatMsgItemEntity): RedPacketMessage {
        val current = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as RedPacketMessage
        val contentEditModel = uiChatMsgItemEntity.wkMsg.remoteExtra?.contentEditMsgModel
        if (contentEditModel is RedPacketMessage && contentEditModel.redpacketNo.orEmpty() == current.redpacketNo.orEmpty()) {
            return contentEditModel
        }
        val parsed = parseRedPacket(uiChatMsgItemEntity.wkMsg.remoteExtra?.contentEdit.orEmpty(), current.redpacketNo.orEmpty())
            ?: return current
        // Caches the parsed model on the remote extra so the next bind takes the cheaper first
        // path.
        uiChatMsgItemEntity.wkMsg.remoteExtra?.contentEditMsgModel = parsed
        return parsed
    }

    /**
     * Returns null for blank input, malformed JSON (caught by runCatching), or a packet number
     * that is blank or differs from the expected one. The return inside the inlined lambda exits
     * this function.
     */
    private fun parseRedPacket(contentEdit: String, expectedRedPacketNo: String): RedPacketMessage? {
        if (contentEdit.isBlank()) {
            return null
        }
        return kotlin.runCatching {
            val jsonObject = JSONObject(contentEdit)
            // 中文注释："content_edit" 可能是嵌套对象，也可能是 JSON 字符串。
            val payload = jsonObject.optJSONObject("content_edit")
                ?: jsonObject.optString("content_edit").takeIf { it.startsWith("{") }?.let(::JSONObject)
                ?: jsonObject
            val redPacketNo = payload.optString("redpacket_no")
            if (redPacketNo.isBlank() || redPacketNo != expectedRedPacketNo) {
                return null
            }
            RedPacketMessage().apply { decodeMsg(payload) }
        }.getOrNull()
    }

    /**
     * The avatar is looked up two parents above the row, and it is skipped silently if that parent
     * or its layout params have a different type.
     */
    private fun updateAvatarLayout(parentView: View, entity: UiChatMsgItemEntity, fromType: WKChatIteMsgFromType) {
        (parentView.parent?.parent as? ViewGroup)?.findViewById<AvatarView?>(R.id.avatarView)?.apply {
            (layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                params.gravity = if (fromType == WKChatIteMsgFromType.RECEIVED) {
                    Gravity.TOP or Gravity.START
                } else {
                    Gravity.TOP or Gravity.END
                }
                val msgBgType = getMsgBgType(entity.preMsgTime, entity.wkMsg, entity.nextMsgTime)
                // Adds 20 dp of top margin only for received messages in channel type 2 that have
                // the popup menu flag set and a single or top bubble; every other case gets 2 dp.
                params.topMargin = when {
                    fromType == WKChatIteMsgFromType.RECEIVED &&
                        entity.wkMsg.channelType.toInt() == 2 &&
                        entity.isShowChatItemPopupMenu &&
                        (msgBgType == WKMsgBgType.single || msgBgType == WKMsgBgType.top) -> dpToPx(20)
                    else -> dpToPx(2)
                }
                layoutParams = params
            }
        }
    }

    /**
     * The fragment tag check stops a second tap from stacking another dialog, and a context that
     * is not an AppCompatActivity opens nothing.
     */
    private fun openRedPacketDialog(packet: RedPacketMessage, position: Int, view: View) {
        val activity = context as? AppCompatActivity
        if (activity == null || activity.supportFragmentManager.findFragmentByTag("RedPacketDialog") != null) {
            return
        }
        // Only the packet number is passed, so the dialog works from the number alone.
        val dialog = RedPacketDialogFragment.newInstance(packet.redpacketNo.orEmpty())
        dialog.setResultCallback { redPacketNo ->
            refreshRedPacketItem(position, redPacketNo)
        }
        dialog.show(activity.supportFragmentManager, "RedPacketDialog")
    }

    /**
     * The callback can fire after the list has changed, so the stored position is checked for
     * range and for the same packet number. For example, if a row is inserted above, the entity at
     * that position has another number and nothing is refreshed.
     */
    private fun refreshRedPacketItem(position: Int, redPacketNo: String) {
        val adapter = adapter ?: return
        if (position !in 0 until adapter.data.size) {
            return
        }
        val entity = adapter.data[position]
        val packet = entity.wkMsg.baseContentMsgModel as? RedPacketMessage ?: return
        if (packet.redpacketNo.orEmpty() != redPacketNo) {
            return
        }
        // 中文注释：只刷新对应的列表项。
        adapter.notifyItemChanged(position)
    }

    private fun bindUnavailableMessage(
        parentView: View,
        unavailableBubble: BubbleLayout,
        uiChatMsgItemEntity: UiChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        // Uses the same direction gravity as the normal path, so the fallback bubble lines up with
        // the side the card would use.
        val contentLayout = parentView.findViewById<LinearLayout>(R.id.contentLayout)
        contentLayout.gravity = if (from == WKChatIteMsgFromType.RECEIVED) {
            Gravity.START
        } else {
            Gravity.END
        }
        // The bubble shape comes from the neighbouring message times, in the same way as the
        // avatar margin.
        unavailableBubble.setBg(getMsgBgType(uiChatMsgItemEntity.preMsgTime, uiChatMsgItemEntity.wkMsg, uiChatMsgItemEntity.nextMsgTime), from, -3)
        parentView.findViewById<TextView>(R.id.redPacketUnavailableTv).apply {
            text = this@RedPacketChatProvider.context.getString(R.string.base_unknow_msg)
            setTextColor(
                ContextCompat.getColor(
                    this@RedPacketChatProvider.context,
                    if (from == WKChatIteMsgFromType.SEND) R.color.send_text_color else R.color.colorDark
                )
            )
        }
        // Clears the click listener, so the fallback bubble keeps only the long-click behaviour.
        unavailableBubble.setOnClickListener(null)
        addLongClick(unavailableBubble, uiChatMsgItemEntity)
    }

    /**
     * Rounds to the nearest pixel instead of truncating; for example, 8 dp at density 1.33 is
     * 10.64, plus 0.5 gives 11.14, which becomes 11 rather than 10.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}

/*
 * Builds one chat screen from the extras that show() writes. initPresenter resolves the channel
 * from the IM and falls back to a bare WKChannel for an unknown id. initView, which reads that
 * channel, sets the title, adds menu entries by channel type, loads the stored messages and
 * scrolls to one of them. Call entries go out as EventBus invocations that carry this activity as
 * the CallMenu.ConversationContext, which gives back the channel and the activity.
 */
package com.chat.uikit.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.group.adapter.GroupMemberAdapter
import app.ui.binding.ActChatLayoutBinding
import com.chat.base.base.WKBaseActivity
import com.chat.base.endpoint.entity.CallMenu
import com.chat.base.endpoint.entity.ChatViewParams
import com.chat.base.msgitem.ChatMsgAdapter
import com.chat.base.msgitem.UiChatMsgItemEntity
import com.chat.groupmanage.entity.GroupMemberEntity
import com.chat.uikit.chat.search.member.SearchWithMemberActivity
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.entity.WKMsg
import com.xinbida.wukongim.msgmodel.WKTextContent
import event.EventBus
import uikitres.ChatLayoutIds

/**
 * The chat screen of one channel, the one handler of chat_show_chat_view: the channel's messages
 * through the providers CallViewController holds, a text box that sends through the IM, and the
 * channel's menu: voice and video call for a one-to-one chat, the member list and a group call for a group.
 */
class ChatActivity : WKBaseActivity<ActChatLayoutBinding>(), CallMenu.ConversationContext {
    /**
     * Set only in initPresenter; reading it before then throws.
     */
    private lateinit var chatChannel: WKChannel
    /**
     * The adapter holds this same list, so rows appear by changing items and then notifying the
     * adapter.
     */
    private val items = ArrayList<UiChatMsgItemEntity>()
    private val adapter = ChatMsgAdapter(items)

    override fun getViewBinding(): ActChatLayoutBinding {
        return DataBindingUtil.inflate(layoutInflater, ChatLayoutIds.act_chat_layout, null, false)
    }

    override fun initPresenter() {
        // A missing channelId becomes empty; a missing channelType defaults to 1, the type that
        // gets the call entries.
        val channelId = intent.getStringExtra("channelId").orEmpty()
        val channelType = intent.getByteExtra("channelType", 1.toByte())
        chatChannel = WKIM.getInstance().channelManager.getChannel(channelId, channelType)
            ?: WKChannel(channelId, channelType)
    }

    override fun initView() {
        val remark = chatChannel.channelRemark
        // The remark first, then the name, then the channel id.
        wkVBinding.titleText.text = if (!remark.isNullOrEmpty()) remark else chatChannel.channelName ?: chatChannel.channelID
        initAdapter(wkVBinding.messageList, adapter)
        // Type 1 gets voice (CallMenu 0) and video (CallMenu 1); every other type gets the group
        // entries.
        if (chatChannel.channelType == 1.toByte()) {
            addMenu("语音通话") { EventBus.getInstance().invoke("wk_p2p_call", CallMenu(this, 0)) }
            addMenu("视频通话") { EventBus.getInstance().invoke("wk_p2p_call", CallMenu(this, 1)) }
        } else {
            addMenu("群成员") { toggleMembers() }
            addMenu("群通话") { EventBus.getInstance().invoke("create_video_call", CallMenu(this, 1)) }
        }
        items.addAll(WKIM.getInstance().msgManager.getChannelMessages(chatChannel.channelID, chatChannel.channelType)
            .map { UiChatMsgItemEntity(it) })
        adapter.notifyDataSetChanged()
        // Opened at a message (a search hit) when its order sequence is given, else at the latest.
        val tipsOrderSeq = intent.getLongExtra("tipsOrderSeq", 0L)
        // With tipsOrderSeq 0 the predicate is false for every item, so target is -1 and the list
        // goes to its end; an order sequence not among the loaded messages does the same.
        val target = items.indexOfFirst { tipsOrderSeq > 0 && it.wkMsg.orderSeq == tipsOrderSeq }
        wkVBinding.messageList.scrollToPosition(if (target >= 0) target else items.size - 1)
    }

    override fun initListener() {
        wkVBinding.sendContainer.setOnClickListener { send() }
    }

    private fun addMenu(text: String, onClick: () -> Unit) {
        val item = TextView(this)
        item.text = text
        item.setPadding(16, 0, 16, 0)
        item.setOnClickListener { onClick() }
        wkVBinding.rightBar.addView(item)
    }

    /** An empty text is not sent; a sent one shows at the end of the list. */
    private fun send() {
        // Surrounding spaces are trimmed, so input of only whitespace is dropped.
        val text = wkVBinding.inputEdit.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) return
        val msg = WKMsg()
        msg.channelID = chatChannel.channelID
        msg.channelType = chatChannel.channelType
        // The message carries type 1 with its text in a WKTextContent.
        msg.type = 1
        msg.baseContentMsgModel = WKTextContent(text)
        WKIM.getInstance().msgManager.sendMessage(msg)
        wkVBinding.inputEdit.setText("")
        // The sent message is appended locally; the list is not reloaded from the IM.
        items.add(UiChatMsgItemEntity(msg))
        adapter.notifyItemInserted(items.size - 1)
        wkVBinding.messageList.scrollToPosition(items.size - 1)
    }

    /** The group's members; a tap lists the messages that member sent here. */
    private fun toggleMembers() {
        val list = wkVBinding.suggestionList
        // A second tap hides the list; the list is rebuilt from the IM each time it opens.
        if (list.visibility == View.VISIBLE) {
            list.visibility = View.GONE
            return
        }
        val members = WKIM.getInstance().channelMembersManager.getMembers(chatChannel.channelID, chatChannel.channelType)
            .map { member -> GroupMemberEntity().also { it.itemType = 1; it.channelMember = member } }
        val memberAdapter = GroupMemberAdapter(members)
        memberAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, SearchWithMemberActivity::class.java)
            intent.putExtra("channelID", chatChannel.channelID)
            // members is the list the adapter was built from, so position indexes it directly.
            intent.putExtra("fromUID", members[position].channelMember.memberUID)
            startActivity(intent)
        }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = memberAdapter
        list.visibility = View.VISIBLE
    }

    override fun getChannel(): WKChannel = chatChannel

    override fun getChatActivity(): Activity = this

    companion object {
        /** Opens the chat that the params name, from their activity. */
        @JvmStatic
        fun show(params: ChatViewParams) {
            // These extra keys must match the ones initPresenter and initView read.
            val intent = Intent(params.activity, ChatActivity::class.java)
            intent.putExtra("channelId", params.channelId)
            intent.putExtra("channelType", params.channelType)
            intent.putExtra("tipsOrderSeq", params.tipsOrderSeq)
            // The chat starts in a new task only when isNewTask is set.
            if (params.isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            params.activity.startActivity(intent)
        }
    }
}

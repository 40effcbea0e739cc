/*
 * Shows a full-screen dialog for one red packet, identified by the number handed to newInstance.
 * Once the view exists it fetches the packet detail, and bindDetail picks a state: receivable,
 * opened, finished, expired or unavailable. Each state sets the background, the texts and which
 * click targets respond. Tapping the centre view claims the packet, notifies the caller, then
 * reloads the detail in a mode that opens RedPacketRecordsActivity and dismisses the dialog. Both
 * requests share the isRequesting flag, and each network callback returns early once the fragment
 * is no longer added.
 */
package com.sylavio.com.redpacket

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.sylavio.com.R
import app.redpacket.RedPacketChecker
import app.redpacket.RedPacketConfig
import app.redpacket.RedPacketModel
import app.network.SimpleResponseCallback
import com.chat.base.config.ApiConfig
import com.chat.base.ui.components.AvatarView
import com.chat.base.utils.ToastUtils
import com.xinbida.wukongim.WKIM

import callback.OneArgFunction

import imageloader.ImageLoader

class RedPacketDialogFragment : DialogFragment() {
    companion object {
        /**
         * onCreate reads the number back under this same "redpacket_no" key; a fragment created
         * without it gets a blank number and dismisses itself.
         */
        fun newInstance(redpacketNo: String): RedPacketDialogFragment =
            RedPacketDialogFragment().apply {
                arguments = Bundle().apply { putString("redpacket_no", redpacketNo) }
            }
    }

    private lateinit var backgroundIv: ImageView
    private lateinit var avatarView: AvatarView
    private lateinit var senderTv: TextView
    private lateinit var greetingTv: TextView
    private lateinit var infoTv: TextView
    private lateinit var actionTv: TextView
    private lateinit var openTouchView: View
    private lateinit var loadingView: ProgressBar

    /**
     * Stays empty until onCreate reads the arguments. It is the key sent to both requests, to
     * RedPacketChecker, to the result callback and to the records screen.
     */
    private var redPacketNo = ""
    /**
     * Set before each detail or receive request and cleared by the callbacks that run while the
     * fragment is added, so only one request is in flight at a time.
     */
    private var isRequesting = false
    /**
     * Receives the packet number each time the packet is known to be received; cleared in
     * onDestroy.
     */
    private var resultCallback: OneArgFunction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips reading the arguments, so redPacketNo stays blank and onViewCreated
        // never starts a load.
        if (!RedPacketConfig.isEnabled()) {
            dismissAllowingStateLoss()
            return
        }
        redPacketNo = arguments?.getString("redpacket_no").orEmpty()
        // The view may still be created after this dismiss, but the blank check in onViewCreated
        // keeps it from loading.
        if (redPacketNo.isBlank()) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_red_packet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backgroundIv = view.findViewById(R.id.redPacketDialogBackgroundIv)
        avatarView = view.findViewById(R.id.redPacketSenderAvatarView)
        avatarView.setSize(42f, 21f)
        senderTv = view.findViewById(R.id.redPacketSenderTv)
        greetingTv = view.findViewById(R.id.redPacketGreetingTv)
        infoTv = view.findViewById(R.id.redPacketInfoTv)
        actionTv = view.findViewById(R.id.redPacketActionTv)
        openTouchView = view.findViewById(R.id.redPacketOpenTouchView)
        loadingView = view.findViewById(R.id.redPacketLoadingView)
        // The mask fills the screen around the content, so tapping outside the card closes the
        // dialog.
        view.findViewById<View>(R.id.redPacketMaskView).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Consume clicks on the content so they don't reach the mask
        view.findViewById<View>(R.id.redPacketDialogContent).setOnClickListener { }
        view.findViewById<View>(R.id.redPacketCloseIv).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // This default handler is set again by showReceivable and replaced with a reload by
        // showError.
        openTouchView.setOnClickListener {
            receivePacket()
        }
        if (redPacketNo.isNotBlank()) {
            loadDetail()
        }
    }

    override fun onStart() {
        super.onStart()
        // Outside touches are left to the mask view rather than to the dialog's own cancel
        // handling.
        dialog?.setCanceledOnTouchOutside(false)
        // A transparent, undimmed, full-screen window lets the layout draw its own mask and
        // centred card. It is set in onStart because the dialog window exists by then.
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.attributes = window.attributes.apply {
                dimAmount = 0f
                gravity = Gravity.CENTER
            }
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Held only in a field, not in the arguments bundle, so the caller sets it after creating the
     * fragment.
     */
    fun setResultCallback(callback: OneArgFunction?) {
        this.resultCallback = callback
    }

    override fun onDestroy() {
        resultCallback = null
        super.onDestroy()
    }

    private fun loadDetail(openRecordsOnSuccess: Boolean = false) {
        // A repeat call during a request is dropped. Otherwise it shows the loading state, then
        // binds the result, opens the records screen, or shows a retryable error.
        if (isRequesting) return
        isRequesting = true
        showLoading()
        RedPacketModel().getRedPacketDetail(redPacketNo, object : SimpleResponseCallback<RedPacketDetail> {
            override fun onSuccess(result: RedPacketDetail) {
                if (!isAdded) return
                isRequesting = false
                // Notifies even on a plain view, so a packet received earlier still gets marked
                // checked.
                if (result.my_received) {
                    notifyResult()
                }
                if (openRecordsOnSuccess) {
                    openRecords()
                } else {
                    bindDetail(result)
                }
            }

            override fun onFail(code: Int, msg: String) {
                if (!isAdded) return
                isRequesting = false
                showError(msg)
            }
        })
    }

    private fun receivePacket() {
        // The flag and the disabled view together mean rapid taps send only one receive request.
        if (isRequesting || !openTouchView.isEnabled) return
        isRequesting = true
        openTouchView.isEnabled = false
        loadingView.visibility = View.VISIBLE
        RedPacketModel().receiveRedPacket(redPacketNo, object : SimpleResponseCallback<RedPacketReceiveResult> {
            override fun onSuccess(result: RedPacketReceiveResult) {
                if (!isAdded) return
                // This has to be cleared before the loadDetail call below, or that call's own
                // isRequesting guard would return at once.
                isRequesting = false
                notifyResult()
                ToastUtils.getInstance().showToast("已领取 ${formatAmount(result.amount)}")
                // With openRecordsOnSuccess set, the reload ends in openRecords and dismissal
                // instead of binding the card again.
                loadDetail(openRecordsOnSuccess = true)
            }

            override fun onFail(code: Int, msg: String) {
                if (!isAdded) return
                isRequesting = false
                ToastUtils.getInstance().showToast(msg.ifBlank { "领取失败" })
                // After a failed claim the detail is reloaded, so the card shows the current
                // status, for example finished or already received.
                loadDetail()
            }
        })
    }

    private fun bindDetail(detail: RedPacketDetail) {
        val senderName = detail.sender_name.orEmpty().ifBlank { "好友" }
        senderTv.text = "${senderName}的红包"
        loadAvatar(detail.sender_uid.orEmpty())
        loadingView.visibility = View.GONE
        // Branch order matters. my_received beats any status, finished is checked before expired,
        // and can_receive only counts when neither status matched. Example: my_received false and
        // status "EXPIRED" leads to showExpired.
        when {
            detail.my_received -> {
                showOpenState(detail, "已领取，点击查看详情")
            }
            detail.status.equals("finished", ignoreCase = true) -> {
                showOpenState(detail, "该红包已领完，点击查看领取记录")
            }
            detail.status.equals("expired", ignoreCase = true) -> {
                showExpired(detail)
            }
            detail.can_receive -> {
                showReceivable(detail)
            }
            else -> {
                showOpenState(detail, detail.unavailable_reason.orEmpty().ifBlank { "暂不可领取，点击查看详情" })
            }
        }
    }

    private fun showReceivable(detail: RedPacketDetail) {
        backgroundIv.setImageResource(R.drawable.red_packet_dialog_open)
        // Puts the receive handler back, because showError may have left a reload handler on the
        // same view.
        openTouchView.setOnClickListener { receivePacket() }
        openTouchView.isEnabled = true
        actionTv.visibility = View.GONE
        greetingTv.text = detail.greeting.orEmpty().ifBlank { "恭喜发财，大吉大利" }
        // For an exclusive packet the receiver's name, or a placeholder, replaces the expiry line.
        infoTv.text = if (detail.packet_type.equals("exclusive", ignoreCase = true)) {
            val receiverName = detail.receiver_name.orEmpty().ifBlank { "指定成员" }
            "专属红包，仅${receiverName}可领取"
        } else {
            formatExpiry(detail)
        }
    }

    private fun showOpenState(detail: RedPacketDetail, message: String) {
        backgroundIv.setImageResource(R.drawable.red_packet_dialog_open)
        greetingTv.text = detail.greeting.orEmpty().ifBlank { "恭喜发财，大吉大利" }
        infoTv.text = message
        // The centre view stops responding; the records screen is reached through actionTv
        // instead.
        openTouchView.isEnabled = false
        actionTv.visibility = View.VISIBLE
        actionTv.setOnClickListener { openRecords() }
    }

    private fun showExpired(detail: RedPacketDetail) {
        backgroundIv.setImageResource(R.drawable.red_packet_dialog_expired)
        openTouchView.isEnabled = false
        actionTv.visibility = View.GONE
        greetingTv.text = "该红包已超过24小时"
        // A blank expiry is filtered out, so no empty second line is joined on.
        infoTv.text = listOf("如已领取，可在钱包余额中查看", formatExpiry(detail))
            .filter { it.isNotBlank() }
            .joinToString("\n")
    }

    private fun showLoading() {
        backgroundIv.setImageResource(R.drawable.red_packet_dialog_open)
        senderTv.text = "红包"
        greetingTv.text = "正在加载红包信息..."
        infoTv.text = ""
        openTouchView.isEnabled = false
        actionTv.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
    }

    private fun showError(message: String) {
        loadingView.visibility = View.GONE
        backgroundIv.setImageResource(R.drawable.red_packet_dialog_open)
        openTouchView.isEnabled = true
        // In the error state the centre view retries the detail load; showReceivable restores the
        // receive handler later.
        openTouchView.setOnClickListener { loadDetail() }
        actionTv.visibility = View.GONE
        senderTv.text = "红包信息加载失败"
        greetingTv.text = message.ifBlank { "请检查网络后重试" }
        infoTv.text = "点击中间按钮重新加载"
    }

    private fun loadAvatar(senderUid: String) {
        // Leaves the avatar unchanged when the fragment has no activity or the uid is blank.
        val activity = activity ?: return
        if (senderUid.isBlank()) return
        val channel = WKIM.getInstance().channelManager.getChannel(senderUid, 1.toByte())
        val avatar = channel?.avatar.orEmpty()
        // Uses the channel's stored avatar path made absolute if there is one, otherwise the
        // uid-based avatar URL; the cache key comes from the channel or is empty.
        val avatarUrl = if (avatar.isNotBlank()) ApiConfig.getFullUrl(avatar) else ApiConfig.getAvatarUrl(senderUid, 1.toByte())
        ImageLoader.getInstance().display(activity, avatarUrl, channel?.avatarCacheKey.orEmpty(), avatarView.imageView)
    }

    private fun formatAmount(amount: Long): String {
        // The amount is split into hundreds and a two-digit remainder: 12345 gives "¥123.45" and 5
        // gives "¥0.05".
        return String.format("¥%d.%02d", amount / 100, amount % 100)
    }

    private fun formatExpiry(detail: RedPacketDetail): String {
        val value = detail.expires_at.orEmpty()
        if (value.isBlank()) return ""
        // Replaces "T" with a space, then cuts off everything from the first "+" and then from the
        // first "Z", dropping a "+hh:mm" or "Z" suffix.
        return "有效期至 ${value.replace("T", " ").substringBefore("+").substringBefore("Z")}"
    }

    private fun notifyResult() {
        // Records the packet as checked before the callback runs, so anything the callback reads
        // through RedPacketChecker already sees it.
        RedPacketChecker.markChecked(redPacketNo)
        resultCallback?.invoke(redPacketNo)
    }

    private fun openRecords() {
        // When detached it neither navigates nor dismisses; otherwise the records screen gets the
        // number under the same "redpacket_no" key and the dialog closes.
        val context = context ?: return
        startActivity(
            Intent(context, RedPacketRecordsActivity::class.java)
                .putExtra("redpacket_no", redPacketNo)
        )
        dismissAllowingStateLoss()
    }
}

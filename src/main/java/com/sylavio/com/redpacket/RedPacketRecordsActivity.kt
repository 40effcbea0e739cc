/*
 * Shows the details of one red packet whose id comes from the launching intent. initPresenter
 * stores the id, and initView reads it, so initView depends on initPresenter having filled it.
 * initView closes the screen when the feature is off or the id is blank; otherwise it calls
 * loadDetail. loadDetail clears the views and asks RedPacketModel for the detail. On success,
 * bindDetail fills the header, the user's own share, the status and the summary, and bindRecords
 * adds one row per receive record through createRecordView, with amounts shown via formatAmount
 * and times via formatTime.
 */
package com.sylavio.com.redpacket

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.network.SimpleResponseCallback
import app.redpacket.RedPacketConfig
import app.redpacket.RedPacketModel
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.AccountConfig
import com.chat.base.config.ApiConfig
import com.chat.base.ui.components.AvatarView
import com.sylavio.com.R
import com.xinbida.wukongim.WKIM
import databinding.ActivityRedPacketRecordsBinding
import app.meeting.StatusBarUtils
import imageloader.ImageLoader
import java.util.Locale

class RedPacketRecordsActivity : WKBaseActivity<ActivityRedPacketRecordsBinding>() {

    companion object

    /**
     * Stays empty when the intent carries no such extra, and an empty value makes initView close
     * the activity before any request is made.
     */
    private var redPacketNo = ""

    override fun getViewBinding(): ActivityRedPacketRecordsBinding {
        return ActivityRedPacketRecordsBinding.inflate(layoutInflater)
    }

    override fun getTitleBg(titleView: View): Int = R.color.red_packet_header

    override fun toggleStatusBarMode() {
        StatusBarUtils.setStatusBarLightMode(window)
        StatusBarUtils.setStatusBarTranslucent(window)
    }

    override fun initPresenter() {
        redPacketNo = intent.getStringExtra("redpacket_no").orEmpty()
    }

    override fun setTitle(titleTv: TextView?) {
        titleTv?.text = "红包详情"
        titleTv?.setTextColor(Color.WHITE)
    }

    override fun initView() {
        // The feature check comes first, so a disabled feature never reaches the network call.
        if (!RedPacketConfig.isEnabled()) {
            finish()
            return
        }
        wkVBinding.avatarSender.setSize(52f, 26f)
        if (redPacketNo.isBlank()) {
            finish()
            return
        }
        loadDetail()
    }

    override fun initData() {
        // Both lookups are nullable, so this restyling does nothing when the inherited title bar
        // lacks these ids.
        findViewById<ImageView?>(R.id.backIv)?.setColorFilter(Color.WHITE)
        findViewById<TextView?>(R.id.titleCenterTv)?.let { title ->
            title.setTextColor(Color.WHITE)
            // Detach the title container from the side buttons so the title is centered
            val titleContainer = title.parent?.parent as? LinearLayout
            // The container is taken two levels above the title, and the safe casts skip the
            // change when the layout is nested differently or its params are not RelativeLayout
            // ones.
            if (titleContainer != null) {
                (titleContainer.layoutParams as? RelativeLayout.LayoutParams)?.let { params ->
                    params.removeRule(RelativeLayout.START_OF)
                    params.removeRule(RelativeLayout.END_OF)
                    params.marginStart = dp(48)
                    params.marginEnd = dp(48)
                    titleContainer.gravity = Gravity.CENTER
                    // Assigning the params back makes the view request a new layout, so the
                    // changed rules take effect.
                    titleContainer.layoutParams = params
                }
            }
        }
    }

    private fun loadDetail() {
        // Old values are cleared before the request so nothing stale shows while loading or after
        // a failure.
        wkVBinding.tvTitle.text = "正在加载红包详情..."
        wkVBinding.tvGreeting.text = ""
        wkVBinding.tvSummary.text = ""
        wkVBinding.tvStatus.text = ""
        wkVBinding.layoutRecords.removeAllViews()
        RedPacketModel().getRedPacketDetail(
            redPacketNo,
            object : SimpleResponseCallback<RedPacketDetail> {
                override fun onSuccess(result: RedPacketDetail) {
                    bindDetail(result)
                    bindRecords(result.receiveList)
                }

                override fun onFail(code: Int, msg: String) {
                    // A blank server message falls back to fixed text, and the record list stays
                    // empty because it was cleared above.
                    wkVBinding.tvTitle.text = msg.ifBlank { "红包详情加载失败" }
                    wkVBinding.tvGreeting.text = "点击返回后可重新打开红包"
                }
            },
        )
    }

    private fun bindDetail(detail: RedPacketDetail) {
        // Null and blank names both fall back to a fixed label, because orEmpty turns null into an
        // empty string before ifBlank runs.
        val senderName = detail.sender_name.orEmpty().ifBlank { "好友" }
        wkVBinding.tvTitle.text = "${senderName}的红包"
        wkVBinding.tvGreeting.text = detail.greeting.orEmpty().ifBlank { "恭喜发财，大吉大利" }
        loadSenderAvatar(detail.sender_uid.orEmpty())
        // The user's own amount and the wallet hint are only visible when my_received is true, and
        // they are hidden otherwise so stale values cannot show.
        if (detail.my_received) {
            wkVBinding.layoutMyReceive.visibility = View.VISIBLE
            wkVBinding.tvWalletHint.visibility = View.VISIBLE
            wkVBinding.tvMyAmount.text = formatAmount(detail.my_receive_amount)
            wkVBinding.tvWalletHint.text = "已存入钱包余额"
        } else {
            wkVBinding.layoutMyReceive.visibility = View.GONE
            wkVBinding.tvWalletHint.visibility = View.GONE
        }
        val statusText = buildStatusText(detail)
        wkVBinding.tvStatus.text = statusText
        // Hiding the view when there is no status text avoids an empty gap.
        wkVBinding.tvStatus.visibility = if (statusText.isBlank()) View.GONE else View.VISIBLE
        // For example, total_count 10, total_amount 10000 and received_count 3 give 10, 100.00 and
        // 3 in the summary.
        wkVBinding.tvSummary.text = String.format(
            Locale.CHINA,
            "%d 个红包，共 %s 元，已领取 %d 个",
            detail.total_count,
            formatAmount(detail.total_amount),
            detail.received_count,
        )
    }

    private fun bindRecords(records: List<RedPacketReceiveRecord>) {
        // Clearing here again means a repeated call replaces the rows instead of appending to
        // them.
        wkVBinding.layoutRecords.removeAllViews()
        // An empty list shows a single centered placeholder, 120dp tall, instead of rows.
        if (records.isEmpty()) {
            wkVBinding.layoutRecords.addView(TextView(this).apply {
                text = "暂无领取记录"
                gravity = Gravity.CENTER
                textSize = 14f
                setTextColor(Color.parseColor("#A4ABB0"))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)))
            return
        }
        records.forEachIndexed { index, record ->
            wkVBinding.layoutRecords.addView(createRecordView(record))
            // Divider between records, none after the last one
            if (index != records.lastIndex) {
                // Dividers are 1 pixel high, not 1dp, so three records produce three rows and two
                // dividers.
                wkVBinding.layoutRecords.addView(View(this).apply {
                    setBackgroundColor(Color.parseColor("#EEF0F2"))
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
            }
        }
    }

    private fun createRecordView(record: RedPacketReceiveRecord): View {
        // Each row holds the avatar, a text column and the amount.
        return LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(14), 0, dp(14))
            addView(AvatarView(this@RedPacketRecordsActivity).apply {
                setSize(42f, 21f)
                loadAvatar(this, record)
            }, LinearLayout.LayoutParams(dp(42), dp(42)).apply {
                marginEnd = dp(12)
            })
            // This column has width 0 and weight 1, so it takes all the spare width and pushes the
            // amount to the row's end.
            addView(LinearLayout(this@RedPacketRecordsActivity).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(this@RedPacketRecordsActivity).apply {
                    val name = record.name.orEmpty().ifBlank { "用户" }
                    // The current user's row is marked by comparing the record uid with the
                    // logged-in account uid.
                    text = if (record.uid == AccountConfig.getInstance().uid) "$name（我）" else name
                    textSize = 15f
                    typeface = android.graphics.Typeface.DEFAULT_BOLD
                    setTextColor(Color.parseColor("#30363B"))
                })
                addView(TextView(this@RedPacketRecordsActivity).apply {
                    text = formatTime(record.received_at.orEmpty())
                    textSize = 12f
                    setTextColor(Color.parseColor("#92999E"))
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = dp(4)
                })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(this@RedPacketRecordsActivity).apply {
                text = formatAmount(record.amount)
                textSize = 16f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setTextColor(Color.parseColor("#30363B"))
            })
        }
    }

    private fun loadSenderAvatar(senderUid: String) {
        if (senderUid.isBlank()) return
        // The avatar path comes from the locally known channel when it has one; otherwise the URL
        // is built from the uid alone.
        val channel = WKIM.getInstance().channelManager.getChannel(senderUid, 1.toByte())
        val avatar = channel?.avatar.orEmpty()
        val url = if (avatar.isNotBlank()) {
            ApiConfig.getFullUrl(avatar)
        } else {
            ApiConfig.getAvatarUrl(senderUid, 1.toByte())
        }
        ImageLoader.getInstance().display(
            this,
            url,
            channel?.avatarCacheKey.orEmpty(),
            wkVBinding.avatarSender.imageView,
        )
    }

    private fun loadAvatar(view: AvatarView, record: RedPacketReceiveRecord) {
        val avatar = record.avatar.orEmpty()
        // A path-like avatar is loaded directly, otherwise the default avatar of the user is shown
        if (avatar.contains("/")) {
            // The avatar path itself serves as the image cache key.
            ImageLoader.getInstance().display(
                this,
                ApiConfig.getFullUrl(avatar),
                avatar,
                view.imageView,
            )
        } else {
            view.showAvatar(record.uid.orEmpty(), 1.toByte())
        }
    }

    // Amounts are in cents
    private fun formatAmount(amount: Long): String {
        // The cents are split with integer division and remainder, so 1234 gives 12.34 and 5 gives
        // 0.05.
        return String.format(Locale.CHINA, "%d.%02d", amount / 100, amount % 100)
    }

    private fun buildStatusText(detail: RedPacketDetail): String {
        val items = ArrayList<String>()
        // Statuses are compared without regard to case. Expired is shown even when the user has
        // received a share. Finished and active are only shown when the user has not. Any other
        // status adds no entry.
        if (detail.status.equals("expired", true)) {
            items.add("红包已过期")
        } else if (detail.status.equals("finished", true) && !detail.my_received) {
            items.add("红包已领完")
        } else if (detail.status.equals("active", true) && !detail.my_received) {
            items.add("红包领取中")
        }
        val expiresAt = detail.expires_at.orEmpty()
        if (expiresAt.isNotBlank()) {
            items.add("有效期至 ${formatTime(expiresAt)}")
        }
        // With neither a status entry nor an expiry, the result is empty, and bindDetail then
        // hides the status view.
        return items.joinToString("  ·  ")
    }

    // Turns an ISO-8601 timestamp into "date time", dropping the zone suffix
    private fun formatTime(value: String): String {
        // A value shaped like yyyy-MM-ddTHH:mm:ss+08:00 or yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-dd
        // HH:mm:ss.
        return value.replace("T", " ").substringBefore("+").substringBefore("Z")
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, so at density 2.75 dp(12) is 33.5
     * truncated to 33.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}

/*
 * A floating Android overlay that shows live call statistics and lets the user pick a sending
 * quality and turn forced quality on or off, with all state read from and written to
 * CallDebugStatsManager. The constructor builds an expanded panel and a small collapsed tab once.
 * After that, refreshViews pulls the quality label, the manual flag and the detail text from the
 * manager and decides what is visible. While the view is attached to a window, a main-thread
 * Runnable reposts itself every second to repeat that refresh, and detaching cancels it. Menu
 * picks, checkbox toggles and collapse or expand taps update the manager or the local collapsed
 * flag and refresh at once instead of waiting for the next tick.
 */
package com.sylavio.com.call

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.sylavio.com.call.DisplayUtils.dpToPx

class CallDebugOverlayView(context: Context) : FrameLayout(context) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run schedules itself again 1000 ms later, so a single post keeps the loop going until
     * removeCallbacks stops it.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            refreshViews()
            handler.postDelayed(this, 1000L)
        }
    }

    /**
     * This is built during property initialization, which also assigns the lateinit picker,
     * checkbox and stats fields below, so the refreshViews call in init can already use them.
     */
    private val expandedPanel = buildExpandedPanel(context)
    private val collapsedTab = makeCollapsedTab(context)
    private lateinit var qualityPicker: TextView
    private lateinit var forceQualityCheck: CheckBox
    private lateinit var statsView: TextView
    private var collapsed = false
    /**
     * Set to true while refreshViews writes the checkbox from the manager, so the change listener
     * ignores that write and does not push the value back or start a nested refresh.
     */
    private var updating = false

    init {
        addView(expandedPanel)
        // The 36×36 dp tab is stacked in the same FrameLayout as the panel, and refreshViews keeps
        // only one of the two visible.
        addView(collapsedTab, LayoutParams(dpToPx(context, 36), dpToPx(context, 36)))
        // Sets visibility and content before the first attach, so the view starts hidden when
        // stats are inactive.
        refreshViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing any pending run first means that attaching again never starts a second
        // one-second loop.
        handler.removeCallbacks(refreshTask)
        handler.post(refreshTask)
    }

    override fun onDetachedFromWindow() {
        // The Runnable refers back to this view, so without this removal the handler would keep
        // refreshing a view that is no longer shown.
        handler.removeCallbacks(refreshTask)
        super.onDetachedFromWindow()
    }

    private fun buildExpandedPanel(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                dpToPx(context, 14),
                dpToPx(context, 11),
                dpToPx(context, 14),
                dpToPx(context, 12)
            )
            background = makeRoundedBackground(context, PANEL_COLOR, 14)

            addView(
                buildHeaderRow(context),
                LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dpToPx(context, 26)
                )
            )
            addView(
                makeSectionTitle(context, "发送画质").apply {
                    setPadding(0, dpToPx(context, 10), 0, dpToPx(context, 6))
                }
            )

            qualityPicker = TextView(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(context, 12), 0, dpToPx(context, 12), 0)
                setTextColor(Color.parseColor("#171717"))
                textSize = 15f
                background = makeRoundedBackground(context, Color.WHITE, 8)
                setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    android.R.drawable.arrow_down_float,
                    0
                )
                compoundDrawablePadding = dpToPx(context, 8)
                isClickable = true
                isFocusable = true
                setOnClickListener { showQualityMenu(this) }
            }
            addView(
                qualityPicker,
                LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dpToPx(context, 42)
                )
            )

            forceQualityCheck = makeCheckBox(context, "强制画质（弱网优先保清晰）").apply {
                // Only user taps reach the manager; while updating is true, changes made by
                // refreshViews are skipped.
                setOnCheckedChangeListener { _, isChecked ->
                    if (!updating) {
                        CallDebugStatsManager.setManualQuality(isChecked)
                        refreshViews()
                    }
                }
            }
            addView(
                forceQualityCheck,
                LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dpToPx(context, 38)
                ).apply {
                    topMargin = dpToPx(context, 7)
                }
            )
            addView(
                makeHintText(
                    context,
                    "开启后弱网时更容易卡顿；最终画质仍受摄像头、设备和网络能力限制。"
                )
            )

            // A 1-pixel translucent divider between the quality controls and the stats text.
            addView(
                View(context).apply {
                    setBackgroundColor(Color.parseColor("#5FFFFFFF"))
                },
                LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1).apply {
                    topMargin = dpToPx(context, 4)
                    bottomMargin = dpToPx(context, 9)
                }
            )

            statsView = TextView(context).apply {
                setTextColor(Color.parseColor("#F0F0F0"))
                textSize = 12f
                typeface = Typeface.MONOSPACE
                setLineSpacing(dpToPx(context, 3).toFloat(), 1f)
            }
            addView(statsView)
        }
    }

    private fun buildHeaderRow(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL

            addView(
                makeHeaderTitle(context, "画质设置"),
                LinearLayout.LayoutParams(0, dpToPx(context, 26), 1f)
            )
            addView(
                makeTextButton(context, "收起").apply {
                    contentDescription = "收起画质设置"
                    textSize = 11f
                    // Collapsing only flips the local flag. Polling continues, and the next
                    // refresh swaps the panel for the tab.
                    setOnClickListener {
                        collapsed = true
                        refreshViews()
                    }
                },
                LinearLayout.LayoutParams(dpToPx(context, 42), dpToPx(context, 26))
            )
        }
    }

    private fun makeCollapsedTab(context: Context): ImageView {
        return ImageView(context).apply {
            contentDescription = "展开画质设置"
            background = makeRoundedBackground(context, PANEL_COLOR, 18)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setPadding(
                dpToPx(context, 9),
                dpToPx(context, 9),
                dpToPx(context, 9),
                dpToPx(context, 9)
            )
            // mutate keeps the white tint from changing the shared state of this system icon
            // wherever else it is used. If the drawable is missing, the tab still works, just
            // without an icon.
            context.getDrawable(android.R.drawable.ic_menu_manage)?.mutate()?.let { icon ->
                icon.setTint(Color.WHITE)
                setImageDrawable(icon)
            }
            setOnClickListener {
                collapsed = false
                refreshViews()
            }
        }
    }

    private fun refreshViews() {
        // The overlay hides whenever stats are inactive or the host Activity is in
        // picture-in-picture mode. Because the polling loop keeps running, it shows again within
        // about a second once both conditions clear.
        val shouldShow = CallDebugStatsManager.isStatsActive() && !isInPictureInPictureMode()
        visibility = if (shouldShow) View.VISIBLE else View.GONE
        // While the view is hidden, the early return leaves the controls and text at their last
        // values.
        if (!shouldShow) return

        // updating brackets only the checkbox write. The label and text assignments fire no
        // listener, so they sit outside the guard.
        updating = true
        qualityPicker.text = CallDebugStatsManager.getQualityLabel()
        forceQualityCheck.isChecked = CallDebugStatsManager.isManualQuality()
        updating = false
        statsView.text = CallDebugStatsManager.getDetailText()
        // The collapsed flag is applied only on visible refreshes, so a tap made just before the
        // view hides takes effect when it reappears.
        expandedPanel.visibility = if (collapsed) View.GONE else View.VISIBLE
        collapsedTab.visibility = if (collapsed) View.VISIBLE else View.GONE
    }

    private fun showQualityMenu(anchor: View) {
        val popupMenu = PopupMenu(anchor.context, anchor)
        // describeOptions is split on "|" into "key,label" entries. For example, "a,A|b,B" adds
        // item id 0 titled "A" and item id 1 titled "B". An entry that does not split into exactly
        // two parts is skipped, but its index is still used up, so item ids keep matching list
        // positions.
        CallDebugStatsManager.describeOptions().split("|").forEachIndexed { index, option ->
            val parts = option.split(",")
            if (parts.size == 2) {
                popupMenu.menu.add(0, index, index, parts[1])
            }
        }
        // The list is read again at click time and the item id is used as an index into it. The
        // key before the comma is sent to the manager, and a missing or blank key does nothing.
        // Returning true marks the click as handled.
        popupMenu.setOnMenuItemClickListener { item ->
            val selected = CallDebugStatsManager.describeOptions()
                .split("|")
                .getOrNull(item.itemId)
                ?.substringBefore(",")
                ?: ""
            if (selected.isNotBlank()) {
                CallDebugStatsManager.selectQuality(selected)
                refreshViews()
            }
            true
        }
        popupMenu.show()
    }

    private fun makeSectionTitle(context: Context, text: String): TextView {
        return TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            textSize = 14f
        }
    }

    private fun makeHeaderTitle(context: Context, text: String): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.WHITE)
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    private fun makeHintText(context: Context, text: String): TextView {
        return TextView(context).apply {
            this.text = text
            setTextColor(Color.parseColor("#B8B8B8"))
            textSize = 11f
            setLineSpacing(dpToPx(context, 2).toFloat(), 1f)
            // The 34 dp left padding indents the hint text under the checkbox row.
            setPadding(
                dpToPx(context, 34),
                0,
                0,
                0
            )
        }
    }

    private fun makeCheckBox(context: Context, text: String): CheckBox {
        return CheckBox(context).apply {
            this.text = text
            gravity = Gravity.CENTER_VERTICAL
            // ColorStateList takes the first state set that matches, so the checked color comes
            // first and the empty set serves as the fallback for every other state.
            buttonTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.parseColor("#168CFF"),
                    Color.parseColor("#D7D7D7")
                )
            )
            setTextColor(Color.WHITE)
            textSize = 13f
            setPadding(0, 0, 0, 0)
        }
    }

    private fun makeTextButton(context: Context, text: String): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            isClickable = true
            isFocusable = true
        }
    }

    /**
     * The corner radius is given in dp and converted to pixels for the current display density.
     */
    private fun makeRoundedBackground(context: Context, color: Int, radiusDp: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = dpToPx(context, radiusDp).toFloat()
        }
    }

    private fun isInPictureInPictureMode(): Boolean {
        // Only a context that is itself an Activity can report picture-in-picture mode. Any other
        // context, including a wrapper around an Activity, counts as not in that mode.
        val activity = context as? Activity ?: return false
        return activity.isInPictureInPictureMode
    }

    companion object {
        /**
         * The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long, and toInt
         * keeps the same 32 ARGB bits as an Int color for setColor. This color is shared by the
         * panel and tab backgrounds.
         */
        private const val PANEL_COLOR = 0x990A0A0A.toInt()
    }
}

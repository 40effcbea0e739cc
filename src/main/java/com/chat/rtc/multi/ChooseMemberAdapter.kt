/*
 * Renders group members as selectable rows with an avatar, a name and a round check box. The full
 * bind styles the box and sets its state. The payload bind refreshes only the check state, so a
 * partial change can update the tick without rebinding the whole row.
 */
package com.chat.rtc.multi

import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.ui.components.AvatarView
import com.chat.base.ui.components.CheckBox
import com.chat.base.utils.DensityUtils
import com.chat.rtc.R

class ChooseMemberAdapter():
    BaseQuickAdapter<GroupMemberEntity, BaseViewHolder>(R.layout.item_call_member) {
    override fun convert(holder: BaseViewHolder, item: GroupMemberEntity, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        // The first payload carries the updated check state
        val temp = payloads[0] as GroupMemberEntity?
        temp?.let {
            holder.getView<CheckBox>(R.id.checkBox).apply {
                // A member that cannot be toggled always shows as checked, the same rule the full
                // bind uses.
                val checked = it.checked == 1 || it.isCanCheck == 0
                setChecked(checked, true)
                setDrawBackground(checked)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: GroupMemberEntity) {
        holder.getView<AvatarView>(R.id.avatarView).showAvatar(item.member.memberUID, 1)
        // The remark wins; the name shows only when the remark is null or empty.
        holder.setText(R.id.nameTv, if(TextUtils.isEmpty(item.member.memberRemark)) item.member.memberName else item.member.memberRemark)

        // For example, checked 0 with isCanCheck 0 still gives true.
        val isChecked = item.checked == 1 || item.isCanCheck == 0
        holder.getView<CheckBox>(R.id.checkBox).apply {
            setResId(this@ChooseMemberAdapter.context, R.mipmap.round_check2)
            setDrawBackground(isChecked)
            setHasBorder(true)
            setStrokeWidth(DensityUtils.dpToPx(2f))
            setBorderColor(ContextCompat.getColor(this@ChooseMemberAdapter.context, R.color.layoutColor))
            setSize(24)
            // Selectable members get the active theme color and locked ones the inactive color.
            setColor(if(item.isCanCheck == 1) theme.Theme.activeColor else theme.Theme.inactiveColor, ContextCompat.getColor(this@ChooseMemberAdapter.context, R.color.white))
            visibility = View.VISIBLE
            // Locked rows display a tick but ignore taps.
            isEnabled = item.isCanCheck == 1

            setChecked(isChecked, true)
        }
    }
}

/*
 * Lets the user pick group members for a group call and passes their uids to MultiCallActivity.
 * onCreate loads the group's members from the IM and marks this user's own row as fixed. A tap
 * flips only the toggleable rows. The button, inserted ahead of the existing views, runs call(),
 * which collects the ticked uids, adds the call type and closes the picker.
 */
package com.chat.rtc.multi

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chat.base.config.AccountConfig
import com.chat.rtc.databinding.ChooseCallMembersLayoutBinding
import com.xinbida.wukongim.WKIM
import rtc.conference.MultiCallActivity

/**
 * Picks the members of a group (extras channelId, channelType) to call (extra callType): this user
 * is in the call and cannot be unticked; a tap ticks or unticks another member, and 开始通话 calls
 * the ticked ones.
 */
class ChooseCallMembersActivity : AppCompatActivity() {
    private val adapter = ChooseMemberAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ChooseCallMembersLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val self = AccountConfig.getInstance().getUid()
        // channelType defaults to 2 when the extra is absent; every row starts unticked (checked
        // 0, the int default), and only the own row gets isCanCheck 0.
        val members = WKIM.getInstance().channelMembersManager
            .getMembers(intent.getStringExtra("channelId"), intent.getByteExtra("channelType", 2.toByte()))
            .map { member -> GroupMemberEntity().also { it.member = member; it.isCanCheck = if (member.memberUID == self) 0 else 1 } }
        adapter.setList(members)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            if (item.isCanCheck == 1) {
                // 1 - checked turns 0 into 1 and 1 into 0; the changed item is passed as the
                // change payload.
                item.checked = 1 - item.checked
                adapter.notifyItemChanged(position, item)
            }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        val start = TextView(this)
        start.text = "开始通话"
        start.setOnClickListener { call() }
        // Index 0 makes the button the root's first child, ahead of the views the layout already
        // holds.
        binding.root.addView(start, 0)
    }

    private fun call() {
        // The isCanCheck test keeps this user's own row out; with nothing ticked, no call starts
        // and the picker stays open.
        val uids = adapter.data.filter { it.checked == 1 && it.isCanCheck == 1 }.map { it.member.memberUID }
        if (uids.isEmpty()) return
        startActivity(
            Intent(this, MultiCallActivity::class.java).putStringArrayListExtra("uids", ArrayList(uids))
                .putExtra("callType", intent.getIntExtra("callType", 1))
        )
        // Finishing removes the picker from the back stack, so leaving the call does not return to
        // it.
        finish()
    }
}

/*
 * An activity whose save button sends the trimmed name to the app server through
 * LoginModel.updateName. On success the name is also stored in AccountConfig and the user moves to
 * TabActivity. On failure a toast shows the server's message or a fallback text.
 */
package com.chat.login.ui

import android.content.Intent
import android.widget.TextView
import app.network.SimpleResponseCallback
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.AccountConfig
import com.chat.login.service.LoginModel
import com.chat.uikit.TabActivity
import databinding.PerfectUserInfoBinding

/** Profile completion after login: the user's name goes to the app server, then home. */
class PerfectUserInfoActivity : WKBaseActivity<PerfectUserInfoBinding>() {

    override fun getViewBinding(): PerfectUserInfoBinding {
        return PerfectUserInfoBinding.inflate(layoutInflater)
    }

    override fun setTitle(titleTv: TextView) {
        titleTv.text = "完善个人资料"
    }

    override fun initListener() {
        super.initListener()
        wkVBinding.saveButton.setOnClickListener { save() }
    }

    private fun save() {
        // Missing text gives ""; spaces around the name are removed, so a name of only spaces
        // counts as empty.
        val name = wkVBinding.nameInput.text?.toString()?.trim().orEmpty()
        if (name.isEmpty()) {
            showToast("请输入名字")
            return
        }
        LoginModel().updateName(name, object : SimpleResponseCallback<Any> {
            override fun onSuccess(response: Any?) {
                // The name is stored locally only after the server accepted it.
                AccountConfig.getInstance().setUserName(name)
                startActivity(Intent(this@PerfectUserInfoActivity, TabActivity::class.java))
                // Finishing removes this form from the back stack, so Back from TabActivity does
                // not return to it.
                finish()
            }

            override fun onFail(code: Int, msg: String?) {
                showToast(if (msg.isNullOrEmpty()) "保存失败，请稍后重试" else msg)
            }
        })
    }
}

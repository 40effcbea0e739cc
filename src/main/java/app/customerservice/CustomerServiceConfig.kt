/*
 * Holds a process-wide singleton whose appId setter wires up chat-service hooks. It refreshes
 * menus at once when a login token exists, refreshes again on each login_menus event, and opens a
 * customer-service chat when show_customer_service is handled. Every assignment, including reload,
 * calls addListener and addHandler again.
 */
package app.customerservice

import android.content.Context
import android.text.TextUtils
import androidx.activity.ComponentActivity
import chatservice.ChatService
import chatservice.ChatService.ResultCallback
import com.chat.base.config.AccountConfig
import com.chat.base.endpoint.entity.ChatViewParams
import com.chat.base.utils.ToastUtils
import com.chat.customerservice.entity.ChatInfo
import event.EventBus

class CustomerServiceConfig private constructor() {
    var appId: String = "YOUR_APP_ID"
        set(appId) {
            field = appId
            registerCallbacks()
        }

    private object SingletonHolder {
        val INSTANCE = CustomerServiceConfig()
    }

    fun reload() {
        // The self-assignment only reruns the setter, and so registerCallbacks.
        appId = appId
    }

    private fun registerCallbacks() {
        if (!TextUtils.isEmpty(AccountConfig.getInstance().token)) {
            ChatService().refreshMenus()
        }

        EventBus.getDefault().addListener("", "login_menus") {

            ChatService().refreshMenus()
            null
        }

        EventBus.getDefault().addHandler("show_customer_service") {
            // The handler argument must be a Context, or this cast throws ClassCastException.
            it as Context
            openCustomerService(it)
            null
        }
    }

    private fun openCustomerService(context: Context) {
        ChatService().openChat(object :ResultCallback{
            override fun onResult(code: Int, msg: String, info: ChatInfo?) {
                // With a ChatInfo, the context is also cast to ComponentActivity to post the chat
                // view for the returned channel. A null info shows msg as a toast.
                if(info!=null){
                    EventBus.getDefault().post("chat_show_chat_view",ChatViewParams(context as ComponentActivity,info.channel_id,info.channel_type,0,true))
                }else{
                    ToastUtils.getInstance().showToast(msg)
                }
            }
        })

    }

    companion object {
        val instance: CustomerServiceConfig
            get() = SingletonHolder.INSTANCE
    }
}

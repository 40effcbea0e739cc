package chatservice;

import com.chat.customerservice.entity.ChatInfo;

/**
 * Plain stand-in for the third-party customer-service SDK (served by no registry; the app's appId
 * for it is a placeholder). No service stands behind it: there are no menus to refresh, and
 * openChat answers that the service is unavailable, with no chat to open.
 */
public class ChatService {
    public interface ResultCallback {
        void onResult(int code, String msg, ChatInfo info);
    }

    public void refreshMenus() {
    }

    public void openChat(ResultCallback callback) {
        callback.onResult(-1, "客服暂不可用", null);
    }
}

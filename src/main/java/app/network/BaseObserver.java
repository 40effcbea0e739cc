/*
 * Adapts an RxJava Observer to subclass callbacks: each onNext value goes straight to onSuccess,
 * and subscription and completion are ignored. onError converts the throwable through
 * ErrorConverter and reports code, message and error JSON through onFail, with empty strings in
 * place of missing text. For code 401, when the subclass allows it through
 * shouldHandleUnauthorized, a logout follows the onFail call.
 */
package app.network;

import android.text.TextUtils;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.AccountConfig;
import com.chat.base.net.ResponseThrowable;
import com.chat.base.utils.ActivityManager;
import com.chat.base.utils.Logger;
import com.xinbida.wukongim.WKIM;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import core.ChatConfigHolder;

import org.jetbrains.annotations.NotNull;

import event.EventBus;

/**
 * Observer 基础
 */
public abstract class BaseObserver implements Observer {
    @Override
    public void onSubscribe(@NotNull Disposable d) {
    }

    @Override
    public void onNext(@NotNull Object o) {
        onSuccess(o);

    }
    @Override
    public void onComplete() {

    }

    @Override
    public void onError(@NotNull Throwable e) {
        ResponseThrowable throwable = ErrorConverter.getInstance().convert(e);
        if (throwable != null) {
            String errorMsg = TextUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
            String errorJson = TextUtils.isEmpty(throwable.getErrJson()) ? "" : throwable.getErrJson();
            onFail(throwable.getCode(), errorMsg, errorJson);
            // token失效
            if (throwable.getCode() == 401 && shouldHandleUnauthorized()) {
                // The "exit_login" handler gets the first chance; the local logout runs only when
                // its result is anything other than Boolean.TRUE, null included.
                Object result = EventBus.getInstance().invoke("exit_login", null);
                if (!Boolean.TRUE.equals(result)) {
                    performLogout();
                }
            }
        } else {
            Logger.d("BaseObserver", "请求响应无法解析", e);
            // An error the converter cannot map is logged with its cause and reported as code -3
            // with an empty error JSON.
            onFail(-3, "服务器响应异常，请稍后重试", "");
        }
    }


    protected abstract void onFail(int code, String msg, String errJson);

    protected abstract void onSuccess(Object o);

    protected abstract boolean shouldHandleUnauthorized();

    /**
     * The session is invalidated first, then the remaining steps run in order, each wrapped so
     * that a failing step is logged and does not stop the ones after it.
     */
    private void performLogout() {
        WKBaseModel.invalidateAccountSession();
        runLogoutStep("disconnect IM", () -> WKIM.getInstance().getConnectionManager().disconnect(true));
        runLogoutStep("clear account", () -> AccountConfig.getInstance().clearAccount());
        runLogoutStep("close UI database", () -> ChatConfigHolder.getInstance().closeDatabase());
        runLogoutStep("clear activities", () -> ActivityManager.getInstance().clearActivities());
        runLogoutStep("show login", () -> EventBus.getInstance().invoke("main_show_home_view", 0));
    }

    private void runLogoutStep(String step, Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Logger.d("BaseObserver", "退出登录步骤失败: " + step, e);
        }
    }
}

package app.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.ResponseThrowable;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Turns a request's error into the app's codes: the HTTP status with the server's msg and error
 * body, -1 for a timeout, -2 for a failed connection.
 */
public class ErrorConverter {
    private static final ErrorConverter INSTANCE = new ErrorConverter();

    public static ErrorConverter getInstance() {
        return INSTANCE;
    }

    /** Null for any other error, such as a response that could not be read. */
    public ResponseThrowable convert(Throwable e) {
        if (e instanceof ResponseThrowable) {
            return (ResponseThrowable) e;
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            Response<?> response = httpException.response();
            String errJson = "";
            try (ResponseBody body = response == null ? null : response.errorBody()) {
                if (body != null) {
                    errJson = body.string();
                }
            } catch (IOException ignored) {
                // The status alone still describes the failure.
            }
            return new ResponseThrowable(httpException.code(), messageOf(errJson, httpException.message()), errJson, e);
        }
        if (e instanceof InterruptedIOException) {
            return new ResponseThrowable(-1, "请求超时，请稍后重试", "", e);
        }
        if (e instanceof IOException) {
            return new ResponseThrowable(-2, "网络连接失败，请检查网络", "", e);
        }
        return null;
    }

    private static String messageOf(String errJson, String fallback) {
        try {
            JSONObject json = JSON.parseObject(errJson);
            String msg = json == null ? null : json.getString("msg");
            if (!TextUtils.isEmpty(msg)) {
                return msg;
            }
        } catch (RuntimeException ignored) {
            // Not JSON: keep the status text.
        }
        return fallback;
    }
}

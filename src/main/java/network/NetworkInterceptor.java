/*
 * OkHttp interceptor that reads the request body into a string and passes the request on. On an
 * I/O failure it logs the failure and rethrows it; otherwise it logs the status code with a peeked
 * copy of the body. The response is returned unconsumed.
 */
package network;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.network.NetworkLogger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Writes each HTTP request and its outcome to the network log. */
public class NetworkInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String params = "";
        // Multipart bodies are not copied, so their params stay empty.
        if (request.body() != null && !(request.body() instanceof okhttp3.MultipartBody)) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            params = buffer.readUtf8();
        }
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            NetworkLogger.logFailure(request.method(), request.url().toString(), params, e);
            throw e;
        }
        // peekBody reads at most 64 * 1024 = 65536 bytes without consuming the response body.
        String body = response.peekBody(64 * 1024).string();
        NetworkLogger.logRequest(request.method(), request.url().toString(), response.code(), params, body);
        return response;
    }
}

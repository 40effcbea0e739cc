/*
 * Builds the app server's OkHttp client lazily on the first getClient call and returns that same
 * instance to every later caller. The first interceptor copies each request and adds a token
 * header when the account has one. NetworkInterceptor is added after it, so it sees the request
 * with the token.
 */
package app.network;

import android.text.TextUtils;

import com.chat.base.config.AccountConfig;

import java.util.concurrent.TimeUnit;

import network.NetworkInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one OkHttp client of the app server's requests: sends the account token with each request
 * and writes each exchange to the network log.
 */
public class HttpClientManager {
    private static final HttpClientManager INSTANCE = new HttpClientManager();
    private OkHttpClient client;

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads calling at once cannot build two clients.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            // Timeouts are 15 s to connect, 30 s for reads and 60 s for writes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .hostnameVerifier(UnsafeSslUtils.trustAllHostnames())
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        // The token is read on each request, so one set or cleared after the
                        // client is built applies from the next request.
                        String token = AccountConfig.getInstance().getToken();
                        if (!TextUtils.isEmpty(token)) {
                            builder.header("token", token);
                        }
                        return chain.proceed(builder.build());
                    })
                    .addInterceptor(new NetworkInterceptor())
                    .build();
        }
        return client;
    }
}

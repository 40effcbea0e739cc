/*
 * Supplies one process-wide Retrofit instance, built lazily with the shared HTTP client, the app's
 * response converter and RxJava3 call adapters, and creates API service proxies from it. reset
 * drops the instance, so the next getRetrofit call builds a new one.
 */
package app.network;

import com.chat.base.config.ApiConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class RetrofitClient {

    private volatile Retrofit retrofit;

    /**
     * 使用静态内部类单例
     */
    public static RetrofitClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Object createService(Class t) {
        return getRetrofit().create(t);
    }

    public Retrofit getRetrofit() {
        // Double-checked locking: the volatile field is read once into a local and checked again
        // under the lock, so concurrent first callers build only one instance.
        Retrofit r = retrofit;
        if (r == null) {
            synchronized (RetrofitClient.class) {
                r = retrofit;
                if (r == null) {
                    r = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .client(HttpClientManager.getInstance().getClient())
                            .addConverterFactory(ResponseConverterFactory.Companion.create())
                            .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build();
                    retrofit = r;
                }
            }
        }

        return r;

    }

    public void reset() {
        retrofit = null;
    }


    private static abstract class SingletonHolder {
        static final RetrofitClient INSTANCE = new RetrofitClient();
    }

    private RetrofitClient() {
    }
}

package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.HttpClientManager;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images by URL into image views through the app's HTTP client, keeping decoded images in
 * memory by URL and cache key. A view shows only the image it was last asked for; a failed load
 * leaves it as it is.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** A new cache key fetches the URL again. */
    public void display(Context context, String url, String cacheKey, ImageView imageView) {
        String key = url + "#" + (cacheKey == null ? "" : cacheKey);
        imageView.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(() -> {
            Request request = new Request.Builder().url(url).build();
            try (Response response = HttpClientManager.getInstance().getClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) return;
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                if (bitmap == null) return;
                cache.put(key, bitmap);
                mainHandler.post(() -> {
                    if (key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                });
            } catch (Exception ignored) {
                // The view keeps its placeholder.
            }
        });
    }
}

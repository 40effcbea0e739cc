package imageloader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.chat.base.glide.ChooseMimeType;
import com.chat.base.glide.ChooseResultModel;

import app.network.HttpClientManager;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images by URL (through the app's HTTP client) or local path into image views, keeping
 * decoded images in memory by URL and cache key. A view shows only the image it was last asked
 * for; a failed load leaves it as it is. Also picks images and videos with the system picker.
 */
public class ImageLoader {
    public interface PickCallback {
        void onSelected(List<MediaItem> list);

        void onCancel();
    }

    private static final ImageLoader INSTANCE = new ImageLoader();
    /** Holds decoded images up to an eighth of the heap, counted in bytes. */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView imageView) {
        display(context, url, "", imageView);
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
            if (!url.startsWith("http")) {
                Bitmap bitmap = BitmapFactory.decodeFile(url.startsWith("file:") ? Uri.parse(url).getPath() : url);
                if (bitmap == null) return;
                cache.put(key, bitmap);
                mainHandler.post(() -> {
                    if (key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                });
                return;
            }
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

    /**
     * Lets the user pick up to max files of the given kind with the system picker; the picked
     * files are copied into the app's cache and handed over as local paths. The two flags (crop,
     * camera) are not offered by the system picker and are ignored.
     */
    public void pickImages(Activity activity, int max, boolean crop, ChooseMimeType type, boolean camera, PickCallback callback) {
        String[] mimeTypes = type == ChooseMimeType.img ? new String[]{"image/*"}
                : type == ChooseMimeType.video ? new String[]{"video/*"} : new String[]{"image/*", "video/*"};
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> pick = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "image_loader_pick_" + UUID.randomUUID(), new ActivityResultContracts.OpenMultipleDocuments(), uris -> {
                    launcher[0].unregister();
                    if (uris == null || uris.isEmpty()) {
                        callback.onCancel();
                        return;
                    }
                    List<Uri> picked = uris.size() > max ? uris.subList(0, max) : uris;
                    ContentResolver resolver = activity.getContentResolver();
                    File dir = new File(activity.getCacheDir(), "picked");
                    executor.execute(() -> {
                        List<MediaItem> items = new ArrayList<>();
                        for (Uri uri : picked) {
                            MediaItem item = copy(resolver, uri, dir);
                            if (item != null) items.add(item);
                        }
                        mainHandler.post(() -> callback.onSelected(items));
                    });
                });
        launcher[0] = pick;
        pick.launch(mimeTypes);
    }

    private static MediaItem copy(ContentResolver resolver, Uri uri, File dir) {
        String mime = resolver.getType(uri);
        if (mime == null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        dir.mkdirs();
        File out = new File(dir, UUID.randomUUID() + (extension == null ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
        } catch (Exception e) {
            return null;
        }
        MediaItem item = new MediaItem();
        item.path = out.getAbsolutePath();
        item.type = mime != null && mime.startsWith("video/") ? ChooseResultModel.video : ChooseResultModel.image;
        return item;
    }
}

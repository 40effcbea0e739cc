/*
 * Loads bitmaps into image views through a size-bounded in-memory LRU cache backed by
 * DiskImageCache, with misses resolved on a two-thread pool and delivered on the main thread. Each
 * view is tagged with the url it currently wants, and that tag is checked again before a
 * background result is applied. A recycled or cancelled view therefore ignores late results.
 */
package com.chat.uikit.moments;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chat.base.utils.DiskImageCache;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import app.resources.ResourceIdsOne;

abstract class BitmapLoader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Budget in kilobytes: the smaller of 24 MB and one sixteenth of the heap limit. For example,
     * a 256 MB heap gives 262144 / 16 = 16384 KB.
     */
    private static final int cacheSize = (int) Math.min(24 * 1024, (Runtime.getRuntime().maxMemory() / 1024) / 16);
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(@NonNull String key, @NonNull Bitmap value) {
            // Entries are weighed in KB so they match the unit of cacheSize.
            return bitmapSizeKb(key, value);
        }

        private int bitmapSizeKb(@NonNull String key, @NonNull Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    static void cancelLoad(@NonNull ImageView imageView) {
        // Clearing the tag makes any pending result fail the url check, so it is dropped.
        imageView.setTag(ResourceIdsOne.imageUrlTag, null);
    }

    static void load(@NonNull ImageView imageView, @Nullable String url) {
        loadImage(imageView, url, null);
    }

    static void loadImage(@NonNull ImageView imageView, @Nullable String url, @Nullable Consumer<Bitmap> callback) {
        // The tag is set before any early return, so a null url also cancels earlier loads and
        // leaves the current image as is.
        imageView.setTag(ResourceIdsOne.imageUrlTag, url);
        if (url == null) {
            return;
        }

        Bitmap memoryBitmap = memoryCache.get(url);
        // A cache hit is applied synchronously and never reaches the executor.
        if (memoryBitmap != null && !memoryBitmap.isRecycled()) {
            imageView.setImageBitmap(memoryBitmap);
            if (callback != null) {
                callback.accept(memoryBitmap);
            }
            return;
        }

        // The weak reference keeps a queued load from holding a detached view in memory.
        WeakReference<ImageView> imageViewReference = new WeakReference<>(imageView);
        executor.execute(() -> {
            Bitmap diskBitmap = DiskImageCache.getInstance().loadBitmap(url);
            if (diskBitmap != null) {
                memoryCache.put(url, diskBitmap);
            }
            mainHandler.post(() -> {
                ImageView targetImageView = imageViewReference.get();
                // Skip views that were recycled for another url meanwhile.
                if (targetImageView == null || !url.equals(targetImageView.getTag(ResourceIdsOne.imageUrlTag))) {
                    return;
                }
                // A null disk result applies nothing and skips the callback.
                if (diskBitmap != null && !diskBitmap.isRecycled()) {
                    targetImageView.setImageBitmap(diskBitmap);
                    if (callback != null) {
                        callback.accept(diskBitmap);
                    }
                }
            });
        });
    }
}

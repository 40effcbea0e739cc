package com.chat.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import core.ChatConfigHolder;

/**
 * Bitmaps of images or videos (their first frame), local or by URL, kept as JPEG files in the
 * cache folder by the source's name. Blocking: call off the main thread.
 */
public class DiskImageCache {
    private static final DiskImageCache INSTANCE = new DiskImageCache();

    public static DiskImageCache getInstance() {
        return INSTANCE;
    }

    /** null when the source gives no picture. */
    public Bitmap loadBitmap(String source) {
        if (TextUtils.isEmpty(source)) return null;
        File dir = new File(ChatConfigHolder.getInstance().getContext().getCacheDir(), "image_cache");
        File cached = new File(dir, CryptoHelper.md5(source) + ".jpg");
        if (cached.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
            if (bitmap != null) return bitmap;
        }
        Bitmap bitmap = source.startsWith("http") ? null : BitmapFactory.decodeFile(source);
        if (bitmap == null) bitmap = videoFrame(source);
        if (bitmap == null) return null;
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception ignored) {
            // Shown this time, decoded again next time.
        }
        return bitmap;
    }

    private static Bitmap videoFrame(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.startsWith("http")) retriever.setDataSource(source, new HashMap<>());
            else retriever.setDataSource(source);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

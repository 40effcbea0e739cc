/*
 * A singleton that reads a local video with MediaMetadataRetriever. getThumbnailPath writes the
 * frame at time 0 into cache/video_thumbs and returns the file's path, and getDuration returns the
 * duration metadata. Each call makes its own retriever and releases it in finally. Every failure
 * ends in the empty or zero result rather than an exception.
 */
package com.chat.base.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import core.ChatConfigHolder;

/** A local video's first frame as a JPEG file and its length. Runs off the main thread. */
public class VideoMetaUtils {
    private static final VideoMetaUtils INSTANCE = new VideoMetaUtils();

    public static VideoMetaUtils getInstance() {
        return INSTANCE;
    }

    /** The path of the frame written to the cache, or "" when the video gives none. */
    public String getThumbnailPath(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return "";
            File dir = new File(ChatConfigHolder.getInstance().getContext().getCacheDir(), "video_thumbs");
            dir.mkdirs();
            // The name joins the path's hash in hex with the file's byte length: a 2048-byte video
            // whose path hashes to 0x1a2b becomes 1a2b_2048.jpg. The same path with the same size
            // writes over that file.
            File out = new File(dir, Integer.toHexString(videoPath.hashCode()) + "_" + new File(videoPath).length() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, such as an unreadable path or a failed write, returns "" just as a
            // missing frame does.
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Milliseconds, 0 when unknown. */
    public long getDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration arrives as text; a value that is not a number throws and is caught,
            // giving 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

/*
 * Loads thumbnail streams for MediaStore video Uris through ThumbFetcher. handles accepts only
 * MediaStore video Uris. buildLoadData needs two things before it returns data: a thumbnail-sized
 * request and a target frame option equal to -1. Any other combination yields null. Each build
 * call makes a new loader holding the application context.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class MediaStoreVideoLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public MediaStoreVideoLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads VideoDecoder.TARGET_FRAME, not a duration; true only when the value is exactly -1, and
     * a null value counts as false.
     */
    private boolean hasUnknownDuration(Options options) {
        Long durationUs = (Long) options.get(VideoDecoder.TARGET_FRAME);
        return durationUs != null && durationUs == -1;
    }

    @Override
    public LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        return buildUriLoadData(model, width, height, options);
    }

    public LoadData<InputStream> buildUriLoadData(Uri model, int width, int height, Options options) {
        // Both checks must pass: a thumbnail-sized request whose frame option is, say, 1000000
        // rather than -1 gets null, so no thumbnail fetcher is built for it.
        return MediaStoreUtil.isThumbnailSize(width, height) && hasUnknownDuration(options) ? new LoadData<>(new ObjectKey(model), ThumbFetcher.buildVideoFetcher(context, model)) : null;
    }

    public boolean handlesUri(Uri model) {
        return MediaStoreUtil.isMediaStoreVideoUri(model);
    }

    @Override
    public boolean handles(Uri model) {
        return handlesUri(model);
    }

    /**
     * The default factory for producing thumbnail stream loaders.
     */
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new MediaStoreVideoLoader(context);
        }
    }
}

/*
 * Loads thumbnail streams for MediaStore image Uris through ThumbFetcher. handles accepts only
 * MediaStore image Uris. buildLoadData then returns data only when the requested size is within
 * thumbnail limits, and otherwise returns null so no fetch is built here. Each build call makes a
 * new loader holding the application context.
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
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class MediaStoreImageLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public MediaStoreImageLoader(Context context) {
        // Keeping the application context stops the loader from holding on to an Activity passed
        // in by the factory.
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        return buildUriLoadData(model, width, height, options);
    }

    public LoadData<InputStream> buildUriLoadData(Uri model, int width, int height, Options options) {
        // The key is the Uri alone, so the same image requested at two thumbnail sizes shares one
        // key.
        return MediaStoreUtil.isThumbnailSize(width, height) ? new LoadData<>(new ObjectKey(model), ThumbFetcher.buildImageFetcher(context, model)) : null;
    }

    public boolean handlesUri(Uri model) {
        return MediaStoreUtil.isMediaStoreImageUri(model);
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
            // Stored as given; the loader constructor does the conversion to the application
            // context.
            this.context = context;
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new MediaStoreImageLoader(context);
        }
    }
}

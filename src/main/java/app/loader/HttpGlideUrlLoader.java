/*
 * Turns a GlideUrl into Glide load data that streams the URL over HTTP, with a timeout taken from
 * the request options. The factory owns one model cache and passes it to every loader it builds.
 * Equal URLs therefore resolve to the first instance stored, and that instance serves as both the
 * cache key and the fetch target. Loaders accept any GlideUrl.
 */
package app.loader;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class HttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Passed to HttpUrlFetcher as its timeout; requests that never set it get the default of 2500.
     */
    public static final Option<Integer> TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    /**
     * May be null, in which case URLs are used as given with no lookup.
     */
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public HttpGlideUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        return buildGlideUrlLoadData(model, width, height, options);
    }

    public ModelLoader.LoadData<InputStream> buildGlideUrlLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl newModel = model;
        if (modelCache != null) {
            // Width and height are pinned to 0,0 so the lookup ignores the requested size; a miss
            // stores the model as its own value, so later equal URLs return this instance.
            newModel = modelCache.get(model, 0, 0);
            if (newModel == null) {
                modelCache.put(model, 0, 0, model);
                newModel = model;
            }
        }
        int timeout = options.get(TIMEOUT);
        return new ModelLoader.LoadData<>(newModel, new HttpUrlFetcher(newModel, timeout));
    }

    @Override
    public boolean handles(GlideUrl model) {
        return handlesGlideUrl(model);
    }

    public boolean handlesGlideUrl(GlideUrl model) {
        return true;
    }

    /**
     * The default factory for {@link HttpGlideUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Shared by all loaders from this factory and holds up to 500 URLs.
         */
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500L);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpGlideUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}

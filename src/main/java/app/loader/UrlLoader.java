/*
 * Adapts java.net.URL models by wrapping each one in a GlideUrl and handing it, with width, height
 * and options unchanged, to the GlideUrl-to-InputStream loader. Every URL is accepted.
 */
package app.loader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

public class UrlLoader implements ModelLoader<URL, InputStream> {

  private final ModelLoader<GlideUrl, InputStream> urlLoader;

  public UrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public LoadData<InputStream> buildLoadData(URL model, int width, int height, Options options) {
    return buildUrlLoadData(model, width, height, options);
  }

  public LoadData<InputStream> buildUrlLoadData(URL model, int width, int height, Options options) {
    // A new GlideUrl is made on each call, so any caching or equality handling is up to the
    // delegate.
    return urlLoader.buildLoadData(new GlideUrl(model), width, height, options);
  }

  @Override
  public boolean handles(URL model) {
    return handlesUrl(model);
  }

  public boolean handlesUrl(URL model) {
    return true;
  }

  /**
   * Factory for loading {@link InputStream}s from {@link URL}s.
   */
  public static class Factory implements ModelLoaderFactory<URL, InputStream> {

    @Override
    public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // The delegate is whatever loader the registry resolves for GlideUrl to InputStream when
      // this factory builds.
      return new UrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }

  }
}

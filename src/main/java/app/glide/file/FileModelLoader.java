/*
 * Serves a File to Glide as-is. handles accepts every model, and decode wraps the same File object
 * in a FileResource, ignoring the requested width, height and options.
 */
package app.glide.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileModelLoader implements ResourceDecoder {
    @Override
    public boolean handles(Object model, Options options) {
        // The model must be a File; any other type throws ClassCastException here.
        return isFileHandled((File) model, options);
    }

    @Override
    public Resource decode(Object model, int width, int height, Options options) {
        return buildFileLoadData((File) model, width, height, options);
    }
    public boolean isFileHandled(File model, Options options){
        return true;
    }

    public Resource buildFileLoadData(File model, int width, int height, Options options) {
        return new FileResource(model);
    }
}

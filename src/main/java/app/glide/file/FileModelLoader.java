package app.glide.file;

import a2.e_2;
import a2.f_2;

import com.bumptech.glide.load.engine.s_2;

import java.io.File;

public class FileModelLoader implements f_2 {
    @Override
    public boolean a(Object model, e_2 options) {
        return isFileHandled((File) model, options);
    }

    @Override
    public s_2 b(Object model, int width, int height, e_2 options) {
        return buildFileLoadData((File) model, width, height, options);
    }
    public boolean isFileHandled(File model, e_2 options){
        // Returns true for every file, and the options are never read.
        return true;
    }

    public s_2 buildFileLoadData(File model, int width, int height, e_2 options) {
        // Width, height and options are ignored, so the result depends only on the file.
        return new DecodedFile(model);
    }
}

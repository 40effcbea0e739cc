package imageloader;

import com.chat.base.glide.ChooseResultModel;

/** One picked file: its local path and whether it is an image or a video. */
public class MediaItem {
    public String path;
    public ChooseResultModel type;
}

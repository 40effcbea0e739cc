package com.chat.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chat.base.entity.BottomSheetItem;

import java.util.List;

import imageloader.ImageLoader;

/** Full-screen preview of a list of images; a tap shows the next one, a tap on the last closes it. */
public class ImagePreviewUtils {
    private static final ImagePreviewUtils INSTANCE = new ImagePreviewUtils();

    public static ImagePreviewUtils getInstance() {
        return INSTANCE;
    }

    /**
     * urls and views are the images of one grid and their cells; position is the tapped one.
     * onDismiss runs when the preview closes. The feed gives no menu items and no title, and this
     * preview shows none.
     */
    public void showPreview(Context context, List<String> urls, List<View> views, ImageView current, int position,
                            List<BottomSheetItem> menuItems, Dialog.OnDismissListener onDismiss, String title) {
        if (urls == null || urls.isEmpty()) return;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (current != null) image.setImageDrawable(current.getDrawable());
        int[] index = {Math.max(0, Math.min(position, urls.size() - 1))};
        ImageLoader.getInstance().load(context, urls.get(index[0]), image);
        image.setOnClickListener(v -> {
            if (++index[0] >= urls.size()) {
                dialog.dismiss();
                return;
            }
            image.setImageDrawable(null);
            ImageLoader.getInstance().load(context, urls.get(index[0]), image);
        });
        dialog.setOnDismissListener(onDismiss);
        dialog.setContentView(image);
        dialog.show();
    }
}

package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chat.base.config.ApiConfig;

/**
 * A channel's avatar: a rounded image of the avatar at the app server's avatar URL. The image
 * itself is left to the image loader; until then the view shows a round placeholder and keeps the
 * URL it shows as the image's tag.
 */
public class AvatarView extends FrameLayout {
    public final ImageView imageView;
    private final GradientDrawable placeholder = new GradientDrawable();

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setClipToOutline(true);
        placeholder.setColor(Color.LTGRAY);
        imageView.setBackground(placeholder);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setSize(40f, 20f);
    }

    /** Side and corner radius in dp. */
    public void setSize(float sizeDp, float radiusDp) {
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = (int) (sizeDp * density);
        imageView.setLayoutParams(params);
        placeholder.setCornerRadius(radiusDp * density);
    }

    public void showAvatar(String uid, byte channelType) {
        showAvatar(uid, channelType, "");
    }

    /** A new cache key names a new image at the same URL. */
    public void showAvatar(String uid, byte channelType, String cacheKey) {
        String url = ApiConfig.getAvatarUrl(uid, channelType);
        imageView.setTag(cacheKey == null || cacheKey.isEmpty() ? url : url + "?key=" + cacheKey);
        imageView.setImageDrawable(null);
    }
}

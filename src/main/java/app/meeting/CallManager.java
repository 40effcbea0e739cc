package app.meeting;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chat.base.config.ApiConfig;

/**
 * Call signalling state shared by the call screens (one instance, see SignalHolder): whether a
 * call is ringing or running, whether a call screen is showing, and the peer's avatar.
 */
public class CallManager {
    /** A call is ringing or running, so a second invitation finds the line busy. */
    public volatile boolean active;
    /** A call screen is showing. */
    public volatile boolean visibility;

    /** Shows the avatar the app server keeps for uid, sizeDp square, cut round when round. */
    public void loadAvatar(Context context, String uid, ImageView imageView, int sizeDp, boolean round) {
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        RequestOptions options = new RequestOptions().override(size, size);
        if (round) options = options.circleCrop();
        Glide.with(context).load(ApiConfig.baseUrl + "users/" + uid + "/avatar").apply(options).into(imageView);
    }
}

package app.meeting;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chat.base.config.ApiConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import event.TickListener;
import wkrtc.api.SignalClient;

/**
 * Call signalling state shared by the call screens (one instance, see SignalHolder): whether a
 * call is ringing or running, whether a call screen is showing, and the peer's avatar.
 */
public class CallManager {
    /** A call is ringing or running, so a second invitation finds the line busy. */
    public volatile boolean active;
    /** A call screen is showing. */
    public volatile boolean visibility;
    /** Running call time in ms (TimerTick adds 1000 each second) and who is told of it, by tag. */
    public long elapsed;
    public final Map<String, TickListener> tickListeners = new ConcurrentHashMap<>();
    /** Call screens that redraw when the call's media layout changes. */
    public final List<Runnable> layoutListeners = new CopyOnWriteArrayList<>();
    /** The WebRTC calls' signalling, set while provider coturn is active (WKUIRTCApplication). */
    public SignalClient signaling;

    public SignalClient getSignaling() {
        return signaling;
    }

    public void refreshLayout() {
        for (Runnable listener : layoutListeners) listener.run();
    }

    /** Shows the avatar the app server keeps for uid, sizeDp square, cut round when round. */
    public void loadAvatar(Context context, String uid, ImageView imageView, int sizeDp, boolean round) {
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        RequestOptions options = new RequestOptions().override(size, size);
        if (round) options = options.circleCrop();
        Glide.with(context).load(ApiConfig.baseUrl + "users/" + uid + "/avatar").apply(options).into(imageView);
    }
}

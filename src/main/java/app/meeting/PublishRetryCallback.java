/*
 * Handles the reply to publishing stream info. Success only logs. Failure starts a new
 * PublishRetryThread, but only while the session is not released and still has a local media
 * stream. When that stream is gone, it calls stopRetry on the session instead.
 */
package app.meeting;

import android.util.Log;

import rtc.RequestCallback;
import rtc.RequestError;
import rtc.StreamInfo;

import signaling.PublishResult;

public final class PublishRetryCallback implements RequestCallback {
    public final MeetingSession session;

    public PublishRetryCallback(MeetingSession session) {
        this.session = session;
    }

    @Override
    public final void onFailure(RequestError error) {
        Log.e("P2PDataProvider", "去发布流信息失败了" + error.message);
        // Checked first, so a released session starts no further retry.
        if (this.session.released) {
            Log.e("P2PDataProvider", "通话已释放或本地流不可用，停止重试发布");
            return;
        }
        // Retry only while a local stream is still available.
        StreamInfo stream = this.session.stream;
        if (stream == null || stream.mediaStream == null) {
            Log.e("P2PDataProvider", "本地流不可用，停止重试发布");
            this.session.stopRetry();
            return;
        }
        new PublishRetryThread(this).start();
    }

    @Override
    public final void onSuccess(Object obj) {
        PublishResult result = (PublishResult) obj;
        Log.e("P2PDataProvider", "去发布流信息成功了");
    }
}

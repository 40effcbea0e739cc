/*
 * Handles the RTC connect reply. Success logs and reports progress 1. Failure logs, starts a
 * ReconnectThread and reports progress 2.
 */
package app.meeting;

import android.util.Log;

import rtc.RequestCallback;
import rtc.RequestError;

public final class RtcConnectCallback implements RequestCallback {
    public final MeetingSession session;

    public RtcConnectCallback(MeetingSession session) {
        this.session = session;
    }

    @Override
    public final void onFailure(RequestError error) {
        Log.e("P2PDataProvider", "rtc连接失败了" + error.message);
        // The thread sleeps one second before reconnecting, so the retry does not block this
        // callback or delay the progress report.
        new ReconnectThread(this).start();
        this.session.listener.onProgress(2);
    }

    @Override
    public final void onSuccess(Object obj) {
        String message = (String) obj;
        Log.e("P2PDataProvider", "rtc连接成功了" + message);
        this.session.listener.onProgress(1);
    }
}

/*
 * Listens for call events on behalf of the multi-call activity but reacts only to room-info
 * messages; every other event is accepted and ignored.
 */
package rtc.conference;

import android.text.TextUtils;

import event.CallEventListener;

public final class MultiCallEventListener implements CallEventListener {

    public final MultiCallActivity activity;

    public MultiCallEventListener(MultiCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onPeerJoined(String userId) {
    }

    @Override
    public void onPeerLeft(String userId) {
    }

    @Override
    public void onStateChanged(String sender, int status) {
    }

    @Override
    public void onMessage(String sender, String message) {
    }

    @Override
    public void onRoomInfo(String sender, String message) {
        // Only handled for the current remote user while the call type is 1
        if (sender.equals(activity.remoteUserId) && 1 == activity.callType) {
            // TextUtils.isEmpty is true for both null and empty strings, so showRoomInfo only ever
            // receives text with at least one character.
            if (!TextUtils.isEmpty(message)) {
                activity.showRoomInfo(message);
            }
        }
    }
}

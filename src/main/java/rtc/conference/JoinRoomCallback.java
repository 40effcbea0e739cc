/*
 * On a successful join, stores the join result on the activity, then tells signaling, through the
 * shared CallManager, that this user joined the activity's room. Failures are ignored.
 */
package rtc.conference;

import rtc.RequestCallback;
import rtc.RequestError;
import call.JoinResult;
import app.meeting.CallManager;
import app.meeting.SignalHolder;

public final class JoinRoomCallback  implements RequestCallback {

    public final MultiCallActivity activity;

    public JoinRoomCallback(MultiCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        final JoinResult result = (JoinResult) data;
        activity.joinResult = result;
        CallManager manager = SignalHolder.signal;
        // The room id is read from the activity when this runs.
        manager.getSignaling().sendMultiJoined(activity.roomId);
    }

    @Override
    public void onFailure(RequestError error) {

    }
}

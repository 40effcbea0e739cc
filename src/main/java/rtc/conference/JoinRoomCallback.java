package rtc.conference;

import gi.RequestCallback;
import gi.RequestError;
import hi.JoinResult;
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
        // Kept on the activity so later steps can read the join result.
        activity.joinResult = result;
        CallManager manager = SignalHolder.signal;
        manager.getClient().sendMultiJoined(activity.roomId);
        manager.getClient().sendMultiJoined(activity.roomId);
    }

    @Override
    public void onJoinRoomError(RequestError error) {

    }
}

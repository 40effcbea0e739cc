/*
 * Handles the reply to a join-room request: failure only logs the error message, and success
 * starts the call on the controller.
 */
package app.meeting;

import android.util.Log;

import rtc.RequestCallback;
import rtc.RequestError;

import call.CallResponse;

public final class JoinRoomCallback implements RequestCallback {
    public final MeetingController controller;

    public JoinRoomCallback(MeetingController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFailure(RequestError error) {
        // No retry or listener report happens here, so after a failed join the call is never
        // started.
        Log.e("MeetingDataProvider", "加入房间错误" + error.message);
    }

    @Override
    public final void onSuccess(Object obj) {
        CallResponse response = (CallResponse) obj;
        this.controller.startCall();
    }
}

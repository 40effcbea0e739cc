/*
 * Removes a departed member on the UI thread. It drops the first participant whose userId matches
 * and removes the grid tile at the same index, which keeps the list and grid aligned. It then
 * stops the call once at most one participant remains.
 */
package rtc.conference;

import android.text.TextUtils;

import rtc.Action;

public final class RemoveParticipantTask implements Action{

    public final MultiCallActivity activity;
    public final String userId;

    public RemoveParticipantTask(MultiCallActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }
    @Override
    public final void execute(){
        activity.runOnUiThread(() -> {
            final int participantSize = activity.participants.size();
            // The loop breaks right after the removal, so the size captured before the loop stays
            // valid for every index it visits.
            for (int i = 0; i < participantSize; i++) {
                if (!TextUtils.isEmpty(activity.participants.get(i).userId) && !TextUtils.isEmpty(userId)) {
                    if (activity.participants.get(i).userId.equals(userId)) {
                        activity.participants.remove(i);
                        activity.gridView.removeViewAt(i);
                        break;
                    }
                }
            }
            //只剩一人时结束通话
            if ( activity.participants.size() <= 1) {
                // Runs even when no match was found, so a call already down to one member also
                // stops here.
                activity. stopCall();
            }
        });
    }
}

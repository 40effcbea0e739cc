/*
 * Reacts to a remote stream turning a media kind off or on by changing the matching tile in the
 * conference grid. Both handlers post to the UI thread and find the participant whose userId
 * equals the parent subscription's userId. They use that list index as the grid child index, so
 * participants and gridView children must stay in the same order. Video switches the tile between
 * the avatar and the surface view. Audio only toggles the muted-microphone icon, and only on the
 * current user's own tile.
 */
package rtc.conference;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.chat.rtc.R;

import stream.StreamListener;

import wkrtc.media.MediaKind;

import app.meeting.SignalHolder;

public final class MediaStateListener implements StreamListener { //音视频状态改变监听器
    public final SubscribeCallback parent;

    public MediaStateListener(SubscribeCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onRemoteMediaOff(MediaKind kind) {
        parent.activity.runOnUiThread(() -> {
            if (TextUtils.isEmpty(parent. userId)) {
            } else {
                // Index i addresses both the participant list and the grid child, so if the two
                // orders differ the wrong tile changes.
                for (int i = 0; i < parent.activity.participants.size(); i++) {
                    if (parent.activity.participants.get(i).userId.equals(parent.userId)) {
                        if(kind == MediaKind.VIDEO){
                            AppCompatImageView avatarIv =parent.activity.gridView.getChildAt(i).findViewById(R.id.avatarIv);
                            avatarIv.setVisibility(View.VISIBLE);
                            // Loads this user's avatar into the tile, passing the view's current
                            // width as the size.
                            SignalHolder.signal.loadAvatar(parent.activity,parent.userId,avatarIv,avatarIv.getWidth(),false);
                            parent.activity.gridView.getChildAt(i).findViewById(R.id.surfaceView).setVisibility(View.GONE);
                        }else {
                            if(kind == MediaKind.AUDIO){
                                // The mute icon is shown only when the stream belongs to the
                                // current user; audio changes from other users leave the tile
                                // untouched.
                                if(parent.userId.equals(parent.activity.currentUserId)){
                                    parent.activity.gridView.getChildAt(i).findViewById(R.id.closeMicrophoneIv).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Stops after the first matching entry; with no match, or with an empty
                        // userId, nothing changes.
                        return;
                    }
                }
            }
        });

    }

    @Override
    public final void onRemoteMediaOn(MediaKind kind) {
        parent.activity.runOnUiThread(() -> {
            if (TextUtils.isEmpty(parent. userId)) {
            } else {
                for (int i = 0; i < parent.activity.participants.size(); i++) {
                    if (parent.activity.participants.get(i).userId.equals(parent.userId)) {
                        if(kind == MediaKind.VIDEO){
                            parent.activity.gridView.getChildAt(i).findViewById(R.id.avatarIv).setVisibility(View.GONE);
                            parent.activity.gridView.getChildAt(i).findViewById(R.id.surfaceView).setVisibility(View.VISIBLE);
                        }else {
                            if(kind == MediaKind.AUDIO){
                                if(parent.userId.equals(parent.activity.currentUserId)){
                                    // Hides the mute icon again, under the same own-tile rule as
                                    // the off handler.
                                    parent.activity.gridView.getChildAt(i).findViewById(R.id.closeMicrophoneIv).setVisibility(View.GONE);
                                }
                            }
                        }
                        return;
                    }
                }
            }
        });

    }
}

/*
 * Full-screen video player. onCreate builds a black FrameLayout holding a centred VideoView and
 * reads the "url" extra, closing at once when it is missing or empty. Otherwise playback starts as
 * soon as the video is prepared, and the screen finishes when the video completes.
 */
package com.chat.base.act;

import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/** Plays the video at the extra url full screen with the system controls. */
public class PlayVideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        // -1 is MATCH_PARENT, so the video view fills the screen in both directions.
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, android.view.Gravity.CENTER));
        setContentView(root);
        String url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        // The MediaController adds the system play, pause and seek bar, shown over the video.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(player -> videoView.start());
        videoView.setOnCompletionListener(player -> finish());
    }
}

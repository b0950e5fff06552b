/*
 * Shows a full-screen VideoView and asks it to play the address in the "EXTRA_VIDEO_URL" extra as
 * soon as the activity is created.
 */
package com.drasalix.FacebookPlugin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video at "EXTRA_VIDEO_URL".
 */
public class ActivityVideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("EXTRA_VIDEO_URL")));
        videoView.start();
    }
}

/*
 * Plays the video address passed in "img_url" in a VideoView with a MediaController. Playback
 * starts once the video is prepared, pauses when the screen leaves the foreground, and stops when
 * the screen is destroyed.
 */
package com.solravan.sendmessage.activity.seeImages;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.solravan.sendmessage.R;

/**
 * Plays a message's video ("img_url") full screen with the standard play/pause/seek controls.
 */
public class VideoDisplayActivityTwo extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_display_two);
        videoView = findViewById(R.id.vv_video);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The listener is set before setVideoURI, so it is already in place when preparation
        // finishes and playback starts without a tap.
        videoView.setOnPreparedListener(mp -> videoView.start());
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("img_url")));
        videoView.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen is hidden so the video does not keep playing in the background.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the screen is destroyed.
        videoView.stopPlayback();
    }
}

/*
 * Shows a button that asks the attached player to play or pause, outside the video's own frame.
 * onPlayStateChanged switches the button's label to show the current state.
 */
package com.syrotro.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Play and pause bar shown beside a video of a slide show (outside the video's frame).
 */
public class VideoPlayerOutsideController extends FrameLayout {

    private final TextView playButton;
    private VideoPlayer videoPlayer;

    public VideoPlayerOutsideController(Context context) {
        super(context);
        // Alpha 128 of 255 gives half-transparent black behind the button.
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setGravity(Gravity.CENTER);
        playButton.setText("\u25B6");
        playButton.setOnClickListener(v -> {
            if (videoPlayer != null) {
                videoPlayer.togglePlay();
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Until this is called, taps on the button do nothing.
     */
    void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    void onPlayStateChanged(int state) {
        // Only STATE_PLAYING shows the other label; every other state, completed and error
        // included, restores the label set in the constructor.
        playButton.setText(state == VideoPlayer.STATE_PLAYING ? "\u2016" : "\u25B6");
    }
}

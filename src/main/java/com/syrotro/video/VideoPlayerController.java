/*
 * Forwards taps on the whole view to the attached player as play or pause, and shows a corner
 * button that enters or leaves full screen depending on the player's current state. The overridden
 * callbacks of IVideoController hand completion and error states, and a frame bitmap on each
 * progress call, to one OnPlayListener. Both taps do nothing until the inherited videoPlayer is
 * set.
 */
package com.syrotro.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Controls over a video: a tap plays or pauses; a button switches to full screen.
 */
public class VideoPlayerController extends IVideoController {

    /**
     * Told when the video ends or cannot be played, and of its frames while it plays.
     */
    public interface OnPlayListener {
        void onCompleted();

        void videoError();

        /**
         * Called from onProgress only while the player's texture view exists and is available, so
         * no frames arrive before its surface is ready.
         */
        void onFrameUpdate(Bitmap frameBitmap);
    }

    private final TextView fullScreenButton;
    private OnPlayListener listener;

    public VideoPlayerController(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (videoPlayer != null) {
                videoPlayer.togglePlay();
            }
        });
        fullScreenButton = new TextView(context);
        fullScreenButton.setText("\u2922");
        // dp2px rounds dp times the screen density; at a density of 2.0 the padding is 16 px on
        // each side, which makes the tap area larger than the label.
        int pad = VideoPlayerUtil.dp2px(context, 8);
        fullScreenButton.setPadding(pad, pad, pad, pad);
        fullScreenButton.setOnClickListener(v -> {
            if (videoPlayer != null) {
                // The player's current state decides the direction, so this one button both enters
                // and leaves full screen.
                if (videoPlayer.isFullScreen()) {
                    videoPlayer.exitFullScreen();
                } else {
                    videoPlayer.enterFullScreen();
                }
            }
        });
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops every callback.
     */
    public void setOnVideoPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setFullScreenVisible(boolean visible) {
        fullScreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onPlayStateChanged(int state) {
        // Any state other than completed or error is ignored here.
        if (listener == null) {
            return;
        }
        if (state == VideoPlayer.STATE_COMPLETED) {
            listener.onCompleted();
        } else if (state == VideoPlayer.STATE_ERROR) {
            listener.videoError();
        }
    }

    @Override
    protected void onProgress(int position, int duration) {
        // TextureView.getBitmap makes a new bitmap of the current frame, and that happens on every
        // progress call that passes these checks.
        if (listener != null && videoPlayer != null && videoPlayer.getTextureView() != null
                && videoPlayer.getTextureView().isAvailable()) {
            listener.onFrameUpdate(videoPlayer.getTextureView().getBitmap());
        }
    }
}

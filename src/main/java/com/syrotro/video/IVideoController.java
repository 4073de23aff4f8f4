package com.syrotro.video;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The controls drawn over a VideoPlayer (play and pause, progress). The player tells its
 * controller how playing goes; the controller drives the player.
 */
public abstract class IVideoController extends FrameLayout {

    private String url;
    protected VideoPlayer videoPlayer;

    public IVideoController(Context context) {
        super(context);
    }

    /**
     * The file or address to play.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * @param state one of VideoPlayer.STATE_*
     */
    protected abstract void onPlayStateChanged(int state);

    /**
     * Shows or hides the button that switches to full screen (controllers without one ignore it).
     */
    protected void setFullScreenVisible(boolean visible) {
    }

    /**
     * Tells the position while playing.
     */
    protected void onProgress(int position, int duration) {
    }
}

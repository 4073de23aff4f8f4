package com.syrotro.video;

/**
 * The one player that plays at a time.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    private VideoPlayer currentVideoPlayer;

    private VideoPlayerManager() {
    }

    public static synchronized VideoPlayerManager instance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public VideoPlayer getCurrentVideoPlayer() {
        return currentVideoPlayer;
    }

    /**
     * Makes this the current player; the one before it is released.
     */
    public void setCurrentVideoPlayer(VideoPlayer videoPlayer) {
        if (currentVideoPlayer != videoPlayer) {
            releaseVideoPlayer();
            currentVideoPlayer = videoPlayer;
        }
    }

    public void releaseVideoPlayer() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.release();
            currentVideoPlayer = null;
        }
    }

    public void suspendVideoPlayer() {
        if (currentVideoPlayer != null && currentVideoPlayer.isPlaying()) {
            currentVideoPlayer.pause();
        }
    }

    public void resumeVideoPlayer() {
        if (currentVideoPlayer != null && currentVideoPlayer.isPaused()) {
            currentVideoPlayer.resume();
        }
    }

    /**
     * Back leaves a full-screen player.
     *
     * @return true when back was used so
     */
    public boolean onBackPressed() {
        if (currentVideoPlayer != null && currentVideoPlayer.isFullScreen()) {
            currentVideoPlayer.exitFullScreen();
            return true;
        }
        return false;
    }
}

package com.syrotro.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays a video (on a texture view) or an audio clip, under a controller that shows its state.
 * Only one player plays at a time (VideoPlayerManager). A video can go full screen: the player
 * moves into the activity's content view and back.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_ERROR = -1;

    private static final int PROGRESS_INTERVAL = 500;

    /** Set when the player plays in a slide show. */
    public boolean inPgPlay;
    /** Controls shown beside the video (slide shows); null when none. */
    public FrameLayout outSideController;

    private final boolean isVideo;
    private final FrameLayout container;
    private TextureView textureView;
    private Surface surface;
    private IVideoController controller;
    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private boolean fullScreen;
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalLayoutParams;
    private int normalIndex;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && state == STATE_PLAYING && controller != null) {
                controller.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * @param isVideo true for a video (drawn on a texture view), false for audio
     */
    public VideoPlayer(Context context, boolean isVideo) {
        super(context);
        this.isVideo = isVideo;
        container = new FrameLayout(context);
        container.setBackgroundColor(isVideo ? Color.BLACK : Color.TRANSPARENT);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(IVideoController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        controller.setVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOutsideController(VideoPlayerOutsideController outsideController) {
        outSideController = outsideController;
        outsideController.setVideoPlayer(this);
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Starts playing the controller's address; this becomes the current player.
     */
    public void start() {
        if (controller == null || controller.getUrl() == null) {
            return;
        }
        VideoPlayerManager.instance().setCurrentVideoPlayer(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            setState(STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
        try {
            mediaPlayer.setDataSource(controller.getUrl());
        } catch (IOException | RuntimeException e) {
            setState(STATE_ERROR);
            return;
        }
        if (isVideo) {
            if (textureView != null) {
                container.removeView(textureView);
            }
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            prepare();
        }
    }

    private void prepare() {
        setState(STATE_PREPARING);
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            setState(STATE_ERROR);
        }
    }

    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.onPlayStateChanged(newState);
        }
        if (outSideController instanceof VideoPlayerOutsideController) {
            ((VideoPlayerOutsideController) outSideController).onPlayStateChanged(newState);
        }
        handler.removeCallbacks(progressTask);
        if (newState == STATE_PLAYING) {
            handler.post(progressTask);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public void pause() {
        if (mediaPlayer != null && state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mediaPlayer != null && (state == STATE_PAUSED || state == STATE_COMPLETED)) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    void togglePlay() {
        if (state == STATE_PLAYING) {
            pause();
        } else if (state == STATE_IDLE) {
            start();
        } else {
            resume();
        }
    }

    void seekTo(int position) {
        if (mediaPlayer != null && state != STATE_IDLE && state != STATE_PREPARING && state != STATE_ERROR) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Stops playing and frees the media player.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (fullScreen) {
            exitFullScreen();
        }
        setState(STATE_IDLE);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreenVisible(boolean visible) {
        if (controller != null) {
            controller.setFullScreenVisible(visible);
        }
    }

    /**
     * Moves the player over the whole activity.
     */
    public void enterFullScreen() {
        Activity activity = findActivity(getContext());
        if (fullScreen || activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalLayoutParams = getLayoutParams();
        normalIndex = normalParent.indexOfChild(this);
        normalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = true;
    }

    /**
     * Puts the player back where it was before full screen.
     */
    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (normalParent != null) {
            normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalLayoutParams);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (surface == null && mediaPlayer != null) {
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            prepare();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return surface == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

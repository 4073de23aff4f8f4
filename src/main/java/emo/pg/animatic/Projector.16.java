package emo.pg.animatic;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.java.awt.Color;
import com.android.java.awt.GraphicsObject;
import com.android.java.awt.Rectangle;
import emo.commonkit.isf.SlideInkView;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doors.undo.ECompoundEdit;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {
    public boolean allowClick;
    public Color penColor;
    public Color fillColor;
    private Rectangle clipBounds;
    public int displayMode;
    private boolean boundsReady;
    private Vector<MediaEntry> activePlayers;
    private PresentationList controller;
    private Vector<Integer> stepHistory;
    private Vector<ECompoundEdit> undoEdits;
    private int[][] shapeData;
    private int sceneCount;
    private int[][] eftSteps;
    private boolean externalControl;
    public boolean active;
    private SlideShowView animController;
    private boolean mediaPlaying;
    private PlayView renderer2;
    private int clickPos;
    private SlideInkView canvasView;
    public double scaleX;
    private RemarksLayout animView;
    public boolean loopMode;
    private int frameIndex;
    private boolean landscape;
    private boolean pause;
    private int playMode;
    public GraphicsObject graphicsObject;
    private int clickIndex;
    private int[] slideIndices;
    protected SoundPlayer mediaPlayer;
    private boolean playingAudio;
    private boolean inVideoPlay;
    public int zIndex;
    private Rectangle dirtyRegion;
    public int selectedIndex = -1;
    public int selectedIndex2 = -1;
    private boolean autoPlay = true;
    private int depth = 0;
    private boolean listening = false;

    /**
     * Passes the current landscape flag, so the orientation-change branch in adjustShowBounds2 is
     * not taken.
     */
    public void adjustBounds(int i, int i2) {
        adjustShowBounds2(i, i2, landscape);
    }

    /**
     * Holds one playing item. Exactly one of track or media is set, depending on the constructor,
     * so a null media means a track entry.
     */
    private class MediaEntry {

        private int counter;
        private int endFrame;
        private PGCDTrack track;
        private PGMedia media;
        private int index;

        public MediaEntry(PGCDTrack track, int index, int endFrame) {
            this.track = track;
            this.index = index;
            counter = 0;
            this.endFrame = endFrame;
        }


        public MediaEntry(PGMedia media, int index, int endFrame) {
            this.media = media;
            this.index = index;
            counter = 0;
            this.endFrame = endFrame;
        }

        private PGMedia getMedia() {
            return this.media;
        }

        private int incrementCounter() {
            return ++counter;
        }

        private PGCDTrack getTrack() {
            return this.track;
        }

    }

    protected boolean removeFinishedItems(boolean isLast, boolean isHit, boolean isFirst, boolean hasSkip) {

        boolean flag = false;


        // A null player list gives -1 here, so the loop is skipped and false is returned.
        int lastIndex = (activePlayers != null ? activePlayers.size() : 0) - 1;
        MediaEntry playerItem;
        PGMedia mediaItem;
        PGCDTrack neOut;
        // Walks backwards so that removeElementAt never shifts an entry that has not been visited
        // yet.
        for (; lastIndex >= 0; lastIndex--) {
            playerItem = activePlayers.get(lastIndex);
            mediaItem = playerItem.getMedia();

            // The counter only advances on a hit. Otherwise count stays 0, so it only counts hits.
            int count = isHit ? playerItem.incrementCounter() : 0;
            int endFrame = playerItem.endFrame;
            int index = playerItem.index;
            // The last step stops and removes every entry, whatever its index or end frame.
            if (isLast) {
                // 如果不是多媒体
                if (mediaItem == null) {
                    /// 停、释放
                    neOut = playerItem.getTrack();
                    neOut.stop();
                    neOut.setMediaPlaying(false);

                } else {
                    mediaItem.setMediaPlaying(false); // 释放
                    mediaItem.setPGMediaPlaying(false); // 释放
                    mediaItem.stop(); // stop
                    mediaItem.removeVideoPlayer(animController);
                }

                activePlayers.removeElementAt(lastIndex);
                if (mediaItem != null) {
                    // Only media entries have their object ID taken out of the step history. Track
                    // entries leave it unchanged.
                    stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                }
                flag = true;
            } else {
                if (!isHit) {
                    // Without a hit, only entries with index 0 are stopped. Later-indexed entries
                    // wait for a hit.
                    if (index != 0) {
                        continue;
                    } else if (mediaItem == null) {
                        neOut = playerItem.getTrack();
                        neOut.stop(); // stop, 释放
                        neOut.setMediaPlaying(false); // 释放
                    } else {
                        /// 停、释放、stop、释放
                        mediaItem.setMediaPlaying(false); // 释放
                        mediaItem.setPGMediaPlaying(false); // 释放
                        mediaItem.stop(); // stop
                        mediaItem.removeVideoPlayer(animController);
                    }
                    activePlayers.removeElementAt(lastIndex); // 使播放结束后不能再播放
                    if (mediaItem != null) {
                        stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                    }
                    flag = true;
                } else if (index == 0) {
                    if (mediaItem == null) {
                        neOut = playerItem.getTrack();
                        neOut.stop(); // stop, 释放
                        neOut.setMediaPlaying(false); // 释放
                    } else {
                        /// 停、释放、stop、释放
                        mediaItem.setMediaPlaying(false); // 释放
                        mediaItem.setPGMediaPlaying(false); // 释放
                        mediaItem.stop(); // stop
                        mediaItem.removeVideoPlayer(animController);
                    }
                    activePlayers.removeElementAt(lastIndex);
                    if (mediaItem != null) {
                        stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                    }
                    flag = true;
                } else if (clickIndex >= endFrame + index) {
                    if (mediaItem == null) {
                        neOut = playerItem.getTrack();
                        neOut.stop(); // stop, 释放
                        neOut.setMediaPlaying(false);
                    } else {
                        /// 停、释放、stop、释放
                        mediaItem.setMediaPlaying(false); // 释放
                        mediaItem.setPGMediaPlaying(false); // 释放
                        mediaItem.stop(); // stop
                        mediaItem.removeVideoPlayer(animController);
                    }
                    activePlayers.removeElementAt(lastIndex); // 使播放结束后不能再播放
                    if (mediaItem != null) {
                        stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                    }

                    flag = true;
                } else if (count <= 0) {
                    continue;
                } else {
                    // 尚未到结束步数，保留播放项
                    flag = true;
                }
            }
        }

        return flag;
    }

    public void setStateListener(boolean flag, PresentationList list) {
        this.listening = flag;
        this.controller = list;

        this.animController.refreshState();

        // This local shadows the field and is only used for the null check and redraw.
        RelativeLayout animController = this.animController;
        if (animController != null) {
            animController.invalidate();
        }

    }

    public void adjustShowBounds2(int width, int height, boolean isLandscape) {
        Log.d("播放视图改变：", "adjustShowBounds()--screenW=" + width + ", screenH=" + height);

        // A zero size would give an empty clip rectangle, so it is ignored and the previous bounds
        // stay.
        if ((width == 0 || height == 0)) {
            return;
        }

        // 视图尚未准备好时先记录尺寸
        if (renderer2 != null && !renderer2.isReady()) {

            // The size is stored until the view is ready, with height passed before width. The
            // method returns before boundsReady is set.
            renderer2.setPendingSize(height, width);

            return;

        }

        clipBounds = new Rectangle(0, 0, width, height);
        updateRemarksSize(width, height);

        // The animated switch only runs when the orientation differs from the stored flag.
        if (landscape != isLandscape) {
            setVisibleAnimated(isLandscape, width, height);
        }

        // Folded landscape always hides the remarks view. Portrait leaves its visibility as it
        // was.
        if (isFoldedLandscape()) {
            animView.setVisibility(View.GONE);
        } else if (isLandscape) {
            animView.setVisibility(View.VISIBLE);
        }

        updateRegion(width, height);

        // Set only after the clip, remarks and region have been updated. The early returns leave
        // it unchanged.
        boundsReady = true;


        // A running renderer is reset to the new clip size so that it does not keep drawing at the
        // old size.
        if (renderer2.renderer.isRunning()) {
            Rectangle rectangle = clipBounds;
            resetAndRedraw(rectangle.width, rectangle.height);
        }
        updateViewBounds();

        // Pushes the current buffer image without forcing, so the frame shows the new bounds.
        setFrameBitmap(renderer2.getBufferImg().getBitmap(), false);

    }

    public SlideShowView getVideoView() {
        return animController;
    }

    public void setStatus(int messageId) {

        emo.utils.ToastUtil2.show(messageId);
    }

    public interface PlaybackListener {

        void onPlayPauseStateChanged(boolean playing);

        void onClearSelection();

        void onPause();

        void onNextStep(int elapsedTime, boolean isEnd);

        void onFrameReady(Bitmap frameBitmap, boolean force);

        void onCancel();

        void onProgressChanged(int progressValue);

        void onEnd(boolean p0);

        void onStart(boolean p0);
    }

}

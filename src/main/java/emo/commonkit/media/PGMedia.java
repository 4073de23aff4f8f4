/*
 * Wraps a slide's embedded audio or video clip. It sorts the file by media kind and takes either a
 * first video frame or a sound icon as the shape's image, and it paints a centred play glyph over
 * video shapes in edit view. During a slide show, the audio bar or the video view with its
 * separate controller is added as a child of a view group. Each is sized and placed from the
 * shape's rotated on-screen bounds, moved later by the resize methods and removed through the
 * shared video player manager. A second path plays audio through a MediaPlayer field and video
 * through a movie player, and player events are forwarded to one VideoPlayCallback. The PG-video
 * flag must be set before init runs, because only then is a first frame taken, and the flag is
 * saved as one trailing byte.
 */
package emo.commonkit.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentManager;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.Graphics;
import com.android.java.awt.Image;
import com.android.java.awt.RenderingHints;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.YozoVideoPlayerDialog;
import com.syrotro.video.AudioPlayerController;
import com.syrotro.video.IVideoController;
import com.syrotro.video.VideoPlayer;
import com.syrotro.video.VideoPlayerController;
import com.syrotro.video.VideoPlayerManager;
import com.syrotro.video.VideoPlayerOutsideController;
import com.syrotro.video.VideoPlayerUtil;

import emo.commonkit.font.GraphicsContext;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.MediaFile;
import emo.pg.animatic.Projector;
import emo.pg.animatic.PlayListener;
import emo.pg.animatic.PlayView;
import emo.pg.animatic.SlideShowView;
import emo.pg.view.PgOutlineView;
import emo.pg.view.PresentationView;
import emo.utils.UiUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Media object on a slide that also listens to the video, audio and movie players it creates;
 * those listener methods either forward events to the registered VideoPlayCallback or remove the
 * player after an error.
 */
public final class PGMedia extends Media implements Runnable, VideoPlayerController.OnPlayListener, AudioPlayerController.OnPlayListener, PlayListener {


    /**
     * Single receiver for frame and completion events; while it is null, those events are dropped.
     */
    private VideoPlayCallback videoPlayCallback;

    /**
     * onBitmapUpdate receives each new frame passed in by a player, and onPlayCompleted is called
     * from playStop and onCompleted.
     */
    public interface VideoPlayCallback {
        void onBitmapUpdate(PGMedia media, Bitmap bitmap);
        void onPlayCompleted(PGMedia media);
    }

    /**
     * Replaces any earlier callback; passing null stops the forwarding.
     */
    public void setVideoPlayCallback(VideoPlayCallback callback) {
        this.videoPlayCallback = callback;
    }

    /**
     * Carries the GET_IMAGE change that is fired once a first video frame becomes the image; it is
     * transient, so it is not written with the object, and every use checks it for null first.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    public transient URL url;
    private transient Thread thread;
    private transient boolean stopPlay = true;
    /**
     * Pixel size of the preview image built in init, either the first video frame or the sound
     * icon; left unchanged when neither is available.
     */
    private transient int rWidth;
    private transient int rHeight;
    public transient boolean isClosed = true;
    private transient boolean isPause;


    private transient boolean isFlash = false;

    /**
     * Static, so one error state is shared by all instances; both constructor paths that load a
     * file reset it to false, and getWinError reads it.
     */
    private transient static boolean isError;

    /**
     * Property name fired with old value false and new value true, so listeners always see it as a
     * change.
     */
    public static final transient String GET_IMAGE = "GetImage";
    public transient boolean gotImage;
    public transient boolean isAddComp;


    public transient boolean isNeedNativePlay;
    public transient boolean playJMF;

    private boolean isAudioPaused;
    /**
     * Set through setPGMediaPlaying and cleared by stopPlayAudio and playStop; startPlayAudio
     * restarts an existing audio player only while this is true.
     */
    private boolean isPlaying;
    /**
     * Start and end times; -1 means unset, and the accessors below only store and return them.
     */
    private transient float startTime = -1;
    private transient float endTime = -1;
    private transient boolean mediaStart;
    private transient boolean isVideo;
    /**
     * True once a real first frame has replaced the default image; false for sound media.
     */
    private transient boolean isDefaultPic;

    /**
     * Audio player for the slide-show audio path; null until startPlayAudio succeeds, and null
     * again after stopPlayAudio releases it.
     */
    private MediaPlayer audioPlayer;

    /**
     * Movie player for the video path; created in startPlayVedio, then destroyed and set to null
     * on stop.
     */
    private emo.pg.view.movieplayer.MoviePlayer moviePlayManager;

    /**
     * 1 when this is a PG video, otherwise 0; it is kept as a byte so getBytes can append it
     * directly to the saved data.
     */
    private byte isPGVideo;

    /**
     * Play glyph drawn centred on video shapes; it is loaded once at class initialization and
     * shared by all instances, with its bounds set again before every draw.
     */
    static Drawable videoCenterPlay = AppCompatResources.getDrawable(MainTool.getContext(), R.drawable.yozo_ui_pg_video_center_play);


    /**
     * Uses media type 1, the type init gives to video kinds, without loading any file.
     */
    public PGMedia() {
        super();
        this.setMediaType(1);
    }


    /**
     * Same as the three-argument form with usePgVideo true and setPGVideo false, so init runs but
     * no first frame is taken.
     */
    public PGMedia(String filename) throws Exception {

        this(filename, true, false);

    }

    public PGMedia(String filename, boolean usePgVideo, boolean setPGVideo) throws Exception {
        super();
        // setPGVideo must come before init, since init extracts a first frame only when the flag
        // is 1.
        if (usePgVideo) {
            setPGVideo(setPGVideo);
            init(filename);
        } else {
            // Without the PG-video path, no media kind is read and no image is built; only the
            // file name and a file URL are kept.
            setFileName(filename);
            url = new URL("file:" + this.getFileName());
            isError = false;
        }


    }

    // reads the first 72 bytes of the file; the data is not used
    private void getAviFileInfo(String filename) {
        try {
            byte[] header = new byte[72];
            FileInputStream stream = new FileInputStream(new File(filename));
            stream.read(header);
            stream.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Sorts the file and builds the shape's image. Kinds 1 and 3 become video (type 1), and kinds
     * 2 and 4 become sound (type 2) with the sound icon as image. Any other kind keeps the type
     * set by the audio file check and gets no image. For example, kind 3 with isPGVideo 1 ends
     * with the first frame as the image and rWidth and rHeight set to that frame's size.
     */
    private void init(String filename) throws Exception {
        isDefaultPic = false;
        setFileName(filename);
        isError = false;
        // Provisional type taken from the file name; the kind check below overrides it for kinds 1
        // to 4.
        if (MediaFile.isAudioFileType(filename)) {
            this.setMediaType(2);
        }
        String name = getFileName();

        byte mediaKind = MediaFormats.getMediaKind(name);
        if (!(mediaKind == 2 || mediaKind == 4)) {
            if (mediaKind == 1 || mediaKind == 3) {
                isVideo = true;
                this.setMediaType(1);
                // A first frame is taken only for PG video. If the retriever rejects the source or
                // gives no frame, the exception is dropped, gotImage stays false and no image is set.
                if (isPGVideo == 1) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(name);
                        Bitmap bitmap = retriever.getFrameAtTime();
                        Image image = new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), 2);
                        rWidth = image.getWidth(null);
                        rHeight = image.getHeight(null);
                        initImage(image);
                        isDefaultPic = true;
                        gotImage = true;
                        // Tells GET_IMAGE listeners that the image is now a real frame rather than
                        // the default.
                        if (this.propertyChangeSupport != null) {
                            this.propertyChangeSupport.firePropertyChange(GET_IMAGE, false, true);
                        }
                    } catch (RuntimeException ex) {

                    } finally {
                        // Releases the native retriever on every outcome, including a failed
                        // setDataSource.
                        retriever.release();
                    }
                }
            }
        } else {
            isVideo = false;
            // sound
            this.setMediaType(2);
            // The icon can be null; the size is then left as it was, and initImage receives null.
            Image image = PGRenderUtils.getSoundIcon();


            if (image != null) {
                rWidth = image.getWidth(null);
                rHeight = image.getHeight(null);
            }
            initImage(image);
        }


    }

    /**
     * Moves the slide show to its next step when this media ends. It does nothing without a
     * running slide show or for narration, and it advances only when the projector auto-advances
     * and the media had started.
     */
    public void setMediaEnd() {
        SlideShowView slideShow = PresentationView.slideShow;
        if(slideShow == null) {
            return;
        }

        if(isNarration) {
            return;
        }

        Projector projector = slideShow.getProjector();

        if (projector.autoAdvance && mediaStart) {
            projector.next();
        }
    }

    public Object clone() {
        PGMedia c = (PGMedia) super.clone();
        return c;
    }

    public static boolean getWinError() {
        return isError;
    }

    public void dispose() {

    }

    /**
     * Clears this class's file name before the base content is cleared.
     */
    public void clearContent() {
        this.setFileName(null);
        super.clearContent();
    }


    /**
     * Paints the image through the base class. In the non-render pass, for video only and while in
     * edit view or with the play symbol on, it then overlays the play glyph at the shape centre.
     * The transform and rendering hints are saved first and restored last, so the rotation and
     * mirroring applied here do not carry into later drawing.
     */
    public synchronized void paint(Graphics g, float scaleX,
                                   float scaleY, float translateX, float translateY, float rotate,
                                   int imageAdjust, float locationX, float locationY,
                                   boolean showFeedback, int pixelBound, boolean render) {

        super.paint(g, scaleX, scaleY, translateX, translateY, rotate,
                imageAdjust, locationX, locationY, showFeedback, pixelBound,
                render);
        if (!render && this.getMediaType() == 1) {
            if (MainApp.getInstance().isEditView() || MainApp.getInstance().getPalySymbol()) {
                Graphics2D gra = (Graphics2D) g;
                AffineTransform old = gra.getTransform();
                RenderingHints oldrenderingHints = gra.getRenderingHints();
                int x = this.getDrawX();
                int y = this.getDrawY();
                int width = this.getWidth();
                int height = this.getHeight();
                // Rotates about the shape centre after converting degrees to radians; for example,
                // a 200 by 100 shape at (0,0) turns 90 degrees around (100,50).
                if (rotate != 0) {
                    gra.setRenderingHint(RenderingHints.w, RenderingHints.z);
                    gra.rotate(rotate * Math.PI / 180, x + width / 2, y + height / 2);
                }

                // Mirror factors taken from imageAdjust: 0 flips horizontally, 1 flips vertically,
                // 2 flips both, and any other value leaves the glyph unflipped.
                int i = 1;
                int j = 1;
                if (imageAdjust == 0 || imageAdjust == 2) {
                    i = -1;
                }
                if (imageAdjust == 1 || imageAdjust == 2) {
                    j = -1;
                }

                // Flipping about the centre needs translate, scale, then translate back; scaling
                // alone would flip around the origin and move the glyph off the shape.
                if (i != 1 || j != 1) {
                    int cx = x + width / 2;
                    int cy = y + height / 2;
                    gra.translate(cx, cy);
                    gra.scale(i, j);
                    gra.translate(-cx, -cy);
                }
                // The glyph is a square whose side is a quarter of the shape's shorter side,
                // centred on the shape; for a 200 by 120 shape at (x,y) the side is 30, left is
                // x+85 and top is y+45.
                int minWth = Math.min(height, width);
                int wth = minWth / 4;

                int left = x + width / 2 - wth / 2;
                int top = y + height / 2 - wth / 2;
                // The drawable can only be drawn on a canvas-backed context; other Graphics2D
                // targets skip the glyph but still have their transform restored.
                if (gra instanceof GraphicsContext) {
                    GraphicsContext graphicsContext = ((GraphicsContext) gra);
                    Canvas canvas = graphicsContext.getCanvas();

                    videoCenterPlay.setBounds(left, top, left + wth, top + wth);
                    videoCenterPlay.draw(canvas);
                }


                if (oldrenderingHints != null) {
                    gra.setRenderingHints(oldrenderingHints);
                }
                if (old != null) {
                    gra.setTransform(old);
                }
            }
        }
        return;
    }


    /**
     * All three listener methods delegate to propertyChangeSupport and do nothing when it is null.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.addPropertyChangeListener(l);
        }
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.addPropertyChangeListener(name, l);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.removePropertyChangeListener(l);
        }
    }

    /**
     * Shows media outside the slide show. Video opens in a dialog, in landscape when the outline
     * view is landscape or the device is a pad. Other media gets a 250 by 35 dp audio bar added
     * near rect, shifted horizontally by contentHeight and vertically by contentY, and playback
     * starts at once.
     */
    public void addVideoPlayer(ViewGroup viewGroup, Uri uri, Rectangle rect, int contentHeight, int contentY) {

        if (1 == getMediaType()) {
            boolean isLandCape = false;
            if (viewGroup instanceof PgOutlineView) {
                PgOutlineView outlineView = (PgOutlineView) viewGroup;
                isLandCape = outlineView.landscape;
                UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
                boolean pad = UiUtil.isPad(MainApp.getInstance().getActivity(), windowInfo);
                if (pad) {
                    isLandCape = true;
                }
            }

            // The dialog is shown through the support fragment manager, so the current activity
            // must be an AppCompatActivity for the cast to succeed.
            YozoVideoPlayerDialog videoDialog = new YozoVideoPlayerDialog(uri, isLandCape);
            FragmentManager fm = ((AppCompatActivity) MainApp.getInstance().getActivity()).getSupportFragmentManager();
            videoDialog.show(fm, null);
        } else {
            VideoPlayer videoPlayer = new VideoPlayer(viewGroup.getContext(), false);
            IVideoController iVideoController  = null;
            AudioPlayerController audioPlayerController = new AudioPlayerController(viewGroup.getContext());
            audioPlayerController.setOnAudioPlayListener(this);
            iVideoController = audioPlayerController;

            iVideoController.setUrl(uri.getPath());
            videoPlayer.setController(iVideoController);

            // Converts dp values to pixels for the display density, so the bar keeps its physical
            // size.
            int margin = VideoPlayerUtil.dp2px(viewGroup.getContext(), 10);
            int videoHeigt = VideoPlayerUtil.dp2px(viewGroup.getContext(), 35);
            int videoWidth = VideoPlayerUtil.dp2px(viewGroup.getContext(), 250);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeigt);
            // These stay 0 when the group is not an outline view, and isHeightOut stays false, so
            // the bar goes above the shape.
            int landWidth = 0;
            int landHeight = 0;
            boolean isHeightOut = false;
            if (viewGroup instanceof PgOutlineView) {
                PgOutlineView outlineView = (PgOutlineView) viewGroup;
                landWidth = outlineView.getSlideView().getWidth();
                landHeight = outlineView.getSlideView().getHeight();
                isHeightOut = calculateVideoY(rect, outlineView.getSlideView().getViewArea().getBounds());
            }

            // calculateVideoX returns a positive value only when the shape reaches the left or
            // right edge; otherwise the bar is centred on the shape, so a shape centred at x 400
            // with offset 0 and a 250 px bar gets left 275.
            int videoX = calculateVideoX(rect, contentHeight, videoWidth, landWidth) > 0 ? calculateVideoX(rect, contentHeight, videoWidth, landWidth) : (int) (rect.getCenterX() + contentHeight - videoWidth / 2);

            layoutParams.leftMargin = videoX;

            // When the shape's bottom is inside the view area, the bar goes 10 dp below the shape,
            // capped so it stays 10 dp above the bottom edge. Otherwise it goes 10 dp above the
            // shape, but never closer than 10 dp to the top.
            int videoY = isHeightOut ? Math.min(rect.y + contentY + rect.height + margin, landHeight - videoHeigt - margin) : Math.max(rect.y + contentY - videoHeigt - margin, margin);
            layoutParams.topMargin = videoY;

            viewGroup.addView(videoPlayer, layoutParams);
            videoPlayer.start();
        }

    }

    /**
     * Adds the slide-show player for this media: an audio bar for type 2, or a video view plus a
     * separate outside controller for type 1. Positions come from the shape's bounds at the given
     * scale, offset by the play view's position. While the manager reports a current player, a
     * call returns without adding anything.
     */
    public void addVideoPlayer(ViewGroup viewGroup, PlayView playView, double scaleX, double scaleY, Uri uri, Activity activity) {
        if (VideoPlayerManager.instance().getCurrentVideoPlayer() != null) return;
        VideoPlayer videoPlayer = new VideoPlayer(activity, 1 == getMediaType());
        IVideoController iVideoController  = null;
        AudioPlayerController audioPlayerController;
        VideoPlayerOutsideController outsideController = null;
        VideoPlayerController videoPlayerController;
        if (2 == getMediaType()) {
            audioPlayerController = new AudioPlayerController(viewGroup.getContext());
            audioPlayerController.setOnAudioPlayListener(this);
            iVideoController = audioPlayerController;
        } else if (1 == getMediaType()) {
            videoPlayerController = new VideoPlayerController(viewGroup.getContext());
            videoPlayerController.setOnVideoPlayListener(this);
            outsideController = new VideoPlayerOutsideController(viewGroup.getContext());
            iVideoController = videoPlayerController;
            videoPlayer.setOutsideController(outsideController);
        }

        iVideoController.setUrl(uri.getPath());
        videoPlayer.setController(iVideoController);
        videoPlayer.inPgPlay = true;
        int margin = VideoPlayerUtil.dp2px(viewGroup.getContext(), 10);

        if (2 == getMediaType()) {
            int videoHeigt = VideoPlayerUtil.dp2px(viewGroup.getContext(), 35);
            int videoWidth = VideoPlayerUtil.dp2px(viewGroup.getContext(), 250);
            float angle = this.getSolidObject().getTotalAngle();
            // Takes the shape's bounds at the given scale from origin (0,0) and grows them by 2 px
            // on each side; a 100 by 50 box at (10,10) becomes 104 by 54 at (8,8).
            Rectangle bounds = ((SolidObject) this.getSolidObject()).getOriViewShape(scaleX, scaleY, new Point2D.Float(0, 0)).getBounds();
            bounds.setBounds(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
            Rectangle rotatedBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
            // For a rotated shape, the box becomes the axis-aligned bounds of the rectangle turned
            // about its centre; a 100 by 50 box turned 90 degrees gives a 50 by 100 box with the
            // same centre.
            if (angle != 0) {
                double radians = angle * Math.PI / 180;
                rotatedBounds = AffineTransform.getRotateInstance(radians, bounds.getCenterX(), bounds.getCenterY()).createTransformedShape(rotatedBounds).getBounds();
            }


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeigt);
            int landWidth = playView.getWidth();
            int landHeight = playView.getHeight();

            // True when the shape's bottom is within the play view's bounds; the bar is then
            // placed below the shape.
            boolean isHeightOut = calculateVideoY(rotatedBounds, playView.getBounds());

            //水平比较

            int videoX = calculateVideoX(rotatedBounds, playView.getBounds().x, videoWidth, landWidth) > 0 ? calculateVideoX(rotatedBounds, playView.getBounds().x, videoWidth, landWidth) : (int) (rotatedBounds.getCenterX() + playView.getBounds().x - videoWidth / 2);
            layoutParams.leftMargin = videoX;

            int videoY = isHeightOut ? Math.min(rotatedBounds.y + playView.getBounds().y + rotatedBounds.height + margin, landHeight - videoHeigt - margin) : Math.max(rotatedBounds.y + playView.getBounds().y - videoHeigt - margin, margin);
            layoutParams.topMargin = videoY;

            viewGroup.addView(videoPlayer, layoutParams);
        } else if (1 == getMediaType()) {
            float angle = this.getSolidObject().getTotalAngle();
            Rectangle bounds = ((SolidObject) this.getSolidObject()).getOriViewShape(scaleX, scaleY, new Point2D.Float(0, 0)).getBounds();
            bounds.setBounds(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
            Rectangle rotatedBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
            if (angle != 0) {
                double radians = angle * Math.PI / 180;
                rotatedBounds = AffineTransform.getRotateInstance(radians, bounds.getCenterX(), bounds.getCenterY()).createTransformedShape(rotatedBounds).getBounds();
            }
            // The video view covers the rotated box exactly, placed at the box position plus the
            // play view's offset.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rotatedBounds.width, rotatedBounds.height);
            layoutParams.leftMargin = rotatedBounds.x + playView.getBounds().x;
            layoutParams.topMargin = rotatedBounds.y + playView.getBounds().y;

            viewGroup.addView(videoPlayer, layoutParams);
            // Holds the rotated box width, which is the controller's preferred width.
            int videoHeigt = rotatedBounds.width;
            int controllerWidth = VideoPlayerUtil.dp2px(viewGroup.getContext(), 45);

            int landWidth = playView.getWidth();
            int landHeight = playView.getHeight();
            // The controller width is the box width clamped between a third of the play view width
            // and the full width; a 900 px view with a 200 px box gives 300, and with a 1200 px
            // box gives 900.
            int viewWidth = Math.min(Math.max(videoHeigt, landWidth / 3), landWidth);
            boolean isHeightOut = calculateVideoY(rotatedBounds, playView.getBounds());
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(viewWidth, controllerWidth);
            //水平比较
            int videoX = calculateVideoX(rotatedBounds, playView.getBounds().x, viewWidth, landWidth) > 0 ? calculateVideoX(rotatedBounds, playView.getBounds().x, viewWidth, landWidth) : rotatedBounds.x + playView.getBounds().x;
            layoutParams1.leftMargin = videoX;

            int videoY = isHeightOut ? Math.min(rotatedBounds.y + playView.getBounds().y + rotatedBounds.height + margin, landHeight - controllerWidth - margin) : Math.max(rotatedBounds.y + playView.getBounds().y - controllerWidth - margin, margin);
            layoutParams1.topMargin = videoY;
            viewGroup.addView(outsideController, layoutParams1);
        }

        // Playback starts only after the views are attached.
        videoPlayer.start();
    }


    /**
     * Returns a left position shifted by contentHeight that keeps a view of viewWidth inside 0 to
     * landWidth when the shape starts at or left of 0, or when it would overrun the right edge.
     * Otherwise it returns 0, which callers treat as no adjustment. Taking marginX as 5 px,
     * landWidth 1000, viewWidth 250 and offset 0: rect.x 800 gives 745, rect.x -20 gives 5, and
     * rect.x 300 gives 0.
     */
    private int calculateVideoX(Rectangle rect, int contentHeight, int viewWidth, int landWidth) {
        int videoX = 0;
        int marginX = VideoPlayerUtil.dp2px(MainTool.getContext(), 5);
        if (rect.x <= 0) {
            videoX = marginX + contentHeight;
        } else if (rect.x + viewWidth >= landWidth) {
            videoX = landWidth + contentHeight - viewWidth - marginX;
        }
        return videoX;
    }

    /**
     * True when the bottom of rect is at or above the bottom of landRect; rect y 100 with height
     * 200 inside an area at y 0 with height 500 gives 300 <= 500, so true.
     */
    private boolean calculateVideoY(Rectangle rect, Rectangle landRect) {

        return rect.y + rect.height <= landRect.height + landRect.y;
    }

    /**
     * Removes the current player and its outside controller from this group and releases it
     * through the manager; nothing happens if the player is in another group or in full screen.
     */
    public void removeVideoPlayer(ViewGroup viewGroup) {

        VideoPlayer videoPlayer = VideoPlayerManager.instance().getCurrentVideoPlayer();
        if (videoPlayer != null && viewGroup.indexOfChild(videoPlayer) != -1 && !videoPlayer.isFullScreen()) {
            viewGroup.removeView(videoPlayer);
            viewGroup.removeView(videoPlayer.outSideController);

            VideoPlayerManager.instance().releaseVideoPlayer();
        }


    }

    /**
     * Repositions an existing slide-show player after a scale change. It uses the same geometry as
     * addVideoPlayer, but takes the play view's width and height from its bounds, and it only
     * updates the layout params of views that are already attached.
     */
    public void resizeVideoPlayer(ViewGroup viewGroup, PlayView playView, double scaleX, double scaleY) {

        VideoPlayer videoPlayer = VideoPlayerManager.instance().getCurrentVideoPlayer();
        if (videoPlayer == null || viewGroup.indexOfChild(videoPlayer) == -1) {
            return;
        }
        int margin = VideoPlayerUtil.dp2px(viewGroup.getContext(), 10);

        if (2 == getMediaType()) {
            int videoHeigt = VideoPlayerUtil.dp2px(viewGroup.getContext(), 35);
            int videoWidth = VideoPlayerUtil.dp2px(viewGroup.getContext(), 250);
            float angle = this.getSolidObject().getTotalAngle();
            Rectangle bounds = ((SolidObject) this.getSolidObject()).getOriViewShape(scaleX, scaleY, new Point2D.Float(0, 0)).getBounds();
            bounds.setBounds(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
            Rectangle rotatedBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
            if (angle != 0) {
                double radians = angle * Math.PI / 180;
                rotatedBounds = AffineTransform.getRotateInstance(radians, bounds.getCenterX(), bounds.getCenterY()).createTransformedShape(rotatedBounds).getBounds();
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeigt);
            int landWidth = playView.getBounds().width;
            int landHeight = playView.getBounds().height;

            boolean isHeightOut = calculateVideoY(rotatedBounds, playView.getBounds());

            //水平比较

            int videoX = calculateVideoX(rotatedBounds, playView.getBounds().x, videoWidth, landWidth) > 0 ? calculateVideoX(rotatedBounds, playView.getBounds().x, videoWidth, landWidth) : (int) (rotatedBounds.getCenterX() + playView.getBounds().x - videoWidth / 2);
            layoutParams.leftMargin = videoX;

            int videoY = isHeightOut ? Math.min(rotatedBounds.y + playView.getBounds().y + rotatedBounds.height + margin, landHeight - videoHeigt - margin) : Math.max(rotatedBounds.y + playView.getBounds().y - videoHeigt - margin, margin);
            layoutParams.topMargin = videoY;

            videoPlayer.setLayoutParams(layoutParams);

        } else if (1 == getMediaType()) {
            // The outside controller is read from the current player, since this class does not
            // keep a reference to it.
            FrameLayout outSideController = VideoPlayerManager.instance().getCurrentVideoPlayer().outSideController;
            float angle = this.getSolidObject().getTotalAngle();
            Rectangle bounds = ((SolidObject) this.getSolidObject()).getOriViewShape(scaleX, scaleY, new Point2D.Float(0, 0)).getBounds();
            bounds.setBounds(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
            Rectangle rotatedBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
            if (angle != 0) {
                double radians = angle * Math.PI / 180;
                rotatedBounds = AffineTransform.getRotateInstance(radians, bounds.getCenterX(), bounds.getCenterY()).createTransformedShape(rotatedBounds).getBounds();
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rotatedBounds.width, rotatedBounds.height);
            layoutParams.leftMargin = rotatedBounds.x + playView.getBounds().x;
            layoutParams.topMargin = rotatedBounds.y + playView.getBounds().y;

            videoPlayer.setLayoutParams(layoutParams);
            int videoWidth = rotatedBounds.width;
            int controllerWidth = VideoPlayerUtil.dp2px(viewGroup.getContext(), 45);

            int landWidth = playView.getBounds().width;
            int landHeight = playView.getBounds().height;
            int viewWidth = Math.min(Math.max(videoWidth, landWidth / 3), landWidth);
            boolean isHeightOut = calculateVideoY(rotatedBounds, playView.getBounds());
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(viewWidth, controllerWidth);
            //水平比较
            int videoX = calculateVideoX(rotatedBounds, playView.getBounds().x, viewWidth, landWidth) > 0 ? calculateVideoX(rotatedBounds, playView.getBounds().x, viewWidth, landWidth) : rotatedBounds.x + playView.getBounds().x;
            layoutParams1.leftMargin = videoX;

            int videoY = isHeightOut ? Math.min(rotatedBounds.y + playView.getBounds().y + rotatedBounds.height + margin, landHeight - controllerWidth - margin) : Math.max(rotatedBounds.y + playView.getBounds().y - controllerWidth - margin, margin);
            layoutParams1.topMargin = videoY;
            outSideController.setLayoutParams(layoutParams1);
        }
    }

    /**
     * Re-lays out media shown outside the slide show. For video it only sets the full-screen
     * button's visibility in an outline view, hiding it in landscape or on a pad. For audio it
     * recomputes the bar position from the shape's bounds at the slide view's scale and location,
     * shifting right by the outline width in landscape; contentY stays 0.
     */
    public void resizeMedia(ViewGroup viewGroup) {
        VideoPlayer videoPlayer = VideoPlayerManager.instance().getCurrentVideoPlayer();
        if (videoPlayer == null) return;
        if (1 == getMediaType()) {
            boolean isLandCape = false;
            if (viewGroup instanceof PgOutlineView) {
                PgOutlineView outlineView = (PgOutlineView) viewGroup;
                isLandCape = outlineView.landscape;
                UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
                boolean pad = UiUtil.isPad(MainApp.getInstance().getActivity(), windowInfo);
                if (pad) {
                    isLandCape = true;
                }
                videoPlayer.setFullScreenVisible(!isLandCape);
            }

        } else {

            int margin = VideoPlayerUtil.dp2px(viewGroup.getContext(), 10);
            int videoWidth = VideoPlayerUtil.dp2px(viewGroup.getContext(), 250);
            int videoHeigt = VideoPlayerUtil.dp2px(viewGroup.getContext(), 35);
            Rectangle rotatedBounds = null;
            // Reuses the bar's current layout params, so only its margins change and the size set
            // when it was added is kept.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
            int landWidth = 0;
            int landHeight = 0;
            int contentY = 0;
            int contentHeight = 0;
            boolean isHeightOut = false;
            if (viewGroup instanceof PgOutlineView) {
                SolidObject object = (SolidObject) this.getSolidObject();
                float angle = object.getTotalAngle();

                PgOutlineView outlineView = (PgOutlineView) viewGroup;
                Rectangle bounds = object.getOriViewShape(outlineView.getSlideView().getViewScale(), outlineView.getSlideView().getViewScale(), outlineView.getSlideView().getViewLocation()).getBounds();
                bounds.setBounds(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
                rotatedBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
                if (angle != 0) {
                    double radians = angle * Math.PI / 180;
                    rotatedBounds = AffineTransform.getRotateInstance(radians, bounds.getCenterX(), bounds.getCenterY()).createTransformedShape(rotatedBounds).getBounds();
                }
                if (outlineView.landscape) {
                    contentHeight = PgOutlineView.outlineWidth;
                }

                landWidth = outlineView.getSlideView().getWidth();
                landHeight = outlineView.getSlideView().getHeight();
                isHeightOut = calculateVideoY(rotatedBounds, outlineView.getSlideView().getViewArea().getBounds());
            }

            int videoX = calculateVideoX(rotatedBounds, contentHeight, videoWidth, landWidth) > 0 ? calculateVideoX(rotatedBounds, contentHeight, videoWidth, landWidth) : (int) (rotatedBounds.getCenterX() + contentHeight - videoWidth / 2);

            layoutParams.leftMargin = videoX;

            int videoY = isHeightOut ? Math.min(rotatedBounds.y + contentY + rotatedBounds.height + margin, landHeight - videoHeigt - margin) : Math.max(rotatedBounds.y + contentY - videoHeigt - margin, margin);
            layoutParams.topMargin = videoY;
            videoPlayer.setLayoutParams(layoutParams);

        }
    }

    public void setStartTime(float start) {
        this.startTime = start;
    }

    public void setEndTime(float end) {
        this.endTime = end;
    }

    public float getEndTime() {
        return this.endTime;
    }

    public float getStartTime() {
        return this.startTime;
    }

    public boolean isFlash() {
        return isFlash;
    }

    public void setFlash(boolean flag) {
        this.isFlash = flag;
    }

    private synchronized void loopPlay() {

    }

    /**
     * Reads the latest frame from the movie player, so it needs moviePlayManager to be non-null,
     * that is, between startPlayVedio and the next stop.
     */
    public Bitmap getVideoBitmap() {
        return moviePlayManager.getFrameBitmap();

    }

    /**
     * Texture view of the manager's current player, or null when there is no player.
     */
    public TextureView getVideoTexture() {
        return VideoPlayerManager.instance().getCurrentVideoPlayer() == null ? null : VideoPlayerManager.instance().getCurrentVideoPlayer().getTextureView();
    }

    public boolean isDefaultPic() {
        return isDefaultPic;
    }

    public void setDefaultPic(boolean defaultPic) {
        isDefaultPic = defaultPic;
    }

    public void setAudioImage() {
    }

    /**
     * Like getVideoBitmap, this needs a movie player to exist.
     */
    public boolean isVedioPaused() {
        return moviePlayManager.isPaused();
    }

    /**
     * Toggles pause only while the movie is playing, so calling it on a paused movie does not
     * resume it.
     */
    public void pausePlayVedio() {
        if (this.moviePlayManager != null && moviePlayManager.isPlaying()) {
            moviePlayManager.togglePause();
        }
    }

    /**
     * Starts or resumes the audio player and clears the paused flag; does nothing when there is no
     * player.
     */
    public void resumePlayAudio() {
        if (audioPlayer != null) {
            audioPlayer.start();
            isAudioPaused = false;
        }
    }

    /**
     * Sets the paused flag only if the player was actually playing.
     */
    public void pausePlayAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            isAudioPaused = true;
        }
    }

    /**
     * Clears the playing flag, then stops, releases and drops the player, so the next
     * startPlayAudio builds a new one.
     */
    public void stopPlayAudio() {
        setPGMediaPlaying(false);
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Destroys and drops the movie player; a second call finds null and does nothing.
     */
    public void stopPlayVedio() {
        if (moviePlayManager != null) {
            moviePlayManager.destroy();
            moviePlayManager = null;
        }

    }

    public void pause() {
    }

    public boolean isAudioPaused() {
        return isAudioPaused;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isMediaStart() {
        return this.mediaStart;
    }

    public boolean isMediaPaused() {
        return isPause;
    }

    public void resume() {
    }

    /**
     * Player listener callbacks; these three only log.
     */
    public void playPause(int currentPosition) {
        Log.d("播放===============", "playPause");
    }

    public void playStart(int duration) {
        Log.d("播放===============", "playStart");
    }

    /**
     * Called when a player stops: clears the playing flag, destroys the movie player if there is
     * one, and reports completion to the callback.
     */
    public void playStop(int currentPosition) {
        Log.d("播放===============", "playStop");
        setPGMediaPlaying(false);
        if (moviePlayManager != null) {
            moviePlayManager.destroy();
            moviePlayManager = null;
        }
        if (videoPlayCallback != null) {
            videoPlayCallback.onPlayCompleted(this);
        }
    }

    public void onBack() {

    }

    /**
     * Both frame callbacks pass the bitmap unchanged to the registered callback.
     */
    public void onBitmapChanged(Bitmap bitmap) {
        if (videoPlayCallback != null) {
            videoPlayCallback.onBitmapUpdate(this, bitmap);
        }
    }

    public void onFrameUpdate(Bitmap frameBitmap) {
        if (videoPlayCallback != null) {
            videoPlayCallback.onBitmapUpdate(this, frameBitmap);
        }
    }

    /**
     * Forwards completion without touching any player; cleanup is left to playStop or the stop
     * methods.
     */
    public void onCompleted() {
        if (videoPlayCallback != null) {
            videoPlayCallback.onPlayCompleted(this);
        }
    }

    /**
     * On an unplayable video, detaches the current player and its outside controller from their
     * parent, releases the player and shows a short centred message that the format is not
     * supported.
     */
    public void videoError() {
        VideoPlayer videoPlayer = VideoPlayerManager.instance().getCurrentVideoPlayer();
        if (videoPlayer != null) {
            ViewGroup viewGroup = (ViewGroup) videoPlayer.getParent();
            viewGroup.removeView(videoPlayer);
            viewGroup.removeView(videoPlayer.outSideController);
            VideoPlayerManager.instance().releaseVideoPlayer();
            String content = viewGroup.getContext().getString(R.string.yozo_pg_play_media_not_support_format);
            Toast toast = Toast.makeText(viewGroup.getContext(), content, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Same as videoError, but it removes only the player, because the audio path adds no outside
     * controller.
     */
    public void audioError() {
        VideoPlayer videoPlayer = VideoPlayerManager.instance().getCurrentVideoPlayer();
        if (videoPlayer != null) {
            ViewGroup viewGroup = (ViewGroup) videoPlayer.getParent();
            viewGroup.removeView(videoPlayer);
            VideoPlayerManager.instance().releaseVideoPlayer();
            String content = viewGroup.getContext().getString(R.string.yozo_pg_play_media_not_support_format);
            Toast toast = Toast.makeText(viewGroup.getContext(), content, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public boolean isPGVideo() {
        return isPGVideo == 1;
    }

    public void setPGVideo(boolean PGVideo) {
        isPGVideo = (byte) (PGVideo ? 1 : 0);
    }

    public void setPGMediaPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    public boolean isPGMediaPlaying() {
        return isPlaying;
    }

    /**
     * Saves the base media bytes followed by one extra byte holding isPGVideo (1 or 0), with
     * adjustBeforeSave and adjustAfterSave around the write, both given -1, -1. When the base
     * returns null, the result is that single byte alone.
     */
    public byte[] getBytes(DoorsSheet currentSheet, int saveFlag) {
        adjustBeforeSave(currentSheet, -1, -1);
        GrowableBytes growableBytes = new GrowableBytes();
        byte[] data = super.getBytes(currentSheet, saveFlag);
        if (data != null) {
            growableBytes.appendBytes(data);
        }
        // Reserves one more byte and writes the flag into the last slot.
        growableBytes.reserve(1);
        growableBytes.buffer[growableBytes.size - 1] = isPGVideo;
        adjustAfterSave(currentSheet, -1, -1);
        return growableBytes.toByteArray();
    }

    /**
     * If there is no source image, rebuilds it from the stored file name through setMediaFileName;
     * any failure there is dropped, and the base sync still runs.
     */
    @Override
    public void syncImage() {
        if (this.getSrcImage() == null) {
            try {
                setMediaFileName(getFileName(), isPGVideo == 1);
            } catch (Exception ex) {
            }
        }
        super.syncImage();

    }

    /**
     * Stores the name, sets the PG-video flag from whether the name is a video file type, then
     * runs init for a non-null, non-empty name; because the flag is set first, video files get
     * their first frame as the image.
     */
    public void setMediaFileName(String filename, boolean setPGVideo) throws Exception {
        this.setFileName(filename);
        if (MediaFile.isVideoFileType(filename)) {
            setPGVideo(true);
        } else {
            setPGVideo(false);
        }
        String name = getFileName();
        if (name != null && !name.equals("")) {
            init(name);
        }
    }

    /**
     * Dispatches on content type: 6 goes to the video routine, and anything else goes to the sound
     * routine.
     */
    @Override
    public void run() {
        if (getContentType() == 6) {
            playVedio();
        } else {
            playSound();
        }
    }

    public void play() {

    }

    private synchronized void playSound() {

    }

    private synchronized void playVedio() {

    }

    /**
     * Creates a new movie player in the play view for this shape, with this object as its play
     * callback; it uses origin (0,0) at the given scale, as addVideoPlayer does.
     */
    public void startPlayVedio(ViewGroup viewGroup, PlayView playView, double scaleX, double scaleY,Uri uri) {

        moviePlayManager = new emo.pg.view.movieplayer.MoviePlayer(viewGroup.getContext());
        moviePlayManager.setPlayCallback(this);
        moviePlayManager.initialize(viewGroup, playView, uri, (SolidObject) this.getSolidObject(), scaleX, scaleY, new Point2D.Float(0, 0));

    }

    /**
     * Creates and starts a MediaPlayer on the first call; MediaPlayer.create returns null when the
     * source cannot be prepared, and then nothing plays. Later calls restart the existing player
     * only while the playing flag is set. On completion the listener stops and releases the
     * player, so the next call builds a fresh one.
     */
    public void startPlayAudio(ViewGroup viewGroup, Uri uri) {
        if (audioPlayer == null) {
            audioPlayer = MediaPlayer.create(viewGroup.getContext(), uri);
            if (audioPlayer == null) {
                return;
            }
            audioPlayer.start();
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayAudio();
                }
            });
        } else {
            if (isPGMediaPlaying()) {
                audioPlayer.start();
            }
        }

    }

    /**
     * Delegates with setNull true.
     */
    public void stop() {
        stop(true);
    }

    public void stop(boolean setNull) {

    }

    /**
     * Stops the playback path that matches the media type: audio for type 2, movie for type 1;
     * other types are left untouched.
     */
    public void stopMediaPlay() {
        if (this.getMediaType() == 2) {
            stopPlayAudio();
        } else if (this.getMediaType() == 1) {
            stopPlayVedio();
        }

    }

    public void replay() {

    }
}

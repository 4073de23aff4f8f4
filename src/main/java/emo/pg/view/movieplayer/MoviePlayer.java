/*
 * Plays a video in a TextureView laid over a slide shape, matching the shape's position and
 * rotation, with a tap-to-pause icon and a scrubbable time bar. initialize inflates and places the
 * controls and arms the callbacks. Playback starts only once the TextureView reports its surface:
 * the MediaPlayer is reset, given the uri and prepared asynchronously, and onPrepared starts
 * playback and a 50 ms frame-capture timer. A 1 s handler loop pushes the position to the time
 * bar, scrub callbacks seek the player, and seekPosition carries the position across pauses and
 * surface re-creation. Start, pause, stop and captured frames go to the PlayListener, keyed by the
 * shape's object ID.
 */
package emo.pg.view.movieplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.syrotro.office.base.R;

import emo.graphics.objects.SolidObject;
import emo.main.MainTool;
import emo.pg.animatic.PlayListener;
import emo.pg.animatic.PlayView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ClassName MoviePlayer
 */

public class MoviePlayer implements View.OnClickListener,
        MovieTimeBar.ScrubListener,TextureView.SurfaceTextureListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {


    private MediaPlayer mediaPlayer; //播放器
    private Surface surface;
    private Uri videoUri;
    private PlayListener playCallback;
    private TextureView textureView; //纹理视图
    /**
     * This is the user's pause request, kept apart from the MediaPlayer state so that onPrepared
     * can re-apply it after the player is rebuilt.
     */
    private boolean pause; //处于暂停状态
    private Context context;
    private LinearLayout controlsLayout;//控制面板
    /**
     * The unrotated shape box, grown by 2 px on each side; the video is sized to it.
     */
    private Rectangle viewBounds = null; //播放视图区域
    /**
     * The axis-aligned box that the rotated shape covers; it equals viewBounds when the angle is
     * 0.
     */
    private Rectangle shapeBounds = null; //形状所占区域
    private PlayView sceneObject;//配置
    private SolidObject solidObject;//形状
    private ViewGroup parentView;
    private MovieTimeBar timeBar;
    private Handler handler; //进度条handler
    private ImageView playControIcon;//暂停图标
    /**
     * Position in milliseconds that resumePlayback seeks to. It is saved on pause, on scrub stop
     * and on surface destruction, and destroy resets it to 0.
     */
    private int seekPosition = 0;//保存播放位置
    /**
     * Created at the end of initialize; onPrepared schedules CaptureTask on it, so initialize must
     * run before the surface callbacks.
     */
    private Timer timer;
    private CaptureTask captureTask;
    /**
     * The latest frame grabbed by CaptureTask; destroy recycles it.
     */
    private Bitmap frameBitmap;

    public MoviePlayer(@NonNull Context context) {

        this.context = context;
    }

    /**
     * Gives up the music-stream focus that requestAudioFocus2 asked for. Both methods pass a null
     * listener, so focus changes from other apps are not observed.
     */
    private void abandonAudioFocus2(){
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    /**
     * 音频焦点获取
     */
    private void requestAudioFocus2(){
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 根据形状区域和旋转角度布局播放视图
     */
    private void layoutOverlay(double pageWidth, double pageHeight, Point2D innerRatio){

        float angle = solidObject.getTotalAngle();
        viewBounds = solidObject.getOriViewShape(pageWidth,pageHeight,innerRatio).getBounds();  //除去旋转的形状，真实区域
        // Width and height each gain 4, so a 96x56 shape gives a 100x60 box.
        viewBounds.setBounds(viewBounds.x - 2, viewBounds.y - 2,
                viewBounds.width + 4, viewBounds.height + 4);
        shapeBounds = new Rectangle(viewBounds.x,viewBounds.y,
                viewBounds.width,viewBounds.height);
        if (angle != 0){  //有角度的情况
            // The angle is converted from degrees to radians and applied about the box centre, so
            // shapeBounds stays centred on viewBounds; a 100x60 box turned 90° covers about
            // 60x100.
            double radians = (double)angle * Math.PI / 180;
            AffineTransform affineTransform = AffineTransform.getRotateInstance(radians,
                    viewBounds.getCenterX(),viewBounds.getCenterY());
            shapeBounds = affineTransform.createTransformedShape(shapeBounds).getBounds(); //计算旋转后形状所占区域
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewBounds.width,
                viewBounds.height);
        Rect globalRect =new Rect();
        parentView.getGlobalVisibleRect(globalRect );//页面坐标系

        // The container takes the rotated box, offset by the PlayView's origin so that shape
        // coordinates map into the parent.
        layoutParams.leftMargin = shapeBounds.x+sceneObject.getBounds().x;
        layoutParams.topMargin = shapeBounds.y+sceneObject.getBounds().y;
        layoutParams.width = shapeBounds.width;
        layoutParams.height = shapeBounds.height;

        controlsLayout.setLayoutParams(layoutParams);

        // initialize later rotates this whole container about its centre by the shape angle, so
        // the centred video inside it turns in place.
        parentView.addView(controlsLayout);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(viewBounds.width, viewBounds.height);

        // Centres the unrotated video horizontally and vertically inside the rotated bounding box.
        params2.leftMargin = (layoutParams.width - viewBounds.width)/2; //居中显示
        // For a 100x60 video in a 60x100 box, the margins are -20 and 20; the video overhangs the
        // box until the container rotation lines it up with the shape.
        params2.topMargin = (layoutParams.height - viewBounds.height)/2;
        textureView.setLayoutParams(params2);

        // The pause icon is a square a quarter of the video's shorter side, e.g. 15 px for 100x60,
        // centred on the video.
        int min = Math.min(viewBounds.width,viewBounds.height);
        min /= 4;
        int pauseiconX = params2.leftMargin+viewBounds.width/2;
        int pauseiconY = params2.topMargin + viewBounds.height/2;

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(min, min);
        iconParams.leftMargin =  pauseiconX - min/2;
        iconParams.topMargin = pauseiconY - min/2;

        playControIcon.setLayoutParams(iconParams);

    }

    /**
     * 暂停
     */
    private void pausePlayback() {
        // Audio focus is released even when nothing plays. The position is saved only while
        // playing, so an idle player keeps the earlier seekPosition.
        abandonAudioFocus2();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    /**
     * 启动播放
     */
    private void resumePlayback() {
        requestAudioFocus2();

        if (mediaPlayer != null) {
            // Seeking after start returns to seekPosition, so a pause, a scrub stop or a surface
            // rebuild resumes where it left off. On first preparation the value is 0.
            mediaPlayer.start();

            mediaPlayer.seekTo(seekPosition);
        }
        // Updates the time bar at once instead of waiting for the next 1 s tick.
        updateProgress();
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {

        if (mediaPlayer != null) {
            // The field is nulled, so isPlaying and pausePlayback see no player, and
            // onSurfaceTextureAvailable builds a new one.
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 获取视频进度
     */
    private int updateProgress() {

        // Only a playing player is polled; otherwise the bar keeps its last values and -1 is
        // returned.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int currentPosition = mediaPlayer.getCurrentPosition();

            int duration = mediaPlayer.getDuration();

            // The buffer percentage is always passed as 0, so the buffered segment stays empty.
            if (timeBar != null && duration != -1) {
                timeBar.setProgress(currentPosition, duration, 0);
            }
            // This stops the player and reports playStop when the position reaches a positive
            // duration that lies under the fixed bound, alongside the onCompletion path.
            if (duration > 0 && currentPosition >= duration
                    && duration < 1000000000) {
                mediaPlayer.stop();
                if (playCallback != null) {
                    playCallback.playStop(solidObject.getObjectID());
                }
            }

            return currentPosition;
        }

        return -1;
    }

    @Override
    public void onScrubStop(int position) {

        // The scrubbed spot is recorded so that the next resume, which seeks to seekPosition,
        // starts from it.
        mediaPlayer.seekTo(position);  //移动到对应的位置
        seekPosition = position;

        updateProgress();
    }

    /**
     * A touch away from the knob's row needs no action here.
     */
    @Override
    public void onScrubCancel() {
    }

    @Override
    public void onScrubStart(int position) {

        // Start and move only seek the player live; onScrubStop alone commits seekPosition.
        mediaPlayer.seekTo(position);
    }

    @Override
    public void onScrubMove(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * This poll repeats every 1 s. It re-posts itself until destroy nulls handler; after that, the
     * next run returns without re-posting.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (handler == null){
                return;
            }
            handler.postDelayed(progressUpdater, 1000);
        }
    };



    /**
     * 释放释放资源
     */
    public void destroy() {

        // The listener is cleared before the container is removed, so detaching the TextureView
        // does not route into onSurfaceTextureDestroyed, which reads mediaPlayer.
        if (textureView != null){
            textureView.setSurfaceTextureListener(null);
        }

        if (parentView != null && controlsLayout!= null &&  parentView.indexOfChild(controlsLayout)!= -1){
            parentView.removeView(controlsLayout);
        }

        if (parentView != null){
            parentView.invalidate();
            parentView = null;
        }
        solidObject = null;
        playCallback = null;  //置空
        // The player is released before the surface it renders into.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (textureView != null){
            textureView.destroyDrawingCache(); //销毁缓存
            textureView = null;
        }
        handler = null;
        timeBar = null;
        videoUri = null;
        playControIcon = null;
        seekPosition = 0;
        // If a frame post is already queued when the task and timer are cancelled, it finds
        // textureView null and does nothing.
        if (captureTask != null){
            captureTask.cancel();
        }
        if (timer != null){
            timer.cancel();
        }
        // Once this runs, a Bitmap obtained earlier from getFrameBitmap must not be drawn.
        if (frameBitmap != null){
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    /**
     * 取得当前帧的位图
     */
    public Bitmap getFrameBitmap() {

        // Holds null before the first capture and after destroy.
        return frameBitmap;


    }

    @Override
    public void onClick(View v) {
        // Only taps on the video toggle, and playPause is reported for both pausing and resuming.
        if (v == textureView){
            togglePause(); //改变暂停状态
            if (playCallback != null){
                playCallback.playPause(solidObject.getObjectID());
            }
        }
    }

    /**
     * 播放完毕
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        // The player and surface stay alive. The progress loop keeps running but does nothing
        // while the player is not playing.
        if (playCallback != null) {
            playCallback.playStop(solidObject.getObjectID());
        }
        if (captureTask != null){

            captureTask.cancel();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Each surface re-creation prepares the player again, so the old task is cancelled to
        // avoid stacking a second 50 ms capture.
        if (captureTask != null){
            captureTask.cancel();
        }
        captureTask = new CaptureTask();
        timer.schedule(captureTask,0,50);
        resumePlayback();  //播放

        if (playCallback != null) {
            playCallback.playStart(solidObject.getObjectID());
        }
        // If the user paused before this preparation, the flag is cleared so that togglePause
        // pauses the freshly started player, shows the icon and sets the flag again.
        if (pause) {
            pause = false;
            togglePause();
        }
    }

    /**
     * Runs on the Timer thread and only posts to handler, so getBitmap and onBitmapChanged run on
     * the thread that called initialize.
     */
    private class CaptureTask extends TimerTask{

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (textureView == null){
                        return;
                    }
                    frameBitmap = textureView.getBitmap();
                    if (playCallback != null) {
                        playCallback.onBitmapChanged(frameBitmap);
                    }
                }
            });

        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {


            surface = new Surface(surfaceTexture);
            // An existing player is reused; reset returns it to the idle state so that a data
            // source can be set again after an earlier preparation.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);

            }
            mediaPlayer.reset();

            mediaPlayer.setSurface(surface);

            mediaPlayer.setDataSource(context,videoUri);
            mediaPlayer.setOnPreparedListener(this); //监听播放
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //音频类型
            // Completion arrives in onPrepared, which starts playback.
            mediaPlayer.prepareAsync(); //异步准备
        } catch (Exception ex) {

            // A failure is only printed; the player stays unprepared and onPrepared never runs.
            ex.printStackTrace();
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The position is saved before release, so the next surface's preparation resumes there
        // through resumePlayback.
        seekPosition = mediaPlayer.getCurrentPosition();

        if (this.surface != null) {
            releasePlayer();

            this.surface.release();
            this.surface = null;
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 是否暂停
     */
    public boolean isPaused() {
        // Reports the user pause flag, not the MediaPlayer state.
        return this.pause;
    }


    /**
     * 是否播放
     */
    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 改变播放状态
     */
    public void togglePause() {
        // Needs initialize to have set playControIcon; the icon is visible exactly while the flag
        // is set.
        if (!pause) {
            playControIcon.setVisibility(View.VISIBLE);
            pausePlayback();
            pause = true;
        } else {
            playControIcon.setVisibility(View.GONE);
            resumePlayback(); //播放
            pause = false;
        }
    }


    /**
     * 播放回调
     */
    public void setPlayCallback(PlayListener callback) {
        this.playCallback = callback;
    }

    /**
     * 初始化
     * parent 父容器，要显示的父容器
     * configView 播放视图配置
     * uri  视频信息
     * shape 形状信息
     */
    public void initialize(ViewGroup parent,
                           PlayView configView, Uri uri, SolidObject shape, double vectorView, double pageHeight,
                           Point2D innerRatio) {

        // vectorView is handed to layoutOverlay as its pageWidth.
        videoUri = uri;
        parentView = parent;
        sceneObject = configView;
        solidObject = shape;
        LayoutInflater layoutInflater = LayoutInflater
                .from(MainTool.getContext());
        controlsLayout = (LinearLayout) layoutInflater.inflate(R.layout.movieplayer, null);

        handler = new Handler();
        textureView = (TextureView) controlsLayout.findViewById(R.id.movie_video_textureview);
        // A player is created here too, so onSurfaceTextureAvailable normally reuses it and only
        // attaches the listeners and source.
        mediaPlayer = new MediaPlayer();
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(this);
        playControIcon = controlsLayout.findViewById(R.id.movie_video_pause_iv);
        // Layout runs before the rotation below, which turns the container, video and icon, about
        // its centre by the shape angle in degrees.
        layoutOverlay(vectorView, pageHeight, innerRatio); //根据旋转角度布局播放视图
        mediaPlayer.setOnCompletionListener(this);
        float totalAngle = solidObject.getTotalAngle();
        if (totalAngle != 0){
            controlsLayout.setRotation(totalAngle);
        }
        // The progress loop starts now; it polls harmlessly until the player is playing.
        handler.post(progressUpdater);
        timeBar = controlsLayout.findViewById(R.id.movie_time_bar);

        timeBar.setListener(this);
        // A non-daemon timer, which must exist before the surface callback leads to onPrepared.
        timer = new Timer(false);
    }
}

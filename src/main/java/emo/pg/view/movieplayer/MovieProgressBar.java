/*
 * Draws a seek bar as four layered drawables: the full track, the buffered part, the played part
 * and a knob. It turns horizontal drags into time changes. onLayout fixes the track, and
 * updateBounds derives the other bounds from currentTime, totalTime and bufferPercent, then asks
 * the owning MovieTimeBar to refresh its text. A touch on the knob's row enters scrubbing, which
 * swaps in the large knob and heights and grows the parent time bar; each move shifts currentTime
 * by the pixel delta turned into time and reports it to the ScrubListener.
 */
package emo.pg.view.movieplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.syrotro.office.base.R;

/**
 * ClassName MovieProgressBar
 *
 */
public class MovieProgressBar extends View {

    private MovieTimeBar timeBar;
    /**
     * Set from a down on the knob's row until up or cancel. It selects the large or small height,
     * bar thickness, knob and edge offset.
     */
    private boolean scrubbing; //拖动
    private int smallHeight, largeHeight;
    private Drawable progressTotal, progressPlay, progressBuffer, scrubberKnob;
    private int smallBarHeight, largeBarHeight;  //控制条进度小时
    /**
     * How far the knob may hang past either end of the track.
     */
    private int largeThumbOffset, smallThumbOffset; //拖动块小时和大再左右偏移O
    private int topMargin;  //滚动块上边距离
    private int touchPadding;  //滚动块左右空白
    private int bufferPercent;  //缓冲百分比
    /**
     * Starts at 1, and setProgress keeps it at least 1, so MovieTimeBar reads 1 as no known
     * duration.
     */
    private int totalTime = 1;
    private int currentTime;

    private MovieTimeBar.ScrubListener mListener;
    /**
     * Moves are applied as deltas from this x, not as absolute positions.
     */
    private float lastTouchX;
    private boolean mIsLiveVideo;

    public MovieProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);

        Resources resources = getResources();

        progressTotal = MovieUtils.getDrawable(resources, R.drawable.movieplayer_progress_total);
        progressPlay = MovieUtils.getDrawable(resources, R.drawable.movieplayer_progress_play);
        progressBuffer = MovieUtils.getDrawable(resources, R.drawable.movieplayer_progress_buffer);
        scrubberKnob = MovieUtils.getDrawable(getResources(), R.drawable.movieplayer_scrubber_knob_small);
        smallHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_small_progress_height);
        largeHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_large_progress_height);
        smallBarHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_small_progress_bar_height);
        largeBarHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_large_progress_bar_height);
        largeThumbOffset = resources.getDimensionPixelSize(R.dimen.movieplayer_large_thumb_empty_offset);
        smallThumbOffset = resources.getDimensionPixelSize(R.dimen.movieplayer_small_thumb_empty_offset);

        topMargin = resources.getDimensionPixelSize(R.dimen.movieplayer_progress_top_margin);

        touchPadding = resources.getDimensionPixelSize(R.dimen.movieplayer_seek_bar_touch_padding);

    }

    /**
     * 像素距离换算为时间
     */
    private int pixelsToTime(float pixels) {
        // Scales by track width, e.g. 10 px on a 400 px track with 60000 ms total gives 1500 ms.
        return (int) (pixels * totalTime / progressTotal.getBounds().width());
    }


    private void updateBounds() {
        // This holds whenever setProgress supplied the values, since it floors totalTime at 1.
        if (totalTime > 0) {
            Rect totalBox = progressTotal.getBounds();

            Rect box = new Rect(totalBox);
            // The buffer segment covers bufferPercent of the track, e.g. 25 on a 400 px track ends
            // 100 px from the left.
            box.right = totalBox.left + totalBox.width() * bufferPercent / 100;
            progressBuffer.setBounds(box);

            box.set(totalBox);
            // The long cast keeps width times time from overflowing, e.g. 400 px × 7200000 ms is
            // about 2.9e9.
            box.right = (int) (totalBox.left + totalBox.width() * (long) currentTime / totalTime);
            progressPlay.setBounds(box);


            int scrubberOriPos = box.right;
            int scrubberWidth = scrubberKnob.getIntrinsicWidth();
            int scrubberHeight = scrubberKnob.getIntrinsicHeight();
            box.set(0, 0, scrubberWidth, scrubberHeight);
            int pos = scrubberOriPos - scrubberWidth / 2;

            int padding = scrubbing ? largeThumbOffset : smallThumbOffset;
            // Near the ends the knob is pinned, not centred: with a 20 px knob and 4 px offset, a
            // played end at 3 puts the knob at -4 instead of -7.
            if (scrubberOriPos >= 0 && scrubberOriPos < (0 + (scrubberWidth / 2 - padding))) {
                pos = 0 - padding;
            } else if (scrubberOriPos > (progressTotal.getBounds().right - (scrubberWidth / 2 - padding))) {
                pos = progressTotal.getBounds().right - scrubberWidth + padding;
            }

            // The knob is centred vertically on the track.
            box.offset(pos, totalBox.centerY() - scrubberHeight / 2);
            scrubberKnob.setBounds(box);
        } else {

            progressPlay.setBounds(0, 0, 0, 0);
            progressBuffer.setBounds(0, 0, 0, 0);

            scrubberKnob.setBounds(0, 0, 0, 0);

        }

        // Each bounds change refreshes the time text, so the text follows both playback and drags.
        if (timeBar != null){
            timeBar.updateTimeText();
        }

        invalidate();
    }

    /**
     * 滚动块获取区域大小
     */
    private Rect getScrubberRect() {
        // The knob is grown by touchPadding on every side to give a larger touch target.
        Rect rect = new Rect(scrubberKnob.getBounds());

        rect.inset(-touchPadding, -touchPadding);
        return rect;
    }

    public void updateScrubberSize() {
        // The parent time bar's params are cast to LinearLayout.LayoutParams, so it must sit in a
        // LinearLayout. The swapped knob gets its bounds only when requestLayout leads to onLayout
        // and updateBounds.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeBar.getLayoutParams();

        if (scrubbing) {
            lp.height = largeHeight;
            scrubberKnob = MovieUtils.getDrawable(getResources(), R.drawable.movieplayer_scrubber_knob_large);
        } else {
            lp.height = smallHeight;
            scrubberKnob = MovieUtils.getDrawable(getResources(), R.drawable.movieplayer_scrubber_knob_small);
        }
        timeBar.setLayoutParams(lp);
        requestLayout();
    }

    public void setProgress(int currentTime, int totalTime, int bufferPercent) {
        // The early return compares the raw arguments with the stored, already clamped values.
        if (this.currentTime == currentTime && this.totalTime == totalTime && this.bufferPercent == bufferPercent) {
            return;
        }

        // The inputs are clamped, e.g. (5000, 0, 150) is stored as current 1, total 1, buffer 100.
        totalTime = Math.max(totalTime, 1); //至少是1
        currentTime = Math.min(currentTime, totalTime);

        bufferPercent = Math.min(bufferPercent, 100);

        this.currentTime = currentTime;
        this.totalTime = totalTime;
        this.bufferPercent = bufferPercent;

        updateBounds();
    }

    int getCurrentTime() {
        return currentTime;
    }

    int getTotalTime() {
        return totalTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The drawing order puts the played part over the buffer and the knob on top.
        progressTotal.draw(canvas);
        progressBuffer.draw(canvas);
        progressPlay.draw(canvas);
        scrubberKnob.draw(canvas);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = right - left;
        int progressHeight = scrubbing ? largeBarHeight : smallBarHeight;
        int progressY = 0 + topMargin;
        // The track spans the full width at topMargin, thicker while scrubbing.
        progressTotal.setBounds(0, progressY, width, progressY + progressHeight);

        updateBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores the measure spec and follows the scrubbing state.
        int height = scrubbing ? largeHeight : smallHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Live videos consume touches without seeking.
        if (mIsLiveVideo) {
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Rect scrubberRect = getScrubberRect();
                // The test passes for any y within the knob's padded vertical span, so a touch
                // anywhere along that row starts scrubbing.
                if (y >= scrubberRect.top && y <= scrubberRect.bottom
                        || scrubberRect.contains((int) x, (int) y)) {  //判断触摸点是否在滚动块区域
                    scrubbing = true;
                } else {
                    mListener.onScrubCancel();
                }

                if (scrubbing) {
                    // The knob jumps to the finger: with its centre at 100, a touch at 300 on a
                    // 400 px, 60000 ms track adds 30000 ms.
                    int timeDelta = pixelsToTime(x - (scrubberRect.left + scrubberRect.right) / 2);
                    currentTime = MovieUtils.clamp(currentTime + timeDelta, 0, totalTime);
                    mListener.onScrubStart(currentTime);
                    updateScrubberSize();
                    updateBounds();
                }

                lastTouchX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    int timeDelta = pixelsToTime(x - lastTouchX);
                    currentTime = MovieUtils.clamp(currentTime + timeDelta, 0, totalTime);
                    mListener.onScrubMove(currentTime);
                    updateBounds();
                }
                lastTouchX = x;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (scrubbing) {
                    int timeDelta = pixelsToTime(x - lastTouchX);
                    currentTime = MovieUtils.clamp(currentTime + timeDelta, 0, totalTime);
                    mListener.onScrubStop(currentTime);
                    updateBounds();
                    // Scrubbing is cleared first so that updateScrubberSize picks the small knob
                    // and heights.
                    scrubbing = false;
                    updateScrubberSize();
                }
                return true;
            default:
                return false;
        }
    }

    public void setIsLiveVideo(boolean isLive) {
        mIsLiveVideo = isLive;
    }


    public void setListener(MovieTimeBar.ScrubListener listener) {
        mListener = listener;
    }

    public void setMovieTimeBar(MovieTimeBar timeBar) {
        this.timeBar = timeBar;
    }
}

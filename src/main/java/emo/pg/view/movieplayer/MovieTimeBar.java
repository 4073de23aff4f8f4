/*
 * Shows the elapsed time beside a MovieProgressBar and forwards progress and scrub listeners to
 * it. onFinishInflate looks up both children and links the bar back here. Each bar bounds update
 * calls updateTimeText, which rebuilds the format when the total changes and prints the current
 * position.
 */
package emo.pg.view.movieplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

/**
 * ClassName MovieTimeBar
 *
 */
public class MovieTimeBar extends RelativeLayout {

    /**
     * Built from the total duration, and rebuilt whenever that total changes.
     */
    private String timeFormat;  //时间格式
    private TextView timeText;
    private MovieProgressBar progressBar;
    /**
     * Starting at -1 makes the first real total rebuild the format.
     */
    private int lastTotalTime = -1; //最后总时间
    private int lastCurrentTime = -1;

    public MovieTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieTimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private String formatTime(int timeMs) {

        if (TextUtils.isEmpty(timeFormat)) {
            updateTimeFormat(timeMs);
        }

        // Minutes wrap at 60, so the hours argument carries the rest.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return String.format(timeFormat, hours, minutes, seconds);
    }

    private void updateTimeFormat(int timeMs) {
        int totalSeconds = timeMs / 1000;
        if (totalSeconds < 3600) {
            // Totals under an hour print only minutes and seconds, e.g. 65000 ms gives 01:05.
            timeFormat = "%2$02d:%3$02d";
        } else {
            // The hours field is as wide as the total's hour count: a 3725000 ms total gives
            // %1$01d and shows 1:02:05 at its end.
            timeFormat = "%1$0" + String.valueOf(totalSeconds / 3600).length() + "d"
                    + ":" + "%2$02d:%3$02d";
        }
    }

    public void setProgress(int currentTime, int totalTime, int bufferPercent) {
        progressBar.setProgress(currentTime, totalTime, bufferPercent);
    }

    void updateTimeText() {
        int totalTime = progressBar.getTotalTime();
        int currentTime = progressBar.getCurrentTime();

        // A total of 1 is the floor that MovieProgressBar applies, so zero time is shown.
        if (totalTime == 1) {
            timeText.setText(formatTime(0));
            return;
        }

        if (lastTotalTime != totalTime) {
            lastTotalTime = totalTime;
            updateTimeFormat(totalTime);
        }

        if (lastCurrentTime != currentTime ) {
            timeText.setText(formatTime(currentTime));
            lastCurrentTime = currentTime;
            return;
        }
        timeText.setText(formatTime(currentTime));
    }

    public MovieProgressBar getMovieProgress() {
        return progressBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //分两块，一块时间，一块进度
        timeText = (TextView) findViewById(R.id.time_text_played);

        progressBar = (MovieProgressBar) findViewById(R.id.time_progress);

        progressBar.setMovieTimeBar(this);
    }

    public void setListener(MovieTimeBar.ScrubListener listener) {
        progressBar.setListener(listener);
    }

    /**
     * Positions are in the units passed to setProgress. One touch gives start, moves and stop, or
     * cancel when the down misses the knob's row.
     */
    public interface ScrubListener{

        void onScrubStop(int position);
        void onScrubCancel();
        void onScrubStart(int position);
        void onScrubMove(int position);
    }
}

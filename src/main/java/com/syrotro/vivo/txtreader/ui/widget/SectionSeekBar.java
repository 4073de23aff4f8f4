/*
 * Draws a slider with sectionCount evenly spaced stops: a track across the full width, a spot at
 * each stop and the thumb on the current one. onMeasure works out the stop spacing from the width
 * and side margins, and onDraw and responseTouch both place stop i at firstSectionLeft + i *
 * perWidth. Touches snap the thumb to the nearest stop and notify the listener when the stop
 * changes; setProgress moves it from code without notifying.
 */
package com.syrotro.vivo.txtreader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.syrotro.vivo.txtreader.R;

public class SectionSeekBar extends View {
    private final String TAG = "CustomSeekBar";
    private int perWidth = 0;      //每个区域的宽度
    /**
     * Stop index from 0 to sectionCount - 1; the attribute constructor defaults it to 1, while the
     * Context-only constructor keeps 2.
     */
    private int curSection = 2;    //当前位置在哪个区域
    private int width;      //控件的宽
    private int height;
    private Drawable track;        //进度条轨道
    private Drawable thumb;        //滑动按钮
    private Drawable spot;          //滑动点
    private int lastSection = 2;
    private int sectionCount = 3;   //滑动条中间断点的数目    3
    private int firstSectionLeft = 0;   //第一个区域可以取到的宽度(seekBar左侧空余宽度)
    private int lastSectionRight = 0;  //最后一个区域可以取到的宽度(seekBar右侧空余宽度)
    private OnSectionChangeListener onSectionChangeListener;

    /**
     * Built from code: default drawables, three stops and no side margins.
     */
    public SectionSeekBar(Context context) {
        super(context);
        thumb = ResourcesCompat.getDrawable(getResources(), R.drawable.yozo_txt_seek_bar_thumb, context.getTheme());
        track = ResourcesCompat.getDrawable(getResources(), R.drawable.yozo_txt_seek_bar_track, context.getTheme());
        spot = ResourcesCompat.getDrawable(getResources(), R.drawable.yozo_txt_seek_bar_spot, context.getTheme());
    }

    public SectionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the stop count, starting stop, side margins and drawables from the SectionSeekBar
     * styleable attributes.
     */
    public SectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionSeekBar);
        sectionCount = a.getInteger(R.styleable.SectionSeekBar_sectionCount, 3);
        curSection = a.getInteger(R.styleable.SectionSeekBar_sectionIndex, 1);
        firstSectionLeft = a.getDimensionPixelSize(R.styleable.SectionSeekBar_firstSectionLeft, 0);
        lastSectionRight = a.getDimensionPixelSize(R.styleable.SectionSeekBar_lastSectionRight, 0);

        int resIdThumb = a.getResourceId(R.styleable.SectionSeekBar_thumb, R.drawable.yozo_txt_seek_bar_thumb);
        int resIdSpot = a.getResourceId(R.styleable.SectionSeekBar_thumb, R.drawable.yozo_txt_seek_bar_spot);
        int resIdTrack = a.getResourceId(R.styleable.SectionSeekBar_track, R.drawable.yozo_txt_seek_bar_track);
        a.recycle();

        thumb = ResourcesCompat.getDrawable(getResources(), resIdThumb, context.getTheme());
        track = ResourcesCompat.getDrawable(getResources(), resIdTrack, context.getTheme());
        spot = ResourcesCompat.getDrawable(getResources(), resIdSpot, context.getTheme());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever the mode, so wrap_content uses all the space offered.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Spacing between stops: width 600, margins 30 and 30 and three stops give 540 / 2 = 270,
        // placing stops at x 30, 300 and 570.
        perWidth = (width - firstSectionLeft - lastSectionRight) / (sectionCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track spans the full width and is centred vertically at its intrinsic height.
        Rect trackRect = new Rect(0, (height - track.getIntrinsicHeight()) / 2, width, (height + track.getIntrinsicHeight()) / 2);
        track.setBounds(trackRect);
        track.draw(canvas);
        int left;
        int top;
        for (int i = 0; i < sectionCount; i++) {
            // Each spot, like the thumb below, is centred on its stop's x position.
            left = firstSectionLeft + perWidth * i - spot.getIntrinsicWidth() / 2;
            top = (height - spot.getIntrinsicHeight()) / 2;
            spot.setBounds(left, top, left + spot.getIntrinsicWidth(), top + spot.getIntrinsicHeight());
            spot.draw(canvas);
        }

        left = firstSectionLeft + curSection * perWidth - thumb.getIntrinsicWidth() / 2;
        top = (height - thumb.getIntrinsicHeight()) / 2;
        thumb.setBounds(left, top, left + thumb.getIntrinsicWidth(), top + thumb.getIntrinsicHeight());
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastSection = curSection;
                responseTouch((int) event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                responseTouch((int) event.getX());
                break;
            default:
                break;
        }

        // Always consumes the event so that the MOVE and UP events that follow keep arriving.
        return true;
    }

    /**
     * 响应touch事件
     *
     * @param x touch位置的x坐标
     */
    private void responseTouch(int x) {
        // Adding half a spacing rounds to the nearest stop: with the numbers above, x 160 gives
        // 265 / 270 = 0 and x 170 gives 275 / 270 = 1. A touch far left of the first stop can give
        // a negative index and one past the last stop an index too large, so both are clamped.
        int index = (x - firstSectionLeft + perWidth / 2) / perWidth;
        if (index < 0) {
            index = 0;
        } else if (index >= sectionCount) {
            index = sectionCount - 1;
        }

        // The listener hears only real changes, not every move.
        if (curSection != index) {
            curSection = index;
            invalidate();
            if (onSectionChangeListener != null) {
                onSectionChangeListener.onSectionChanged(curSection);
            }
        }
    }

    /**
     * Moves the thumb without calling the listener, using the value as given.
     */
    public void setProgress(int progress) {
        this.curSection = progress;
        invalidate();
    }

    public void setOnSectionChangeListener(OnSectionChangeListener onSectionChangeListener) {
        this.onSectionChangeListener = onSectionChangeListener;
    }

    public interface OnSectionChangeListener {
        void onSectionChanged(int section);
    }
}

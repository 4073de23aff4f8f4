/*
 * An EditText with its default background removed and a line drawn along its bottom edge, using
 * lineColor at rest and touchColor while a finger is down. Both colors come from the edit-text
 * styleable attributes and default to transparent, so nothing shows unless they are set.
 * onTouchEvent swaps the paint color and redraws, and onDraw draws the line after the normal text
 * rendering.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.syrotro.office.home.ui.R;

public class ColorFulEditText extends AppCompatEditText {
    int lineColor;
    int touchColor;
    Paint paint;
    int strokWidth = 4;

    public ColorFulEditText(Context context) {
        this(context, null);
    }

    public ColorFulEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public ColorFulEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed through, so a theme's editTextStyle can supply lineColor and
        // touchColor when the layout does not.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.yozo_ui_edit_text, defStyleAttr, 0);
        lineColor = attr.getColor(R.styleable.yozo_ui_edit_text_lineColor, Color.TRANSPARENT);
        touchColor = attr.getColor(R.styleable.yozo_ui_edit_text_touchColor, Color.TRANSPARENT);
        attr.recycle();
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokWidth);
        // Removing the background also removes the platform underline, so the line drawn in onDraw
        // is the only one.
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint textPaint = new Paint();
        textPaint.setTextSize(getTextSize());
        String text = getText().toString();
        if (text == null) {
            text = "";
        }
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // The line spans the larger of the view width and the measured text width, so text wider
        // than the view still gets a full-length line.
        canvas.drawLine(0, getHeight(), Math.max(getWidth(), rect.width()), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // Only DOWN, UP and CANCEL switch the line color.
            case MotionEvent.ACTION_DOWN:
                //开始滑动
                paint.setColor(touchColor);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                paint.setColor(lineColor);
                invalidate();
                break;
        }
        // Defers to the superclass afterwards, so focus, cursor placement and editing work as
        // usual; MOVE events leave the color unchanged.
        return super.onTouchEvent(event);
    }
}

package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's UI library button: a layout holding an icon and a title, drawn and
 * animated by the library's ButtonHelper (stroke or fill, rounded corners, press animation).
 */
public class VButton extends LinearLayout {

    private final ButtonHelper mHelper = new ButtonHelper();

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, ButtonHelper.STYLE_ID_VBUTTON);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClickable(true);
        mHelper.initButtonView(this);
        mHelper.initButtonAttr(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setText(CharSequence text) {
        mHelper.setText(text);
    }

    public CharSequence getText() {
        return mHelper.getButtonTextView().getText();
    }

    public void setIcon(Drawable icon) {
        mHelper.setIcon(icon);
    }

    public void setTextColor(int color) {
        mHelper.setTextColor(color);
    }

    public void setTextColor(ColorStateList color) {
        mHelper.setTextColor(color);
    }

    public void setDrawType(int drawType) {
        mHelper.setDrawType(drawType);
    }

    public void setFillColor(int fillColor) {
        mHelper.setFillColor(fillColor);
    }

    public void setStrokeColor(int strokeColor) {
        mHelper.setStrokeColor(strokeColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mHelper.getButtonTextView() != null) {
            mHelper.getButtonTextView().setEnabled(enabled);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && mHelper.getEnableAnim()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mHelper.animateDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHelper.animateUp();
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mHelper.onDrawHelper(canvas, getWidth(), getHeight(), isEnabled());
        super.onDraw(canvas);
    }
}

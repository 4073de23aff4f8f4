/*
 * A labelled slider with an optional icon and a percentage readout. The readout is refreshed on
 * every progress change, whether it comes from a drag or from setMaxAndValue. The listener is told
 * only when the user stops dragging, and it receives the raw progress and max. The bar starts at 0
 * of 100.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

public class OptionGroupSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView display;
    private OnValueChangeListener onValueChangeListener;

    public OptionGroupSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionGroupSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Uses the same styleable and indexes as the other option group widgets: index 1 is the
        // icon and index 4 is the label.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.option_group_button);
        int count = a.getIndexCount();
        int iconRes = 0;
        String text = null;
        for (int i = 0; i < count; i++) {
            int index = a.getIndex(i);
            // attribute 1: icon resource, attribute 4: label text
            if (index == 1) {
                iconRes = a.getResourceId(index, iconRes);
            } else if (index == 4) {
                text = a.getString(index);
            }
        }
        a.recycle();

        inflate(context, R.layout.yozo_ui_option_group_seekbar_layout, this);
        ImageView imageView = findViewById(R.id.yozo_ui_option_group_seekbar_icon);
        // With no icon resource, the image view is hidden.
        if (iconRes > 0) {
            imageView.setImageResource(iconRes);
        } else {
            imageView.setVisibility(GONE);
        }
        TextView textView = findViewById(R.id.yozo_ui_option_group_seekbar_label);
        textView.setText(text);

        seekBar = findViewById(R.id.yozo_ui_option_group_seekbar);
        display = findViewById(R.id.yozo_ui_option_group_seekbar_display);

        // This view handles its own bar's events; the listener is attached before the initial
        // setMaxAndValue below.
        seekBar.setOnSeekBarChangeListener(this);
        setMaxAndValue(100, 0);
    }

    private void updateDisplay(){
        // Shows progress as a rounded percentage of max; for example, progress 37 of max 200 is
        // 18.5, shown as "19%".
        float percent = (seekBar.getProgress() * 100f / seekBar.getMax());
        display.setText(String.format("%d%%", Math.round(percent)));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateDisplay();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs only at the end of a drag, so intermediate values are not reported, and values set
        // through setMaxAndValue are never reported.
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChanged(this, seekBar.getProgress(), seekBar.getMax());
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public void setMaxAndValue(int max, int value) {
        // The max is set before the progress so that a value above the old max is not clamped to
        // it; for example, with max 100, setMaxAndValue(200, 150) keeps 150.
        seekBar.setMax(max);
        seekBar.setProgress(value);
        updateDisplay();
    }

    public interface OnValueChangeListener {

        void onValueChanged(OptionGroupSeekBar view, int value, int max);

    }
}

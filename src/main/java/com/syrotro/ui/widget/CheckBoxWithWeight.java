/*
 * A checkbox that reads a font weight from the shared TextViewWithWeight styleable, defaulting to
 * 75, applies it as a system typeface on API 26 and later, and adds alpha touch feedback. Every
 * constructor chains to the three-argument one, so init always runs.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.syrotro.ui.widget.WeightStyleable;
import com.syrotro.ui.device.TouchFeedback;
import app.compat.FontHelper;

/**
 * 支持Weight的CheckBoxWithWeight
 */
public class CheckBoxWithWeight extends AppCompatCheckBox {

    private static final int DEFAULT_FONT_WEIGHT = 75;

    private int fontWeight;

    public CheckBoxWithWeight(Context context) {
        this(context, null);
    }

    public CheckBoxWithWeight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxWithWeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, WeightStyleable.TextViewWithWeight);
        int count = typedArray.getIndexCount();
        int weightValue = DEFAULT_FONT_WEIGHT;
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            // Only the fontWeight index is acted on; any other attribute in the styleable is
            // passed over.
            if (attr == WeightStyleable.TextViewWithWeight_fontWeight) {
                weightValue = typedArray.getInteger(attr, weightValue);
            }

        }
        typedArray.recycle();

        this.setFontWeight(weightValue);

        TouchFeedback.applyNoStrokeAlpha(context, attrs, false, this);
    }

    /**
     * A static helper that works on any TextView. A null view is ignored, and below API 26 nothing
     * changes.
     */
    public static void setFontWeight(TextView textView, int fontWeight) {
        if (textView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            textView.setTypeface(FontHelper.getSystemTypeface(textView.getContext(), fontWeight, 0, false, false));
        }
    }

    public void setFontWeight(int fw) {
        // The field starts at 0, so the first call with the default of 75 applies it, while
        // repeating the current weight skips the typeface lookup.
        if (this.fontWeight != fw) {
            this.fontWeight = fw;
            setFontWeight(this, this.fontWeight);
        }
    }
}

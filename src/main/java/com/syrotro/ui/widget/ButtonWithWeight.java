/*
 * A button whose typeface weight comes from the fontWeight attribute of the shared
 * TextViewWithWeight styleable, defaulting to 75, and which also gets alpha touch feedback. The
 * two- and three-argument constructors run init, but the one-argument constructor does not, so a
 * button built that way keeps its default typeface and gets no feedback.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.syrotro.ui.widget.WeightStyleable;
import com.syrotro.ui.device.TouchFeedback;
import app.compat.FontHelper;

/**
 * ButtonWithWeight.java 扩展了FontWeight功能的按钮。
 */
public class ButtonWithWeight extends AppCompatButton {

    private static final int DEFAULT_FONT_WEIGHT = 75;

    private int fontWeight;

    public ButtonWithWeight(Context context) {
        super(context);
    }

    public ButtonWithWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ButtonWithWeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads attributes and applies the weight and touch feedback.
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only the indices actually set in the XML are visited, so a missing attribute leaves
        // weightValue at the default of 75.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, WeightStyleable.TextViewWithWeight);
        int count = typedArray.getIndexCount();
        int weightValue = DEFAULT_FONT_WEIGHT;
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == WeightStyleable.TextViewWithWeight_fontWeight) {
                weightValue = typedArray.getInteger(attr, weightValue);
            }

        }
        // After recycle the TypedArray must not be read again, which is why the weight is copied
        // into a local first.
        typedArray.recycle();

        this.setFontWeight(weightValue);

        TouchFeedback.applyNoStrokeAlpha(context, attrs, false, this);
    }

    private void setFontWeight(int fw) {
        // fontWeight starts at 0, so any nonzero weight, including the default 75, is applied on
        // the first call, while a weight of 0 is skipped.
        if (this.fontWeight != fw) {
            this.fontWeight = fw;
            setFontWeight(this, fontWeight);
        }
    }

    private static void setFontWeight(TextView textView, int weight) {
        if (textView == null) {
            return;
        }
        // Weighted system typefaces require API 26, so below that level the button keeps its
        // existing typeface.
        if (Build.VERSION.SDK_INT >= 26) {
            textView.setTypeface(
                    FontHelper.getSystemTypeface(
                            textView.getContext(),
                            weight,
                            0,
                            false,
                            false
                    )
            );
        }
    }

}

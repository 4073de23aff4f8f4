/*
 * An AppCompatTextView configured from the TextViewWithWeight styleable. It reads a font weight
 * (default 75), an optional accessibility tip and a read type that sets the reported class name to
 * button or text view. It then applies the no-stroke alpha touch feedback. Font weights are
 * applied as system typefaces, and only on API 26 and later.
 */
package com.sysafen.vivo_sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrotro.office.base.R;
import com.syrotro.ui.device.TouchFeedback;
import app.compat.AccessibilityHelper;
import app.compat.FontHelper;

public class TextViewWithWeight extends AppCompatTextView {
    private String accessTip;
    /**
     * Starts at 0 and is compared in setFontWeight, so the first weight applied during init always
     * takes effect unless that weight is 0.
     */
    private int fontWeight;
    private AccessReadType accessReadType;

    public TextViewWithWeight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithWeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        int weight = 75;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithWeight);
        int indexCount = array.getIndexCount();

        // Only attributes actually present in XML are visited. Without fontWeight, the weight
        // stays at 75.
        for(int i = 0; i < indexCount; ++i) {
            int index = array.getIndex(i);
            if (index == R.styleable.TextViewWithWeight_fontWeight) {
                weight = array.getInteger(index, weight);
            }
        }

        this.accessTip = array.getString(R.styleable.TextViewWithWeight_accessTip);
        // The attribute indexes the enum values, so it must be 0 or 1. The default is TextView
        // (1), which makes the view report a text-view class name unless XML asks for Button.
        this.accessReadType = AccessReadType.values()[array.getInt(R.styleable.TextViewWithWeight_accessReadType, AccessReadType.TextView.ordinal())];
        array.recycle();
        // The weight is applied only after the array is recycled, because it needs nothing from
        // the array.
        this.setFontWeight(weight);
        if (!TextUtils.isEmpty(this.accessTip)) {
            this.setAccessTip(this.accessTip);
        }

        switch(this.accessReadType.ordinal()) {
            case 0:
                AccessibilityHelper.setButtonClassName(this);
                break;
            case 1:
                AccessibilityHelper.setTextViewClassName(this);
        }

        TouchFeedback.applyNoStrokeAlpha(context, attrs, false, this);
    }

    private static void applyFontWeight(TextView view, int weight) {
        if (view != null) {
            // Below API 26 nothing happens. setFontWeight still records the value, so
            // getFontWeight can report a weight that was never drawn.
            if (Build.VERSION.SDK_INT >= 26) {
                // The weight is passed through as given. Other arguments are fixed at 0 and false,
                // so every call uses the same system-typeface options.
                view.setTypeface(FontHelper.getSystemTypeface(view.getContext(), weight, 0, false, false));
            }

        }
    }

    public String getAccessTip() {
        return this.accessTip;
    }

    public int getFontWeight() {
        return this.fontWeight;
    }

    public void setAccessTip(String accessTip) {
        this.accessTip = accessTip;
        AccessibilityHelper.addCustomAction(this, accessTip);
    }

    /** Gives any text view the weight, as the instance setter does for this one. */
    public static void setFontWeight(TextView view, int fontWeight) {
        // Unlike the instance method, nothing is cached. The typeface is set again on every call,
        // even when the weight is unchanged.
        applyFontWeight(view, fontWeight);
    }

    public void setFontWeight(int fontWeight) {
        // Repeated calls with the current weight are skipped, so the typeface is not rebuilt for
        // an unchanged value.
        if (this.fontWeight != fontWeight) {
            this.fontWeight = fontWeight;
            applyFontWeight(this, fontWeight);
        }
    }

    /**
     * Declaration order is significant: the XML attribute values and the switch in init map to
     * these constants by ordinal.
     */
    private enum AccessReadType {
        Button,
        TextView;

        private AccessReadType() {
        }
    }
}

/*
 * An AppCompatImageView that reads its accessibility setup from the ImageViewWithNoStorkeAni
 * styleable. During construction it applies a mode that picks a pass-through or silent
 * accessibility delegate, then an optional spoken tip. It finishes by applying the no-stroke alpha
 * touch feedback.
 */
package com.sysafen.vivo_sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrotro.office.base.R;
import com.syrotro.ui.device.TouchFeedback;
import app.compat.AccessibilityHelper;

/**
 * 基于R.styleable.ImageViewWithNoStorkeAni属性，自定义图片的View
 */
public class ImageViewWithNoStorkeAlphaAnimation extends AppCompatImageView {
    private String accessTip;
    private AccessImportantMode accessImportantMode;

    public ImageViewWithNoStorkeAlphaAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewWithNoStorkeAlphaAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Accessibility setup runs before the touch feedback is applied. Each of its two steps
        // obtains and recycles its own TypedArray.
        this.init(context, attrs);
        TouchFeedback.applyNoStrokeAlpha(context, attrs, true, this);
    }

    private void init(Context context, AttributeSet attrs) {
        applyAccessImportantMode(context, attrs);
        loadAccessTip(context, attrs);
    }

    private void applyAccessImportantMode(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithNoStorkeAni);
        // The attribute integer indexes the enum's values directly, so it must be 0–2 and the enum
        // order must match the attribute's values. When the attribute is absent, IMPORTANT (0) is
        // used.
        this.accessImportantMode = AccessImportantMode.values()[array.getInt(R.styleable.ImageViewWithNoStorkeAni_accessImportantMode, AccessImportantMode.IMPORTANT.ordinal())];
        array.recycle();
        // Ordinal 1 is NOT_IMPORTANT and 2 is NOT_IMPORTANT_DISTRICT. IMPORTANT (0) installs no
        // delegate and keeps the view's default accessibility behaviour.
        switch(this.accessImportantMode.ordinal()) {
            case 1:
                AccessibilityHelper.setPassThroughDelegate(this);
                break;
            case 2:
                AccessibilityHelper.setSilentDelegate(this);
        }
    }

    /**
     * A tip that is absent or empty is skipped, so accessTip stays null and no custom action is
     * added.
     */
    public void loadAccessTip(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithNoStorkeAni);
        String tip = array.getString(R.styleable.ImageViewWithNoStorkeAni_accessTipImage);
        array.recycle();
        if (!TextUtils.isEmpty(tip)) {
            this.setAccessTip(tip);
        }
    }

    public String getAccessTip() {
        return this.accessTip;
    }

    public void setAccessTip(String accessTip) {
        this.accessTip = accessTip;
        // Every call adds a custom action with the new text, including calls made after
        // construction.
        AccessibilityHelper.addCustomAction(this, accessTip);
    }

    /**
     * Relies on declaration order: the switch above and the XML attribute both refer to the
     * constants by ordinal.
     */
    private enum AccessImportantMode {
        IMPORTANT,
        NOT_IMPORTANT,
        NOT_IMPORTANT_DISTRICT;

        AccessImportantMode() {
        }
    }
}

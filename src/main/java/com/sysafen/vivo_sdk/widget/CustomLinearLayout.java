/*
 * The same event mirroring as CustomFrameLayout, on a LinearLayout. Each hover and touch event
 * goes to the HoverEffect set through setEffect, if any, before the normal dispatch.
 */
package com.sysafen.vivo_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.vivo.widget.hover.HoverEffect;

public class CustomLinearLayout extends LinearLayout {

private HoverEffect hoverEffect;

    /**
     * Only the two-argument constructor exists, so the view can be inflated from XML but not built
     * with a default style attribute.
     */
    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (hoverEffect != null) {
            try {
                hoverEffect.dispatchHoverEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Exceptions from the effect are printed and ignored, so touch handling by children always
        // proceeds.
        if (hoverEffect != null) {
            try {
                hoverEffect.dispatchTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setEffect(HoverEffect hoverEffect) {
        this.hoverEffect = hoverEffect;
    }
}

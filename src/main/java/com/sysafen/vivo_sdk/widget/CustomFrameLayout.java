/*
 * A FrameLayout that mirrors each hover and touch event to an optional HoverEffect before normal
 * dispatch. Until setEffect supplies a non-null effect, it acts as a plain FrameLayout.
 */
package com.sysafen.vivo_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.widget.hover.HoverEffect;

/**
 * Pad跟随效果
 */
public class CustomFrameLayout extends FrameLayout {
    /**
     * Null until setEffect is called. Setting it to null again stops the forwarding.
     */
    private HoverEffect hoverEffect;

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (hoverEffect != null) {
            // Any exception from the effect is printed and swallowed. The layout's own dispatch,
            // and its return value, therefore never depend on the effect.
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

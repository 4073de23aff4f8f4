/*
 * Animates a compound button's checked state by fading a rounded background and, optionally,
 * blending its text color. The constructor makes the helper the button's checked-change listener.
 * init() installs or reuses the helper's own background and snaps it to the current state. Each
 * later check change starts a 300 ms animator from wherever the previous one stopped. The helper
 * also listens to its own animator so the valueAnimator field is cleared when a run ends. Changes
 * only animate after init(), because onCheckedChanged ignores any background that is not the
 * private drawable type.
 */
package com.syrotro.utils;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.PathInterpolator;
import android.widget.CompoundButton;

import com.syrotro.office.home.ui.R;

public class MainMenuItemAnimatorHelper implements CompoundButton.OnCheckedChangeListener, Animator.AnimatorListener {
    /**
     * Cubic Bézier easing with control points (0.28, 0.6) and (0.2, 1.0), so the animation moves
     * quickly at first and settles gently; it is public so other item animations can share the
     * same curve.
     */
    public static final TimeInterpolator ItemAnimatorInterpolator = new PathInterpolator(0.28f, 0.6f, 0.2f, 1.0f);
    private ValueAnimator valueAnimator;
    private CompoundButton button;
    /**
     * Boxed so that null means no colors are configured; both text-color paths stay off until
     * setTextColor supplies both values.
     */
    private Integer textColorNormal, textColorChecked;

    public MainMenuItemAnimatorHelper(CompoundButton button) {
        this.button = button;
        button.setOnCheckedChangeListener(this);
    }

    /**
     * Listeners are removed before cancel(), so onAnimationCancel never fires for this animator
     * and the field is cleared here instead; an animator that is not running is left as it is.
     */
    private void cancelAnimator() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Builds a rectangle filled with the menu-item background color and rounded by the resource
     * corner radius; the private subclass lets later calls recognise it as the helper's own
     * background.
     */
    private static ItemBackgroundDrawable makeMainMenuItemBackground(Context context) {
        Resources resources = context.getResources();
        int color = resources.getColor(R.color.yozo_ui_pad_main_menu_item_background_color);
        float radius = resources.getDimension(R.dimen.yozo_ui_pad_main_menu_item_bg_corner);
        ItemBackgroundDrawable drawable = new ItemBackgroundDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public void init() {
        GradientDrawable background;
        // Reusing the existing drawable means repeated init() calls do not replace it, and a
        // running animation keeps targeting the same object.
        if (button.getBackground() instanceof ItemBackgroundDrawable) {
            background = (ItemBackgroundDrawable) button.getBackground();
        } else {
            background = makeMainMenuItemBackground(button.getContext());
            button.setBackground(background);
        }
        // No animation here: checked is fully opaque (0xFF) and unchecked is fully transparent.
        background.setAlpha(button.isChecked() ? 0xFF : 0x00);
        if (textColorChecked != null && textColorNormal != null) {
            button.setTextColor(button.isChecked() ? textColorChecked : textColorNormal);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        final Drawable background = buttonView.getBackground();
        if (background instanceof ItemBackgroundDrawable) {
            // The new run starts from the current alpha and text color, so quick toggling reverses
            // smoothly instead of jumping to an end value.
            cancelAnimator();
            final ItemBackgroundDrawable gradientDrawable = (ItemBackgroundDrawable) background;
            final int initAlphaValue = gradientDrawable.getAlpha();
            final int destAlphaValue = buttonView.isChecked() ? 0xFF : 0x00;
            final int[] initRGB, destRGB;
            if (textColorChecked != null && textColorNormal != null) {
                int initTextColor = buttonView.getCurrentTextColor();
                int destTextColor = buttonView.isChecked() ? textColorChecked : textColorNormal;
                // Only RGB is blended, and Color.rgb rebuilds the result, so the animated text
                // color is always fully opaque.
                initRGB = new int[]{Color.red(initTextColor), Color.green(initTextColor), Color.blue(initTextColor)};
                destRGB = new int[]{Color.red(destTextColor), Color.green(destTextColor), Color.blue(destTextColor)};
            } else {
                initRGB = null;
                destRGB = null;
            }
            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(ItemAnimatorInterpolator);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // A frame from an animator that has already been replaced is ignored.
                    if (valueAnimator == animation) {
                        float color = (Float) animation.getAnimatedValue();
                        // Linear blend on the eased fraction t; from 0 to 255, t = 0.5 gives
                        // round(127.5) = 128.
                        gradientDrawable.setAlpha(Math.round(initAlphaValue + (destAlphaValue - initAlphaValue) * color));
                        if (initRGB != null && destRGB != null) {
                            // Same blend per channel; red from 0 to 200 at t = 0.25 gives 50.
                            int r = Math.round(initRGB[0] + (destRGB[0] - initRGB[0]) * color);
                            int g = Math.round(initRGB[1] + (destRGB[1] - initRGB[1]) * color);
                            int b = Math.round(initRGB[2] + (destRGB[2] - initRGB[2]) * color);
                            int newTextColor = Color.rgb(r, g, b);
                            buttonView.setTextColor(newTextColor);
                        }
                    }
                }
            });
            valueAnimator.addListener(this);
            valueAnimator.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The field is cleared only when it still holds this animator, so an older run ending does
        // not drop a newer one.
        if (valueAnimator == animation) {
            valueAnimator = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (valueAnimator == animation) {
            valueAnimator = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Both colors must be set before init() or the next check change for them to apply.
     */
    public void setTextColor(int textColorNormal, int textColorChecked) {
        this.textColorNormal = textColorNormal;
        this.textColorChecked = textColorChecked;
    }

    /**
     * A marker type: the helper animates a button only when its background is an instance of this
     * class.
     */
    private static class ItemBackgroundDrawable extends GradientDrawable {

    }
}

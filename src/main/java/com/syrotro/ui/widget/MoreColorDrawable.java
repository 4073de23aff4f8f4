/*
 * Builds a two-layer icon: a back drawable from resources under an oval GradientDrawable that
 * shows the current color. The constructor sizes and centers both layers on Android M and later.
 * It then calls setColor, which recolors the oval layer and stores the value that getColor
 * returns.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;

import com.syrotro.office.home.ui.R;

public class MoreColorDrawable extends LayerDrawable {

    private Integer color = null;

    private final int colorDisplayStrokeColor;

    private final int colorDisplayStrokeWidth;

    public MoreColorDrawable(Context context, Integer color) {
        super(createDrawableLayer(context));

        Resources resources = context.getResources();
        colorDisplayStrokeColor = resources.getColor(android.R.color.white);
        colorDisplayStrokeWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_more_color_display_stroke_width);

        // setLayerGravity and setLayerSize exist only from API 23, so older versions keep the
        // default layer layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLayerGravity(0, Gravity.CENTER);
            setLayerGravity(1, Gravity.CENTER);
            int backLayerSize = resources.getDimensionPixelSize(R.dimen.yozo_ui_more_color_back_layer_size);
            setLayerSize(0, backLayerSize, backLayerSize);
            int displaySize = resources.getDimensionPixelSize(R.dimen.yozo_ui_more_color_display_size);
            setLayerSize(1, displaySize, displaySize);
        }

        // Must follow the stroke field assignments, since setColor reads them.
        setColor(color);

    }

    private static Drawable[] createDrawableLayer(Context context) {
        Drawable backLayer = context.getDrawable(R.drawable.yozo_ui_sub_menu_item_icon_color_more_back_layer);
        GradientDrawable displayLayer = new GradientDrawable();
        displayLayer.setShape(GradientDrawable.OVAL);
        return new Drawable[]{backLayer, displayLayer};
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        // Layer 1 is the oval built by createDrawableLayer, so the cast holds. A null color clears
        // both fill and stroke, while any color also gets the white stroke.
        GradientDrawable displayLayer = (GradientDrawable) getDrawable(1);
        if (color == null) {
            displayLayer.setColor(Color.TRANSPARENT);
            displayLayer.setStroke(0, Color.TRANSPARENT);
        } else {
            displayLayer.setColor(color);
            displayLayer.setStroke(colorDisplayStrokeWidth, colorDisplayStrokeColor);
        }
        this.color = color;
    }

}

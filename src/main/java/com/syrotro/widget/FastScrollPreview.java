/*
 * Preview panel for fast scrolling: an inflated layout whose background shows a preview image and
 * whose text view shows an optional caption. makeFastScrollPreviewDrawable builds such a
 * background by stacking a bitmap under a border drawable, and setPreviewDrawable installs it and
 * can resize the panel. The border is loaded once into a static field, so every later preview
 * shares that one instance and the variant that SystemConfig.PHONE selected at first use.
 */
package com.syrotro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.R;

import emo.main.SystemConfig;
import emo.main.Utils;

public class FastScrollPreview extends FrameLayout {
    private TextView previewTextView;
    /**
     * Static cache shared by all instances and contexts; loaded lazily by
     * makeFastScrollPreviewDrawable.
     */
    private static Drawable borderDrawable;

    public FastScrollPreview(@NonNull Context context) {
        this(context, null);
    }

    public FastScrollPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FastScrollPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_fast_scroll_preview, this);
        previewTextView = findViewById(R.id.yozo_ui_fast_scroll_preview_text);
        // The caption background variant depends on SystemConfig.PHONE; the night-mode setting is
        // then applied to the whole panel.
        previewTextView.setBackgroundResource(SystemConfig.PHONE ? R.drawable.yozo_ui_fast_scroll_preview_text_bg_phone : R.drawable.yozo_ui_fast_scroll_preview_text_bg);
        Utils.setNightModeView(context, this, 0);
    }

    public static Drawable makeFastScrollPreviewDrawable(Context context, Bitmap bitmap) {
        Resources resources = context.getResources();
        if (borderDrawable == null) {
            borderDrawable = resources.getDrawable(
                    SystemConfig.PHONE ? R.drawable.yozo_ui_fast_scroll_preview_border_phone : R.drawable.yozo_ui_fast_scroll_preview_border);
        }

        Drawable d1 = new BitmapDrawable(resources, bitmap);
        // Layer 0 is the bitmap and layer 1 is the border drawn over it.
        Drawable[] layers = new Drawable[]{d1,  borderDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        if (SystemConfig.PHONE) {
            // On phone the bitmap layer is inset 3dp on every side, so the border frames it
            // instead of covering its edges.
            final int margin = Utils.dip2px(context, 3);
            layerDrawable.setLayerInset(0, margin, margin, margin, margin);
        }

        return layerDrawable;
    }

    public void setPreviewDrawable(Drawable drawable) {
        setBackground(drawable == null ? null : drawable);
    }

    public void setPreviewDrawable(Drawable drawable, int size[]){
        setPreviewDrawable(drawable);
        // getLayoutParams must already be non-null here, so this overload needs the view to have
        // layout params, for example from being added to a parent. size holds width then height in
        // pixels; null reverts both to WRAP_CONTENT.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (size != null) {
            params.width = size[0];
            params.height = size[1];
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setLayoutParams(params);
    }

    public void setPreviewText(String text){
        // Null or empty text hides the caption with GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(text)){
            previewTextView.setVisibility(VISIBLE);
            previewTextView.setText(text);
        }else{
            previewTextView.setVisibility(GONE);
            previewTextView.setText("");
        }
    }

    public void setPreviewText(String text, int gravity){
        setPreviewText(text);
        // The cast needs the text view's params to be FrameLayout.LayoutParams; only the gravity
        // inside its parent is changed.
        LayoutParams layoutParams = (LayoutParams) previewTextView.getLayoutParams();
        layoutParams.gravity = gravity;
        previewTextView.setLayoutParams(layoutParams);
    }

}

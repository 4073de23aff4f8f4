/*
 * A centered label with an optional icon on its left, configured from the option_group_button and
 * option_group_icon_text attributes, that can act as a toggle. When checkable, a click flips the
 * state held by CheckableRelativeLayout. Through setChecked(boolean, boolean), that change
 * recolors the text and notifies the listener. The plain setChecked(boolean) recolors without
 * notifying. Disabling the view dims both the view and its text.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

public class OptionGroupIconText extends CheckableRelativeLayout {

    private static final float ALPHA_ENABLED = 1f;
    private static final float ALPHA_DISABLED = 0.6f;
    private boolean checkable;
    private TextView textView;

    public OptionGroupIconText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionGroupIconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.option_group_button);
        int count = a.getIndexCount();
        int iconRes = 0;
        String text = null;
        // Index 2 chooses the alignment layout variant in place of the default layout.
        boolean alignmentEnabled = false;
        for (int i = 0; i < count; i++) {
            int index = a.getIndex(i);
            // attribute 1: icon resource, attribute 4: text, attribute 2: alignment layout
            if (index == 1) {
                iconRes = a.getResourceId(index, iconRes);
            } else if (index == 4) {
                text = a.getString(index);
            } else if (index == 2) {
                alignmentEnabled = a.getBoolean(index, false);
            }
        }
        a.recycle();
        //==============获取定义的属性从这里获得
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.option_group_icon_text);
        // Defaults to true, so the view toggles on click unless the attribute turns that off.
        checkable = b.getBoolean(0, true);
        b.recycle();

        inflate(context, alignmentEnabled ? R.layout.yozo_ui_option_group_icon_text_layout_alignment : R.layout.yozo_ui_option_group_icon_text_layout, this);
        textView = findViewById(R.id.yozo_ui_option_group_icon_text_view);
        textView.setText(text);
        // setCompoundDrawables draws the drawable within its current bounds, so the bounds are set
        // to its intrinsic size here; without them the icon would not show. A resource id of 0
        // gives no icon.
        Drawable drawable = iconRes != 0 ? getResources().getDrawable(iconRes) : null;
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(drawable, null, null, null);
        setGravity(Gravity.CENTER);
    }

    @Override
    public boolean performClick() {
        // When not checkable, a click still runs the base handling, but the checked state is never
        // changed by the click.
        if (checkable) {
            setChecked(!isChecked(), true);
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean broadcast) {
        boolean oriChecked = isChecked();
        super.setChecked(checked);
        if (oriChecked != checked) {
            // Checked text uses the style color from the app resources, and unchecked text uses
            // the grid text color from the pdf resources. The color changes only when the state
            // actually flips.
            textView.setTextColor(
                    getResources().getColor(checked ? com.syrotro.appres.R.color.yozo_ui_ss_style_color : com.syrotro.vivo.pdf.R.color.yozo_ui_main_gridview_text_color));
            if (broadcast) {
                // Guards against a listener that calls setChecked(..., true) from inside its
                // callback; that nested change is applied but not reported a second time.
                if (broadcasting) {
                    return;
                }
                broadcasting = true;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(this, checked);
                }
                broadcasting = false;
            }
        }
    }

    private boolean broadcasting;
    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both this view and its text view get alpha 0.6 when disabled and 1 when enabled.
        setAlpha(enabled ? ALPHA_ENABLED : ALPHA_DISABLED);
        textView.setAlpha(enabled ? ALPHA_ENABLED : ALPHA_DISABLED);

    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(OptionGroupIconText view, boolean isChecked);
    }

    /**
     * Replaces only the label; the icon set during construction stays.
     */
    public void setText(String text) {
        textView.setText(text);
    }
}

/*
 * A checkable row that shows an optional checkbox icon and a text label, both read from the
 * option_group_button attributes when it is built. The checked state itself lives in the
 * CheckableRelativeLayout base. setChecked(boolean, boolean) copies that state onto the inner
 * CheckBox and, only when asked to broadcast, tells the single registered listener. Calls to the
 * plain setChecked(boolean) update the visuals without notifying anyone.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

public class OptionGroupCheckboxText extends CheckableRelativeLayout {

    private CheckBox checkBox;
    private View unChecked;

    public OptionGroupCheckboxText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionGroupCheckboxText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        // Only the icon entry (index 1) and the text entry (index 4) are read; other entries of
        // the styleable are ignored. The array is recycled before inflation.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.option_group_button);
        int count = a.getIndexCount();
        int iconRes = 0;
        String text = null;
        for (int i = 0; i < count; i++) {
            int index = a.getIndex(i);
            // attribute 1: icon resource, attribute 4: text
            if (index == 1) {
                iconRes = a.getResourceId(index, iconRes);
            } else if (index == 4) {
                text = a.getString(index);
            }
        }
        a.recycle();

        inflate(context, R.layout.yozo_ui_option_group_checkbox_text_layout, this);
        checkBox = findViewById(R.id.yozo_ui_option_group_id_checkbox);
        unChecked = findViewById(R.id.yozo_ui_option_group_id_unchecked);
        // With no icon resource (0), the checkbox is hidden and the row shows text only.
        if (iconRes > 0) {
            checkBox.setButtonDrawable(iconRes);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        TextView textView = findViewById(R.id.yozo_ui_option_group_id_text);
        textView.setText(text);
    }

    @Override
    public boolean performClick() {
        // A click toggles the state with broadcast=true, so user clicks are what reach the
        // listener; the base click handling still runs afterwards.
        setChecked(!isChecked(), true);
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean broadcast) {
        // The state before the call is kept so that the CheckBox and the listener are touched only
        // on a real change. Setting the same value again changes nothing beyond the base call.
        boolean oriChecked = isChecked();
        super.setChecked(checked);
        if (oriChecked != checked) {
            checkBox.setChecked(checked);
            if (broadcast) {
                // If the listener itself calls setChecked(..., true), this flag stops a nested
                // callback. The nested change is still applied to the state and the checkbox.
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

    /**
     * Passing false makes the unChecked view visible; passing true hides it again.
     */
    public void setEnableCheck(boolean isEnabled) {
        if (isEnabled) {
            unChecked.setVisibility(GONE);
        } else {
            unChecked.setVisibility(VISIBLE);
        }
    }

    private boolean broadcasting;
    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(OptionGroupCheckboxText view, boolean isChecked);
    }

}

/*
 * Checkable row with an icon, a label and a Switch that mirrors the row's checked state.
 * performClick toggles the state as a user action, and setChecked(checked, byUser) updates the
 * parent state, syncs the switch on a real change and notifies the row's own listener only for
 * user changes. The broadcasting flag stops a listener that changes the state again from being
 * called recursively.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

public class OptionGroupCheckbox extends CheckableRelativeLayout {

    private ImageView iconView;
    private TextView textView;
    private Switch switchView;
    /**
     * Separate from any framework listener; called only for changes made with byUser true.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * True while onCheckedChanged runs, to guard against nested notification.
     */
    private boolean broadcasting;

    public OptionGroupCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionGroupCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.option_group_button);
        String text = null;
        int iconId = 0;
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = ta.getIndex(i);
            if (index == 1) {
                iconId = ta.getResourceId(index, iconId);
            } else if (index == 4) {
                text = ta.getString(index);
            }
        }
        ta.recycle();
        RelativeLayout.inflate(context, R.layout.yozo_ui_option_group_checkbox_layout, this);
        iconView = (ImageView) findViewById(R.id.yozo_ui_option_group_checkbox_icon_label);
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        } else {
            iconView.setVisibility(GONE);
        }
        textView = (TextView) findViewById(R.id.yozo_ui_option_group_checkbox_text_view);
        textView.setText(text);
        switchView = (Switch) findViewById(R.id.yozo_ui_option_group_checkbox_switch);
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick so click listeners already see the new state.
        setChecked(!isChecked(), true);
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // The single-argument form, used by the framework and by other code, never notifies
        // onCheckedChangeListener.
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean byUser) {
        // Compared before super.setChecked changes the state; setting the same value does nothing
        // beyond the super call.
        boolean changed = isChecked() != checked;
        super.setChecked(checked);
        if (changed) {
            switchView.setChecked(checked);
            if (byUser) {
                // If the listener calls setChecked(x, true) during its callback, the nested call
                // still updates the state and switch but returns here without a second
                // notification.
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

    public void setIcon(int resId) {
        if (resId > 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(resId);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setSwitchViewVisible(boolean visible) {
        // INVISIBLE keeps the switch's space in the layout.
        switchView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setTrackRes(int resId) {
        switchView.setTrackResource(resId);
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(OptionGroupCheckbox view, boolean isChecked);
    }

}

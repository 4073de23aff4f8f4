/*
 * Custom row layout with an optional icon, main text, optional sub-text, optional right arrow, a
 * right-hand indicator icon and a shadow overlay. Attributes from the option_group_button
 * styleable are read first, then the layout is inflated into this view and its children are set up
 * from those values. Later setters look children up by id and change their image, text or
 * visibility.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

import emo.main.Utils;

public class OptionGroupButton extends RelativeLayout {
    /**
     * Overlay found once in init and toggled by setUnClickable.
     */
    private View shadowView;

    public OptionGroupButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionGroupButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.option_group_button);
        String text = null;
        String text2 = null;
        int iconId = 0;
        // Defaults used when an attribute is absent: no text, no icon, arrow shown.
        boolean isArrow = true;
        int n = ta.getIndexCount();
        // Only attributes present in the XML are listed, in any order, so each is matched by its
        // index; unmatched indices are ignored.
        for (int i = 0; i < n; i++) {
            int index = ta.getIndex(i);
            if (index == 1) {
                iconId = ta.getResourceId(index, iconId);
            } else if (index == 4) {
                text = ta.getString(index);
            } else if (index == 3) {
                text2 = ta.getString(index);
            } else if (index == 0) {
                isArrow = ta.getBoolean(index, isArrow);
            }
        }
        // Recycled before inflating, since all needed values have been copied out.
        ta.recycle();
        inflate(context, R.layout.yozo_ui_option_group_button_layout, this);
        ImageView imageView = (ImageView) findViewById(R.id.yozo_ui_option_group_button_icon_label);
        // A non-positive id means no icon was given, so the icon view is removed from the layout.
        if (iconId > 0) {
            imageView.setImageResource(iconId);
        } else {
            imageView.setVisibility(GONE);
        }
        setText(text, text2);
        ImageView imageView2 = (ImageView) findViewById(R.id.yozo_ui_option_group_button_arrow_right);
        if (isArrow) {
            imageView2.setVisibility(VISIBLE);
        } else {
            imageView2.setVisibility(GONE);
        }
        shadowView = findViewById(R.id.yozo_ui_option_group_id_unclicked);
    }

    public void setIconRes(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.yozo_ui_option_group_button_icon_label);
        Utils.setNightModeView(imageView.getContext(), imageView, 0);
        // Any resId of 0 or below hides the icon instead of clearing its image.
        if (resId > 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Follows the same show-or-hide rule as setIconRes for the right-hand indicator icon, without
     * the night-mode call.
     */
    public void setRightIconRes(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.yozo_ui_option_group_button_remind);
        if (resId > 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setText(CharSequence text) {
        setText(text, null);
    }

    public void setText(CharSequence text, CharSequence text2) {
        TextView textView = (TextView) findViewById(R.id.yozo_ui_option_group_button_main_text_view);
        // An empty main text makes its view INVISIBLE so it keeps its space, while an empty
        // sub-text uses GONE and gives its space up; null counts as empty.
        textView.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
        textView.setText(text);

        textView = (TextView) findViewById(R.id.yozo_ui_option_group_button_sub_text_view);
        textView.setVisibility(TextUtils.isEmpty(text2) ? GONE : VISIBLE);
        textView.setText(text2);
    }

    /**
     * true shows the overlay and false removes it; click handling itself is not changed here.
     */
    public void setUnClickable(boolean isColor) {
        shadowView.setVisibility(isColor ? VISIBLE : GONE);
    }
}

/*
 * Builds a dialog header by inflating a layout with a title text, an OK text button and a cancel
 * image, then configuring them from XML attributes. The other two constructors chain to the
 * three-argument one, which reads the attributes, inflates the layout into this view and applies
 * text, visibility and the accessibility description. setTitle, setOkColor and useDarkMode later
 * find the same children by id, so they rely on that inflation having run.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.compat.AccessibilityHelper;

import com.syrotro.office.base.R;

public class CustomDialogTitle extends ConstraintLayout {
    public CustomDialogTitle(Context context) {
        this(context, null);
    }

    public CustomDialogTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDialogTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Walking getIndexCount and getIndex visits only attributes present in XML, so any
        // attribute left out keeps the defaults below: no title or button text, and cancel and OK
        // both visible.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomDialogTitle);
        int count = typedArray.getIndexCount();
        String title = null;
        String button = null;
        boolean cancelVisible = true;
        boolean buttonVisible = true;
        for (int ii = 0; ii < count; ii++) {
            int index = typedArray.getIndex(ii);
            if (index == R.styleable.CustomDialogTitle_dialog_title_text) {
                title = typedArray.getString(index);
            } else if (index == R.styleable.CustomDialogTitle_dialog_button_text) {
                button = typedArray.getString(index);
            } else if (index == R.styleable.CustomDialogTitle_dialog_cancel_visible) {
                cancelVisible = typedArray.getBoolean(index, cancelVisible);
            } else if (index == R.styleable.CustomDialogTitle_dialog_button_visible) {
                buttonVisible = typedArray.getBoolean(index, buttonVisible);
            }
        }
        typedArray.recycle();
        inflate(context, R.layout.yozo_ui_dialog_title_layout, this);
        // An empty or missing title leaves the layout's own text and sets no content description.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = findViewById(R.id.dialog_title_text);
            titleView.setText(title);
           // Unlike setTitle, this path sets only the description and does not set the
           // accessibility class name through AccessibilityHelper.
           setContentDescription(title);
        }
        TextView buttonView = findViewById(R.id.dialog_title_ok);
        if (!TextUtils.isEmpty(button)) {
            buttonView.setText(button);
        }
        // INVISIBLE rather than GONE keeps the hidden control's space, so the other children keep
        // their constrained positions.
        buttonView.setVisibility(buttonVisible ? VISIBLE : INVISIBLE);
        findViewById(R.id.dialog_title_cancel).setVisibility(cancelVisible ? VISIBLE : INVISIBLE);
    }

    private void setContentDescriptionSetting(String text) {
        setContentDescription(text);
        AccessibilityHelper.setTextViewClassName(CustomDialogTitle.this);
    }


    /**
     * id is a color resource id resolved through the view's resources, not a packed color value;
     * without an OK view this does nothing.
     */
    public void setOkColor(int id) {
        TextView textView = findViewById(R.id.dialog_title_ok);
        if (textView != null) {
            textView.setTextColor(getResources().getColor(id));
        }
    }

    /**
     * A null title keeps the current text; any exception, such as a missing title view, is printed
     * and swallowed before the description is touched.
     */
    public void setTitle(String text) {
        if (text != null) {
            try {
                TextView textView = findViewById(R.id.dialog_title_text);
                textView.setText(text);
                setContentDescriptionSetting(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same color goes to both title and OK text, so this overwrites any color set earlier
     * through setOkColor.
     */
    public void useDarkMode(boolean darkMode) {
        ImageView imageView = findViewById(R.id.dialog_title_cancel);
        if (imageView != null) {
            imageView.setImageResource(darkMode ? R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark : R.drawable.yozo_ui_phone_toolbar_item_icon_back);
        }
        int colorId;
        if (darkMode) {
            colorId = R.color.yozo_ui_edit_mode_title_text_color;
        } else {
            colorId = R.color.yozo_ui_read_mode_title_text_color;
        }
        int color = getResources().getColor(colorId);
        TextView titleView = findViewById(R.id.dialog_title_text);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        TextView doneView = findViewById(R.id.dialog_title_ok);
        if (doneView != null) {
            doneView.setTextColor(color);
        }
    }
}

/*
 * Inflates a fixed item layout into this LinearLayout and fills its text and icon from the
 * item_text and item_icon XML attributes. All setup happens once in the constructor chain, and the
 * class offers no setters to change them afterwards.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.R;

public class MoreDialogItem extends LinearLayout {

    public MoreDialogItem(Context context) {
        this(context, null);
    }

    public MoreDialogItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreDialogItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.yozo_ui_more_dialog_item_layout, this);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MoreDialogItem);
        TextView textView = findViewById(R.id.more_dialog_item_text);
        ImageView icon = findViewById(R.id.more_dialog_item_icon);
        String text = typedArray.getString(R.styleable.MoreDialogItem_item_text);
        // A missing text becomes a single space instead of null, keeping the TextView non-empty.
        textView.setText(text == null ? " " : text);
        // Without item_icon the sheet_tab_default_bg_l drawable is used; the icon is applied as
        // the view background, not as its image source.
        icon.setBackgroundResource(typedArray.getResourceId(R.styleable.MoreDialogItem_item_icon, R.drawable.sheet_tab_default_bg_l));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


}

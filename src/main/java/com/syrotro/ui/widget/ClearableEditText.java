/*
 * A compound field that inflates a text input together with a clear icon. Tapping the icon empties
 * the text and gives the input focus again. A text watcher shows the icon only while the field has
 * content, and callers read and write the text through this wrapper or through getEditText.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrotro.ui.device.NightModeHelper;

import com.syrotro.office.base.R;

/**
 * 清除输入框图标EditText
 */
public class ClearableEditText extends RelativeLayout {
    private EditText margin;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this view attaches the layout as its children, so this must happen before
        // the findViewById lookups below.
        LayoutInflater.from(context).inflate(R.layout.yozo_ui_option_border_margin_layout, this);
        final ImageView clear = findViewById(R.id.clear);
        NightModeHelper.setViewNightMode(context, clear, 0);
        margin = findViewById(R.id.margin_value);

        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                margin.setText("");
                margin.requestFocus();
            }
        });

        margin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon hides only when the text is exactly empty, so whitespace alone keeps it
                // visible. The watcher runs only on a change, so the layout decides the icon's
                // initial state.
                clear.setVisibility("".equals(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });

    }

    public EditText getEditText() {
        return margin;
    }

    public String getText() {
        // The returned text is trimmed, so "  12 " reads as "12" and blank input becomes an empty
        // string.
        return margin.getText().toString().trim();
    }

    public void setInputType(int type) {
        margin.setInputType(type);
    }

    public void setText(String index) {
        margin.setText(index);
    }
}

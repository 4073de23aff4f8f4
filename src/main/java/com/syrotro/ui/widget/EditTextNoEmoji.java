/*
 * An EditText that rejects inserted text containing symbol or surrogate characters. The
 * constructors chain down to the four-argument one; the three-argument form supplies the
 * pad_edit_text_style default style. That constructor calls super, then initEditText, which reads
 * an optional prompt message from XML and installs the filter. On each rejection, a non-empty
 * prompt is handed to the application as action 875.
 */
package com.syrotro.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syrotro.office.base.R;

import emo.main.YozoApplication;

import java.util.Objects;

@SuppressLint("AppCompatCustomView")
public class EditTextNoEmoji extends EditText {
    private String promptMessage;

    public EditTextNoEmoji(Context context) {
        this(context, null);
    }

    public EditTextNoEmoji(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextNoEmoji(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        initEditText(context, attrs);
    }

    public EditTextNoEmoji(Context context,AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr, R.style.pad_edit_text_style);
    }

    private void initEditText(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EditTextNoEmoji);
            if (array != null) {
                promptMessage = array.getString(R.styleable.EditTextNoEmoji_prompt);
                array.recycle();
            }
        }

        // This replaces the whole filter array with this single filter.
        this.setFilters(new InputFilter[]{inputFilter});
    }

    /**
     * Field initializers run right after super returns and before the constructor body, so this is
     * non-null when initEditText installs it.
     */
    InputFilter inputFilter = new InputFilter() {
        /**
         * @param source 新输入的字符串
         * @param start  新输入的字符串起始下标
         * @param end    新输入的字符串终点下标（不含）
         * @param dest   输入之前文本框内容
         * @param dstart 被替换内容在原文本中的起始下标
         * @param dend   被替换内容在原文本中的终点下标（不含）
         * @return null 表示保留输入，空串表示拒绝输入
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));

                // One matching character rejects the whole inserted range, not just that
                // character. For example, pasting three letters followed by an emoji, whose UTF-16
                // form is a surrogate pair, inserts nothing. Returning null accepts the range
                // unchanged.
                if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE) {
                    if (promptMessage != null && !Objects.equals(promptMessage, "")) {
                        YozoApplication.getInstance().performActionFromApplication(875, promptMessage);
                    }
                    return "";
                }
            }
            return null;
        }
    };

}

/*
 * Lets the user set or remove a text watermark using an edit field, a radio group for tilted or
 * horizontal text, and a delete checkbox. A TextWatcher strips inserted text that brings emoji
 * into the field and keeps a live character count. show(List) pre-fills the fields from an
 * argument list and enables deletion only when that list has at least seven entries. processOk
 * hides the keyboard and calls performAction(538, ...) on the activity, with null for deletion or
 * with the text, the tilt flag and 70.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.AppFrameActivity;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.office.R;

import java.util.List;
import java.util.regex.Pattern;

public class WaterMarkDialog extends FullScreenBaseDialog {

    /**
     * Two surrogate-pair ranges plus a block of BMP symbols; isEmote reports a match anywhere in
     * the text.
     */
    private static final String NOT_EMOJI = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
    private EditText mEtWaterMark;
    private RadioGroup mRgWaterMark;
    private CheckBox mCbDelete;
    private Button mBtnClear;
    private AppFrameActivity mActivity;
    private TextView mWordCount;
    /**
     * Used only by show(List): an existing watermark longer than 15 characters is not pre-filled.
     */
    private static final int WATER_MARK_MAX_LENGTH = 15;
    /**
     * Delete-checkbox text colors for the enabled and disabled states, read once in initView.
     */
    private int mEnableColor;
    private int mUnableColor;
    private int mInputTextLength;
    private int mInputStart;

    public WaterMarkDialog(AppFrameActivity activity) {
        super(activity);
        mActivity = activity;
        initView();

    }

    private void initView() {
        setTitle(context.getResources().getString(R.string.yozo_ui_option_text_water_mark));
        View view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_dialog_layout_water_mark, null);
        setContainer(view);
        mEtWaterMark = view.findViewById(R.id.et_water_mark);
        mRgWaterMark = view.findViewById(R.id.rg_water_mark);
        mCbDelete = view.findViewById(R.id.delete_water_mark);
        mWordCount = view.findViewById(R.id.water_mark_count);
        mBtnClear = view.findViewById(R.id.btn_clear);
        mEtWaterMark.addTextChangedListener(textChange);
        mBtnClear.setOnClickListener(this);
        Resources resources = mActivity.getResources();
        mEnableColor = resources.getColor(R.color.yozo_ui_ss_formula_item_text_color);
        mUnableColor = resources.getColor(R.color.yozo_ui_ss_formula_info_text_color);
    }

    /**
     * onTextChanged records where this edit inserted text and how much, and afterTextChanged uses
     * that record to undo it.
     */
    TextWatcher textChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check covers the whole text, not only the inserted part.
            if (isEmote(s.toString())) {
                Toast.makeText(context, com.syrotro.appres.R.string.yozo_ui_option_text_not_emoji, Toast.LENGTH_SHORT).show();
            }
            // Start and length of the text inserted by this edit; afterTextChanged uses them to
            // remove it.
            mInputStart = start;
            mInputTextLength = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            //如果文本中有emoji表情则屏蔽
            if (isEmote(s.toString())) {
                // Removes the inserted characters; pure deletions (zero length) are left alone.
                // Editing s re-enters the watcher, where the nested call sees a zero length and
                // skips this.
                if (mInputTextLength > 0) {
                    s.delete(mInputStart, mInputStart + mInputTextLength);
                }
            }
            // The counter shows the length in UTF-16 units, so "abc" shows 3.
            if (mWordCount != null && mEtWaterMark != null) {
                String str = mEtWaterMark.getText().toString();
                int length = 0;
                if (str != null && !"".equals(mWordCount)) {
                    length = str.length();
                }
                mWordCount.setText(length + "");
            }
        }
    };

    /**
     * Compiles the pattern on each call; find() returns true as soon as any substring matches.
     */
    public static boolean isEmote(String string) {
        return Pattern.compile(NOT_EMOJI).matcher(string).find();
    }

    /**
     * Setting the text to "" fires the watcher, which resets the count to 0.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_clear) {
            if (mEtWaterMark == null) {
                return;
            }
            mEtWaterMark.setText("");
        }
    }

    @Override
    public void processOk() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEtWaterMark.getWindowToken(), 0);
        // Deleting skips validation and sends null as the parameters.
        if (mCbDelete.isChecked()) {
            mActivity.performAction(538, null);
        } else {
            String waterMark = mEtWaterMark.getText().toString();
            boolean isTil = mRgWaterMark.getCheckedRadioButtonId() == R.id.rb_tilt;
            // Blank or whitespace-only text shows a toast and returns before super.processOk().
            if (waterMark == null || "".equals(waterMark) || waterMark.trim().isEmpty()) {
                ToastUtil.showShort(R.string.yozo_ui_water_mark_text_none);
                return;
            }
            int dpi = 70;
            // The order of the parameters is text, tilt flag, then the fixed 70.
            Object[] params = {waterMark, isTil, dpi};
            mActivity.performAction(538, params);
        }
        super.processOk();
    }

    /**
     * Index 1 holds the current text and index 6 the tilt flag. A null list, or unbound views,
     * returns without showing the dialog.
     */
    public void show(List args) {
        if (mEtWaterMark == null || mRgWaterMark == null) {
            return;
        }
        if (args == null) {
            return;
        }
        if (args.size() >= 7) {
            String waterMark = args.get(1).toString();
            boolean isTil = (boolean) args.get(6);
            if (waterMark != null && !"".equals(waterMark) && waterMark.length() <= WATER_MARK_MAX_LENGTH) {
                mEtWaterMark.setText(waterMark);
                // Moves the cursor to the end of the pre-filled text.
                mEtWaterMark.setSelection(mEtWaterMark.getText().toString().length());
            }
            int id = isTil ? R.id.rb_tilt : R.id.rb_hori;
            mRgWaterMark.check(id);
            mCbDelete.setEnabled(true);
            mCbDelete.setTextColor(mEnableColor);
        } else {
            mCbDelete.setEnabled(false);
            mCbDelete.setTextColor(mUnableColor);
        }
        // Clearing the not-focusable flags before showing lets the edit field take focus and
        // receive soft-keyboard input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(5);
        super.show();
    }
}

/*
 * Shows a full-screen dialog that edits either a shape's four text margins or its width and
 * height; the title resource passed to the constructor picks which panel is visible. `initView`
 * fills the fields from the activity's action values (249 for margins, 544/545 for size). On OK,
 * `processOk` checks the text, parses it and writes it back through `performAction` (249 or 543).
 * Any failed check shows a toast and returns early, so the dialog stays open. `show` and `dismiss`
 * bring up and hide the soft keyboard.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import emo.commonkit.number.NumberUtil;

import com.syrotro.AppFrameActivity;
import com.syrotro.ui.widget.ClearableEditText;
import com.syrotro.vivo.office.R;

import emo.main.MainApp;

import java.math.BigDecimal;

public class ShapeSizeAndMarginSettingDialog extends FullScreenBaseDialog {

    private AppFrameActivity activity;
    private ClearableEditText top;
    private ClearableEditText bottom;
    private ClearableEditText left;
    private ClearableEditText right;
    private ClearableEditText width;
    private ClearableEditText height;
    private int title;
    /**
     * Upper bounds for the typed width and height: the view size times 1.2, converted with
     * toDisplayValue and truncated to int. They are computed once, when the dialog is built.
     */
    private final int MAX_W = (int) NumberUtil.toDisplayValue(MainApp.getInstance().getViewWidth()*1.2);
    private final int MAX_H = (int) NumberUtil.toDisplayValue(MainApp.getInstance().getViewHeight()*1.2);

    public ShapeSizeAndMarginSettingDialog(AppFrameActivity activity, int title) {
        super(activity);
        this.activity = activity;
        this.title = title;
        setTitle(activity.getResources().getString(title));
        initView();
    }

    /**
     * Looks only at value[0] against MAX_W and value[1] against MAX_H. The toast appends the limit
     * that was exceeded, and false keeps the dialog open.
     */
    private boolean confirmSizeLimit(float[] value){
        int len = value.length;
        for(int i = 0 ; i < len ; i++){
            if(value[0]>MAX_W){
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_shape_width_too_big)+MAX_W);
                return false;
            }
            if(value[1]>MAX_H){
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_shape_height_too_big)+MAX_H);
                return false;
            }
        }
        return true;
    }

    /**
     * Each margin must be at most 10. For example, 10 passes and 10.5 is rejected with a toast.
     */
    private boolean confirmValuelimit(float[] value){
        int len = value.length;
        for(int i = 0 ; i < len ; i++){
            if(value[i]>10){
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_margin_too_big));
                return false;
            }
        }
        return true;
    }

    // 保留1位小数,返回值是字符串
    private String getStringValue(float value) {
        // Goes through BigDecimal with HALF_UP at one decimal place. For example, 2.25f becomes
        // "2.3", and 3f becomes "3.0" because float-to-string always keeps a decimal.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "";
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.yozo_ui_page_layout_shape_margin_size, null);
        setContainer(view);
        top = view.findViewById(R.id.margin_top);
        bottom = view.findViewById(R.id.margin_bottom);
        left = view.findViewById(R.id.margin_left);
        right = view.findViewById(R.id.margin_right);
        width = view.findViewById(R.id.shape_width);
        height = view.findViewById(R.id.shape_height);

        // Array order is top, bottom, left, right, the same order processOk uses when it writes
        // action 249.
        if (title == R.string.yozo_ui_shape_option_magin_text) {
            view.findViewById(R.id.shape_margin_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.shape_size_layout).setVisibility(View.GONE);
            float[] value = (float[]) activity.getActionValue(249);
            if (value != null) {
                top.setText(getStringValue(value[0]));
                // Places the cursor at the end of the first field so typing appends to the current
                // value.
                top.getEditText().setSelection(getStringValue(value[0]).length());
                bottom.setText(getStringValue(value[1]));
                left.setText(getStringValue(value[2]));
                right.setText(getStringValue(value[3]));
            } else {
                top.setText("0.0");
                bottom.setText("0.0");
                left.setText("0.0");
                right.setText("0.0");
            }
        } else if (title == R.string.yozo_ui_shape_option_size_text) {
            view.findViewById(R.id.shape_margin_layout).setVisibility(View.GONE);
            view.findViewById(R.id.shape_size_layout).setVisibility(View.VISIBLE);
            // The casts unbox, so actions 544 and 545 must return a non-null Float here.
            float shape_width =(Float) activity.getActionValue(544);
            float shape_height = (Float)activity.getActionValue(545);
            String w = getStringValue((float) NumberUtil.toDisplayValue(shape_width));
            String h = getStringValue((float) NumberUtil.toDisplayValue(shape_height));
            width.setText(w);
            height.setText(h);
            width.getEditText().setSelection(w.length());
        }
    }

    private boolean isNumeric(String str) {
        // Null or empty input counts as not numeric.
        if (str == null || "".equals(str)) {
            return false;
        }
        // 判断字符串第一位是数字（0-9），第二位开始出现数字或者'.'
        String reg = "^[0-9]+\\.?[0-9]*";
        // Only digits, an optional dot, then more digits. "1.5" and "1." pass; ".5", "-1" and
        // "1e3" fail, so negative values can never reach parsing.
        return (str.matches(reg));
    }

    /**
     * 判断输入数值的小数位不得超过1位
     */
    private boolean judgeCountAfterPoint(String[] value){
        int len = value.length;
        for(int i = 0 ; i < len ; i++){
            if(value[i]==null){
                return false;
            }
            int index = value[i].indexOf(".");
            if(index!=-1){
                // The substring keeps the dot. For "2.35" it is ".35", whose length 3 is over 2,
                // so it is rejected; "2." gives "." and passes.
                String totalStr = value[i].substring(index);
                if(totalStr != null && totalStr.length() > 2){
                    activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_point_only_one));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard of the focused text field before closing, so it does not stay up over
        // the document.
        View view = getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Clearing these flags lets the window take focus and the input method; it is done before
        // super.show so the always-visible keyboard mode applies when the dialog opens.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    @Override
    public void processCancel() {
        dismiss();
    }

    @Override
    public void processOk() {
        if (title == R.string.yozo_ui_shape_option_magin_text) {

            // Every field is checked by isNumeric before any parseFloat, so parsing only ever sees
            // digit-and-dot strings.
            if(!isNumeric(top.getText())||!isNumeric(bottom.getText())
                    ||!isNumeric(left.getText())||!isNumeric(right.getText())){
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_shape_option_numberic_hint));
                return;
            }

            float leftStr = Float.parseFloat(left.getText());
            float topStr = Float.parseFloat(top.getText());
            float rightStr = Float.parseFloat(right.getText());
            float bottomStr = Float.parseFloat(bottom.getText());
            // Keeps the top, bottom, left, right order that initView reads from action 249.
            float[] data = {topStr, bottomStr, leftStr, rightStr};
            String[] totalValue = new String[]{
                    left.getText(), right.getText(), top.getText(), bottom.getText()
            };

            // The range check comes before the decimal-place check, so a value that fails both
            // only shows the range toast.
            if(!confirmValuelimit(data)){
                return;
            }

            if (!judgeCountAfterPoint(totalValue)) {
                return;
            }

            activity.performAction(249, data);

        } else if (title == R.string.yozo_ui_shape_option_size_text) {

            if(!isNumeric(width.getText())||!isNumeric(height.getText())){
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_shape_option_numberic_hint));
                return;
            }

            float shape_width = Float.parseFloat(width.getText());
            float shape_height = Float.parseFloat(height.getText());
            String[] totalValue = new String[]{
                    width.getText(), height.getText()
            };
            // The typed numbers go through cmToUnits and then pointToPixel before they are sent.
            shape_width = (float) NumberUtil.pointToPixel(NumberUtil.cmToUnits(shape_width));
            shape_height = (float) NumberUtil.pointToPixel(NumberUtil.cmToUnits(shape_height));
            // The limit check uses the numbers as typed, not the converted pixels, matching the
            // scale of MAX_W and MAX_H.
            if(!confirmSizeLimit(new float[]{Float.parseFloat(width.getText()) , Float.parseFloat(height.getText())})){
                return;
            }
            if (!judgeCountAfterPoint(totalValue)) {
                return;
            }
            float[] data = {shape_width, shape_height};
            activity.performAction(543, data);
        }
        // Reached only when every check passed, or when the title matches neither panel.
        dismiss();
    }
}

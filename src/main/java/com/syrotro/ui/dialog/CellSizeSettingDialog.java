/*
 * Shows a dialog that pre-fills row height and column width in centimeters, converted from the
 * pixel values the activity reports, and opens the soft keyboard on the height field. On confirm
 * it validates both fields, converts the filled ones back to pixels and triggers one activity
 * action depending on which fields were given. It then closes and hides the keyboard.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.syrotro.AppFrameActivity;
import com.syrotro.ui.widget.ClearableEditText;
import com.syrotro.vivo.office.R;

import emo.commonkit.Units;

import java.text.DecimalFormat;

public class CellSizeSettingDialog extends FullScreenBaseDialog {

    private AppFrameActivity activity;
    private ClearableEditText rowHeight, columnWidth;

    public CellSizeSettingDialog(AppFrameActivity activity) {
        super(activity);
        this.activity = activity;
        setTitle(activity.getResources().getString(R.string.yozo_ui_ss_option_text_row_height_column_width));
        initView();
    }

    /**
     * The metrics argument is not read; the conversion goes centimeters to Units' internal measure
     * to pixels, then rounds to the nearest int.
     */
    private int cm2px(DisplayMetrics metrics, float num) {
        return Math.round(Units.toPixel(Units.fromCentimeter(num)));
    }

    private void initView() {
        View rootView = View.inflate(activity, R.layout.yozo_ui_dialog_layout_ss_cell_size, null);
        setContainer(rootView);
        rowHeight = rootView.findViewById(R.id.row_height);
        columnWidth = rootView.findViewById(R.id.column_width);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A value of -1 from either query leaves the matching field empty.
        int height = (int) activity.getActionValue(375);
        int width = (int) activity.getActionValue(376);


        if (-1 != height) {
            float hei = px2cm(metrics, height);
            // The pattern gives two decimals with at least one integer digit, so 0.5 cm shows as
            // "0.50"; the cursor is then placed at the end of the text.
            DecimalFormat heightFormat = new DecimalFormat("#0.00");
            String text = heightFormat.format(hei);
            rowHeight.setText(text);
            rowHeight.getEditText().setSelection(text.length());
        }

        if (-1 != width) {
            float wethi = px2cm(metrics, width);
            DecimalFormat widthFormat = new DecimalFormat("#0.00");
            String text = widthFormat.format(wethi);
            columnWidth.setText(text);
            columnWidth.getEditText().setSelection(text.length());
        }

        // Posted so the keyboard request runs after the view has been attached and laid out.
        rowHeight.getEditText().post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(rowHeight.getEditText(), 0);
            }
        });

    }

    /**
     * Accepts digits, an optional dot, then optional digits: "2.5" and "3." pass, while ".5", "-1"
     * and "1e2" fail, so negative or exponent input is rejected here.
     */
    private boolean isNumeric(String str) {
        if (null == str || "".equals(str)) {
            return false;
        }
        String regex = "^[0-9]+\\.?[0-9]*";
        return str.matches(regex);
    }

    private float px2cm(DisplayMetrics metrics, int num) {
        return Units.toCentimeter(Units.fromPixel(num));
    }

    @Override
    public void dismiss() {

        // 隐藏键盘
        View view = getCurrentFocus();
        // A null focus also fails instanceof, so the keyboard is hidden only when a text view
        // holds focus.
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void processCancel() {
        dismiss();
    }

    @Override
    public void processOk() {
        String height = rowHeight.getText();
        String width = columnWidth.getText();
        // An empty field counts as "leave unchanged", so only non-empty text is checked.
        if ((height.length() > 0 && !isNumeric(height)) || (width.length() > 0 && !isNumeric(width))) {
            activity.showToastMessage(activity.getResources().getString
                    (R.string.yozo_ui_ss_option_text_row_colum_numberic_hint));
            return;
        }

        float hei = -1;
        float wid = -1;
        if (height.length() > 0) {
            hei = Float.parseFloat(height);
            // The limit is 14.43 cm, checked on the value times 100: "14.43" gives 1443 and
            // passes, while "15" gives 1500 and is rejected.
            if (hei < 0 || hei * 100 > 1443) {
                activity.showToastMessage(activity.getResources().getString
                        (R.string.yozo_ui_ss_option_text_row_height_range));
                return;
            }
        }

        if (width.length() > 0) {
            wid = Float.parseFloat(width);
            // The limit is 53.97 cm, checked the same way.
            if (wid < 0 || wid * 100 > 5397) {
                activity.showToastMessage(activity.getResources().getString
                        (R.string.yozo_ui_ss_option_text_column_width_range));
                return;
            }
        }


        // -1 marks an empty field. Height only, width only, or both each send a different action,
        // and the combined one takes an array of height then width. A field equal to 0 passes
        // validation but matches no branch, so the dialog just closes.
        if (hei < 0 && wid > 0) {
            activity.performAction(376, cm2px(null, wid));
        } else if (hei > 0 && wid < 0) {
            activity.performAction(375, cm2px(null, hei));
        } else if (hei > 0 && wid > 0) {
            activity.performAction(377,
                    new int[]{cm2px(null, hei), cm2px(null, wid)});
        }

        dismiss();
    }
}

/*
 * Collects a row count and a column count for splitting the selected table cells, and sends them
 * with a merge flag as action 596. The constructor reads the selected row count from action value
 * 14. initView picks the editor view whose selection is queried and disables the merge checkbox
 * for certain selection modes. Two text watchers validate each field as it changes, write the
 * error line, toggle the OK button's clickability and set rowCanEnable and colCanEnable. processOk
 * repeats the basic checks and reads those two flags; only when both are true does it pack {rows,
 * columns, mergeState} and perform the action.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.AppFrameActivity;
import com.syrotro.vivo.office.R;

import emo.interfacekit.table.TableCellUtil;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import emo.table.control.TableSelectionHelper;

public class SplitCellDialog extends FullScreenBaseDialog implements CompoundButton.OnCheckedChangeListener {

    private Button btn_ok, btn_cancle;
    private AppFrameActivity mActivity;
    private EditText editTextRow, editTextColumn;
    private TextView describe;
    private CheckBox mergerCell;
    private ImageView iv_clean_column, iv_clean_row;
    private SimpleTextView word;
    /**
     * Row count read from action value 14 in the constructor; it stays 0 when that value is null.
     * While the merge checkbox is usable, it replaces the span measured from the selection in the
     * row checks.
     */
    int selectRow = 0;

    /**
     * Set by the row and column watchers after each edit; processOk refuses to act unless both are
     * true.
     */
    private boolean rowCanEnable = false;
    private boolean colCanEnable = false;
    /**
     * Cleared in initView for the listed selection modes; it decides which row count the row
     * checks use and whether unchecking locks the row field.
     */
    private boolean check_enable = true;


    public SplitCellDialog(AppFrameActivity context) {
        super(context);
        mActivity = context;
        setTitle(context.getResources().getString(R.string.yozo_text_split_cell));
        initView();
        setOkBtnGone();
        if (mActivity.getActionValue(14) != null) {
            selectRow = (int) mActivity.getActionValue(14);
        }

    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.yozo_ui_dialog_layout_split_cell, null);
        setContainer(view);
        btn_ok = (Button) findViewById(com.syrotro.vivo.pdf.R.id.btn_ok);

        // App type 2 takes the editor from PUtilities and other types take the word processor
        // view; later selection queries read the chosen view, and a null result skips the
        // selection-mode check below.
        if (MainApp.getInstance().getAppType() == 2) {
            word = PUtilities.getActiveEditor();
            btn_ok.setBackgroundResource(com.syrotro.upgrade.R.drawable.select_save_path_save_background_pg);
        } else {
            word = MainApp.getInstance().getWordProcessor().getWordView();
            btn_ok.setBackgroundResource(com.syrotro.upgrade.R.drawable.select_splitcell_dialog_ok_btn_background);
        }


        editTextRow = (EditText) findViewById(R.id.et_row);
        editTextColumn = (EditText) findViewById(R.id.et_column);
        describe = (TextView) findViewById(R.id.split_merge_describe);
        mergerCell = (CheckBox) findViewById(R.id.split_merge_cell);
        btn_cancle = (Button) findViewById(com.syrotro.vivo.pdf.R.id.btn_cancle);
        iv_clean_column = (ImageView) findViewById(R.id.yozo_ui_iv_clean_column);
        iv_clean_row = (ImageView) findViewById(R.id.yozo_ui_iv_clean_row);

        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        iv_clean_column.setOnClickListener(this);
        iv_clean_row.setOnClickListener(this);

        editTextRow.addTextChangedListener(mInputListener);
        editTextColumn.addTextChangedListener(mColumnInputListener);
        mergerCell.setOnCheckedChangeListener(this);

        if (word != null) {

            // Queries the selection mode with arguments 1 and 0; a result of 0, 1 or 8 from either
            // query turns the merge option off, unchecks it and dims its row.
            if (TableCellUtil.getSelectionMode(word, (byte) 1) == 0
                    || TableCellUtil.getSelectionMode(word, (byte) 1) == 1
                    || TableCellUtil.getSelectionMode(word, (byte) 1) == 8
                    || TableCellUtil.getSelectionMode(word, (byte) 0) == 0
                    || TableCellUtil.getSelectionMode(word, (byte) 0) == 8
                    || TableCellUtil.getSelectionMode(word, (byte) 0) == 1) {
                check_enable = false;
                mergerCell.setChecked(false);
                mergerCell.setEnabled(false);
                ((LinearLayout) findViewById(R.id.l_checkbox)).setAlpha(0.3f);
            }

        }


    }


    @Override
    public void dismiss() {
        // Hides the keyboard using the row field's window token before the dialog closes;
        // processOk closes through here on success and in its bounds branch.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextRow.getWindowToken(), 0);
        super.dismiss();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box unlocks both fields and clears the row field, which runs the row
        // watcher with empty text and leaves rowCanEnable false until a new count is typed.
        if (isChecked) {
            editTextRow.setEnabled(true);
            editTextColumn.setEnabled(true);
            editTextRow.setText("");
            editTextRow.setAlpha(1f);
        } else {
            // With the merge option disabled, unchecking never locks the row field.
            if (!check_enable) {
                return;
            }
            // Unless exactly one row is selected, the row count is fixed at "1" and dimmed;
            // setting the text runs the row watcher, which validates that value.
            if (selectRow != 1) {
                editTextRow.setEnabled(false);
                editTextRow.setText("1");
                editTextRow.setAlpha(0.3f);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == btn_cancle) {
            processCancel();
        } else if (view == btn_ok) {
            processOk();
        } else if (view == iv_clean_column) {
            editTextColumn.setText("");
        } else if (view == iv_clean_row) {
            // A locked row field keeps its value, so its clear icon does nothing.
            if (editTextRow.isEnabled()) {
                editTextRow.setText("");
            } else {
                return;
            }
        }
    }

    @Override
    public void processOk() {
        // Either empty field shows a message and keeps the dialog open.
        if (TextUtils.isEmpty(editTextRow.getText()) || TextUtils.isEmpty(editTextColumn.getText())) {
            mActivity.showToastMessage(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text5));
            return;
        }
        String rows = editTextRow.getText().toString();
        String columns = editTextColumn.getText().toString();
        // Columns are parsed before the leading-zero check and rows after it; an input starting
        // with "0", such as "0" or "05", is refused with a message.
        int colint = Integer.parseInt(columns);
        if (rows.startsWith("0") || columns.startsWith("0")) {
            mActivity.showToastMessage(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text6));
            return;
        }
        // Counts above 15 rows or 58 columns show a message naming the limit and keep the dialog
        // open; a count of 0 or less that reaches the bounds check, such as a negative number,
        // closes the dialog without acting.
        int rowint = Integer.parseInt(rows);
        //判断输入的行和列是否超过最大值
        if (rowint <= 0 || colint <= 0 || rowint > 15 || colint > 58) {
            if (rowint > 15) {
                mActivity.showToastMessage(String.format(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text3), "" + 15));
            } else if (colint > 58) {
                mActivity.showToastMessage(String.format(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text3), "" + 58));
            } else {
                dismiss();
            }
            return;
        }

        // Falls back on the watchers' verdicts. The message uses selectRow when the merge option
        // is usable, otherwise the span measured from the selection. For example, with the option
        // usable, selectRow 4 and 3 rows give 4 % 3 = 1 and pick text1 with "4"; with 2 rows, 4 %
        // 2 = 0 picks text3, which happens when only the column field failed.
        if (!rowCanEnable || !colCanEnable) {
            long[] ss = TableCellUtil.getSelectionRanges(word);
            int selectedRowSpan = TableSelectionHelper.getSelectedRowSpan(word, ss);
            if (check_enable) {
                selectedRowSpan = selectRow;
            }
            int msgId = check_enable && selectRow % rowint == 0 ? R.string.yozo_ft_split_cell_text3 : R.string.yozo_ft_split_cell_text1;
            mActivity.showToastMessage(String.format(mActivity.getResources().getString(msgId), "" + selectedRowSpan));
            return;
        }

        // Merge state is 0 when the box is checked and 1 otherwise.
        int mergerState = 1;

        if (mergerCell.isChecked()) {
            mergerState = 0;
        }

        //要拆分的行数、列数、合并状态
        int[] splitWay = {rowint, colint, mergerState};

        // Action 596 receives rows, columns and merge state in that order.
        mActivity.performAction(596, splitWay);

        dismiss();

    }

    private TextWatcher mColumnInputListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String colString = s.toString();
            // The clear icon shows for any non-empty text, whitespace included.
            iv_clean_column.setVisibility(!colString.equals("") ? View.VISIBLE : View.GONE);
            if (colString != null) {
                colString = colString.trim();
                if (colString.equals("")) {
                } else if (colString.equals("-")) {
                    editTextColumn.setText("");
                    describe.setText(mActivity.getResources().getString(com.syrotro.upgrade.R.string.z_fast_positioned_input_not_a_number));
                    describe.setVisibility(View.VISIBLE);
                    colCanEnable = false;
                    return;
                }
            }

            if (!TextUtils.isEmpty(colString)) {
                // Digits are parsed before the leading-zero test, so "0" and "007" both parse and
                // are then refused by that test.
                int colint = Integer.parseInt(colString);

                // This refusal leaves the OK button's clickability as it was; processOk refuses
                // the same input on its own.
                if (colString.startsWith("0")) {
                    describe.setText(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text6));
                    describe.setVisibility(View.VISIBLE);
                    colCanEnable = false;
                    return;
                }
                // 58 is the same column limit that processOk checks.
                if (colint > 58) { //最大列数
                    describe.setText(String.format(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text3), "" + 58));
                    describe.setVisibility(View.VISIBLE);
                    btn_ok.setClickable(false);
                    colCanEnable = false;
                } else {

                    describe.setText("");
                    describe.setVisibility(View.INVISIBLE);
                    btn_ok.setClickable(true);
                    colCanEnable = true;
                }
            }

            // Empty text clears the message and marks the column invalid.
            if (TextUtils.isEmpty(colString)) {
                describe.setText("");
                describe.setVisibility(View.INVISIBLE);
                btn_ok.setClickable(false);
                colCanEnable = false;
            }


        }
    };

    private TextWatcher mInputListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The selection span is measured on every edit, before the text is inspected.
            long[] ss = TableCellUtil.getSelectionRanges(word);
            int selectedRowSpan = TableSelectionHelper.getSelectedRowSpan(word, ss);
            String rowString = s.toString();
            // The clear icon appears only for non-empty text in an enabled field, so the locked
            // "1" shows none.
            iv_clean_row.setVisibility(!rowString.equals("") && editTextRow.isEnabled() ? View.VISIBLE : View.GONE);

            if (rowString != null) {
                rowString = rowString.trim();
                if (rowString.equals("")) {
                } else if (rowString.equals("-")) {
                    editTextRow.setText("");
                    describe.setText(mActivity.getResources().getString(com.syrotro.upgrade.R.string.z_fast_positioned_input_not_a_number));
                    describe.setVisibility(View.VISIBLE);
                    rowCanEnable = false;
                    return;
                }
            }

            if (!TextUtils.isEmpty(rowString)) {
                int rowint = Integer.parseInt(rowString);
                // The 15-row limit is tested before the leading-zero test, so an input such as
                // "016" gets the limit message.
                if (rowint > 15) { //最大行数
                    describe.setText(String.format(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text3), "" + 15));
                    describe.setVisibility(View.VISIBLE);
                    btn_ok.setClickable(false);
                    rowCanEnable = false;
                    return;
                }

                if (rowString.startsWith("0")) {
                    describe.setText(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text6));
                    describe.setVisibility(View.VISIBLE);
                    rowCanEnable = false;
                    return;
                }

                // With the merge option disabled, the count must divide the span measured from the
                // selection unless that span is 1; for a span of 6, 3 rows pass while 4 rows fail
                // because 6 % 4 = 2.
                if (!check_enable) {
                    if (selectedRowSpan != 1 && selectedRowSpan % rowint != 0) {//被拆分数不能整除待拆分数
                        describe.setText(String.format(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text1), "" + selectedRowSpan));
                        describe.setVisibility(View.VISIBLE);
                        btn_ok.setClickable(false);
                        rowCanEnable = false;
                    } else {
                        describe.setText("");
                        describe.setVisibility(View.INVISIBLE);
                        btn_ok.setClickable(true);
                        rowCanEnable = true;
                    }
                } else {
                    // With the merge option usable, selectRow takes that role: unless it is 1, the
                    // count must divide it. The next branch then requires the count not to exceed
                    // selectRow; after the divisibility test that only fails when selectRow is 0,
                    // since 0 % n = 0 passes for every count.
                    if (!(selectRow == 1 || selectRow % rowint == 0)) {
                        describe.setText(String.format(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text1), "" + selectRow));
                        describe.setVisibility(View.VISIBLE);
                        btn_ok.setClickable(false);
                        rowCanEnable = false;
                    } else if (!(selectRow == 1 || rowint <= selectRow && rowint != 0)) {
                        describe.setText(String.format(mActivity.getResources().getString(R.string.yozo_ft_split_cell_text3), "" + selectRow));
                        describe.setVisibility(View.VISIBLE);
                        btn_ok.setClickable(false);
                        rowCanEnable = false;
                    } else {
                        describe.setText("");
                        describe.setVisibility(View.INVISIBLE);
                        btn_ok.setClickable(true);
                        rowCanEnable = true;
                    }
                }
            }

            // Empty text clears the message and marks the row invalid.
            if (TextUtils.isEmpty(rowString)) {
                describe.setText("");
                describe.setVisibility(View.INVISIBLE);
                btn_ok.setClickable(false);
                rowCanEnable = false;
            }
        }
    };
}

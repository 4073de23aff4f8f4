/*
 * Builds a plain dialog for renaming the active sheet entirely in its constructor. It inflates the
 * layout, fills the field with the current name, routes all three clickable views to one onClick,
 * and shows the keyboard 200 ms after focusing the field. OK trims the input: an empty result
 * shows a toast and keeps the dialog open, an unchanged or rejected name closes it without effect,
 * and a changed valid name is sent as action event 423. Cancel and OK both hide the keyboard
 * before dismissing.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.beans.tabbar.SheetTabBar;

/**
 * Android Pad 专业版 重命名工作簿
 */

public class SheetRenamePadProDialog extends Dialog implements View.OnClickListener {

    private TextView tv_ok;
    private TextView tv_cancel;
    private ImageView iv_clear;
    private EditText editText_name;

    private View view;
    private String sheetName;
    private Context mContext;

    /**
     * @param context 上下文实例
     */
    public SheetRenamePadProDialog(@NonNull Context context, String sheetName) {
        super(context);
        this.mContext = context;
        this.sheetName = sheetName;
        // The layout is inflated without a parent and set as content before the child views are
        // looked up in it.
        view = View.inflate(context, R.layout.yozo_ui_ss_dialog_sheet_rename_padpro, null);
        setContentView(view);

        iv_clear = (ImageView) view.findViewById(R.id.imageView_clear);
        editText_name = (EditText) view.findViewById(R.id.editText_input_name);
        tv_ok = (TextView) view.findViewById(R.id.textView_ok);
        tv_cancel = (TextView) view.findViewById(R.id.textView_cancel);

        editText_name.setText(sheetName);
        // Places the cursor after the existing name; sheetName must be non-null.
        editText_name.setSelection(sheetName.length());

        iv_clear.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        // Zero padding and a transparent decor background leave only the inflated layout visible.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundResource(R.color.transparent);


        editText_name.requestFocus();
        editText_name.postDelayed(() -> showKeyboard(),200);
    }

    /**
     * 显示输入法
     */
    private void showKeyboard() {
        // Called 200 ms after the field requests focus in the constructor.
        InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText_name, 0);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputWindow(View view) {
        InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageView_clear) {
            editText_name.setText("");
        } else if (id == R.id.textView_ok || id == R.id.textView_cancel) {
            if (id == R.id.textView_ok) {

                String result = String.valueOf(editText_name.getText()).trim();

                // Returns before hiding the keyboard and dismissing, so the user can correct the
                // name.
                if (result.equals("")) {
                    Toast.makeText(mContext, mContext.getString(R.string.yozo_office_ss_sheet_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                SheetTabBar sheetBar = MainApp.getInstance().getActiveTable().getSheetTabBar();
                // An unchanged or invalid name falls through to dismiss with no event.
                if (!sheetName.equals(result)) {// 如果名称有改动
                    if (sheetBar.isValidSheetName(result)) {// 如果输入的名字符合规范
                        YozoApplication.getInstance().performActionEvent(423, result);
                    }
                }
            }
            // Reached by both OK and Cancel; the clicked view supplies the window token.
            hideSoftInputWindow(v);
            dismiss();
        }

    }
}

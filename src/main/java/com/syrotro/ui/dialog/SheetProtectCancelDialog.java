/*
 * Asks for a password to remove protection from a sheet (type 0) or a workbook (type 1), and hands
 * the entry to an OnButtonClickListener. The field is watched by the dialog itself: OK is enabled
 * only while text is present, and the error line is hidden once the text changes. When okClicked
 * returns false, the field is cleared and the error stays visible. `lastPwd` records the last seen
 * text so that this programmatic clear does not hide the error again.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;

import emo.dialog.password.PasswordMasker;
import emo.main.SystemConfig;

public class SheetProtectCancelDialog extends Dialog implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {


    private TextView tv_title;
    private EditText et_pwd;
    private TextView tv_cancel;
    private TextView tv_ok;
    private CheckBox checkBox_pwd;
    private TextView tv_err;
    private View view_line;
    private ImageView iv_clean;

    private Context mContext;
    private OnButtonClickListener mListener;
    private View view;
    /**
     * Any value other than 0 uses the workbook title.
     */
    private int type = 0; //0-cancel sheet, 1-cancel workbook
    /**
     * Last text seen by afterTextChanged, compared to tell a real edit from an unchanged one.
     */
    private String lastPwd = "";

    public SheetProtectCancelDialog(Context context,int type, OnButtonClickListener listener) {
        super(context, R.style.yozo_ui_password_dialog);
        this.mContext = context;
        mListener = listener;
        this.type = type;
        initView(context);
        // Touching outside does not close the dialog; it closes only through the cancel or OK
        // buttons.
        setCanceledOnTouchOutside(false);
    }

    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_ss_dialog_sheet_protect_cancel, null);
        setContentView(view);

        tv_title = view.findViewById(R.id.textView_protect_title);
        et_pwd = view.findViewById(R.id.et_password);
        tv_cancel = view.findViewById(R.id.textView_cancel);
        tv_ok = view.findViewById(R.id.textView_ok);
        checkBox_pwd = view.findViewById(R.id.checkbox_show_password);
        tv_err = view.findViewById(R.id.textView_password_wrong);
        view_line = view.findViewById(R.id.view_line_input_bottom);
        iv_clean = view.findViewById(R.id.iv_clean_password);


        tv_title.setText(type==0?R.string.yozo_ui_cancel_sheet_protect:R.string.yozo_ui_cancel_workbook_protect);
        tv_ok.setEnabled(false);//初始时禁用按钮
        et_pwd.addTextChangedListener(this);
        et_pwd.requestFocus();
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_clean.setOnClickListener(this);

        //初始设置密码不可见
        et_pwd.setTransformationMethod(PasswordMasker.getInstance());
        checkBox_pwd.setOnCheckedChangeListener(this);

        //软键盘弹起
        et_pwd.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(et_pwd, 0);
                }
            }
        }, 200);
    }

    /**
     * 设置密码输入正确|错误样式
     */
    private void pwdWrongRight(boolean isRight) {
        // True shows the error text and uses the line color named not_enable; false hides the text
        // but keeps its space (INVISIBLE).
        tv_err.setVisibility(isRight ? View.VISIBLE : View.INVISIBLE);
        view_line.setBackgroundColor(isRight ? mContext.getResources().getColor(R.color.yozo_ui_password_line_not_enable) : mContext.getResources().getColor(R.color.yozo_ui_password_line_enable));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        iv_clean.setVisibility(s.toString().equals("") ? View.INVISIBLE : View.VISIBLE);
        tv_ok.setEnabled(!s.toString().equals(""));
        // Hides the error only when the text actually changed since the last call.
        if (!lastPwd.equals(s.toString())) pwdWrongRight(false);
        lastPwd = s.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        et_pwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordMasker.getInstance());

        if (et_pwd.getText() != null) {
            // Moves the cursor to the end after the masking changes, so toggling visibility does
            // not move the caret.
            et_pwd.setSelection(String.valueOf(et_pwd.getText()).length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView_cancel) {
            if (mListener != null) mListener.cancelClicked();
        } else if (id == R.id.textView_ok) {
            // With no listener, OK does nothing and the dialog stays open.
            if (mListener == null) return;
            boolean result = mListener.okClicked(String.valueOf(et_pwd.getText()));
            if (!result) {
                pwdWrongRight(true);
                // Resetting lastPwd before clearing means the setText("") callback sees "" equal
                // to lastPwd, so the error just shown is not hidden again.
                lastPwd = "";
                et_pwd.setText("");
                return;
            }
        } else if (id == R.id.iv_clean_password) {
            // Clearing fires afterTextChanged, which disables OK, hides this icon and hides any
            // error if the text was non-empty. The dialog stays open.
            et_pwd.setText("");
            et_pwd.requestFocus();
            return;
        } else {
            return;
        }
        // Reached only after cancel, or after OK that the listener accepted. The focused view
        // supplies the window token for hiding the keyboard.
        dismissDialog(getCurrentFocus());
    }

    private void dismissDialog(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Layout changes are made after super.show, once the window exists.
        if (getWindow() == null) return;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //phone和pad垂直位置不一样
        if (SystemConfig.PHONE) {
            getWindow().setGravity(Gravity.BOTTOM);
            params.y = DensityUtil.dp2px(58.0F);
        } else if (SystemConfig.MINI_PAD) {
            getWindow().setGravity(Gravity.CENTER);
        }
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.bottom_popwindow_anim_style);
    }

    public interface OnButtonClickListener {
        void cancelClicked();

        /**
         * Returning false tells the dialog the password was wrong; it then shows the error and
         * stays open.
         */
        boolean okClicked(String password);//返回是否校验密码正确
    }

}

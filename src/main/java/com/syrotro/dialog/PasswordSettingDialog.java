/*
 * A dialog fragment for setting, changing or clearing a document password, typed twice.
 * onCreateView reads the arguments, colours the buttons for the app type, and wires the
 * show-password checkbox and the field checks. Click is bound through data binding and handles ok,
 * cancel and clear. On ok the two fields must match and pass checkPassword; a non-empty password
 * goes to setPassword, and an empty one, allowed only when a password already exists, goes to
 * cancelPassword. The soft keyboard is shown 200 ms after the view is created and hidden on
 * dismiss.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.syrotro.AppFrameActivityAbstract;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.PassWordSetBinding;
import com.syrotro.utils.InputCheckUtil;

public class PasswordSettingDialog extends DialogFragment {

    PassWordSetBinding binding;
    PasswordSettingCallBack callBack;
    /**
     * Argument keys read in onCreateView.
     */
    public static final String HAS_PWD = "hasPassword";
    public static final String APPTYPE = "appType";
    public static final String DEFAULT_PWD ="default_pwd";
    /**
     * Stays false without arguments, which makes an empty entry invalid and hides the clear
     * button.
     */
    boolean hasPassword;
    /**
     * Without any arguments this stays 0 and picks the SS colour; with arguments lacking the key
     * it becomes 1.
     */
    int appType;
    String defaultpwd;

    /**
     * Failures, such as a missing context, are swallowed.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(binding.inputEdit.getWindowToken(), 0);  //隐藏键盘
        } catch (Exception e) {
        }
    }

    private void showSoftInput(final View v) {
        if (v != null) {
            // Runs 200 ms later on the view's own queue and does nothing if the input service is
            // missing.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(v, 0);
                    }
                }
            }, 200);
        }
    }

    /**
     * Checks in order: empty, longer than 20 chars, special characters, emoji; the first failing
     * check decides the toast. For example, an empty input passes only when hasPassword is set,
     * and 21 chars fails as too long.
     */
    protected boolean checkPassword(String pwd) {
        int msg = 0;
        if (TextUtils.isEmpty(pwd)) {
            if (hasPassword) {      //有设置过密码 那么空字符也可以保存
                return true;
            } else {
                msg = R.string.yozo_ui_input_pwd;
            }
        } else if (pwd != null && pwd.length() > 20) {
            msg = R.string.yozo_ui_passsoword_password_too_long;
        } else if (InputCheckUtil.isSpecialChar(pwd)) {
            msg = R.string.yozo_ui_warning_not_contain_special_character;
        } else if (InputCheckUtil.containEmojiChar(pwd)) {
            msg = R.string.yozo_ui_option_text_not_emoji;
        } else {
            return true;
        }

        ToastUtil.showShort(msg);
        return false;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the fragment closes.
        hideSoftInput();
        super.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_password_document_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hasPassword = bundle.getBoolean(HAS_PWD);
            appType = bundle.getInt(APPTYPE, 1);
            defaultpwd = bundle.getString(DEFAULT_PWD);
        }
        // Clearing is offered only when a password already exists.
        if (!hasPassword) {
            binding.clearPwd.setVisibility(View.GONE);
        }

        // WP colour is the default, so any app type other than 0, 1 or 2 is drawn like WP.
        int colorId = R.color.yozo_ui_wp_style_color;
        if (appType == 1) {
            colorId = R.color.yozo_ui_wp_style_color;
        } else if (appType == 0) {
            colorId = R.color.yozo_ui_ss_style_color;
        } else if (appType == 2) {
            colorId = R.color.yozo_ui_pg_style_color;
        }
        int color = getResources().getColor(colorId);

        // A default password fills both fields and locks them and the checkbox;
        // Click.cancelPassword unlocks them again.
        if(defaultpwd!=null)
        {
            binding.ensureEdit.setText(defaultpwd);
            binding.inputEdit.setText(defaultpwd);
            binding.checkbox.setEnabled(false);
            binding.checkbox.setAlpha(0.5f);
            binding.inputEdit.selectAll();
            binding.ensureEdit.setEnabled(false);
            binding.inputEdit.setEnabled(false);
        }

        binding.inputEdit.requestFocus();
        binding.inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        binding.clearPwd.setTextColor(color);
        binding.ok.setTextColor(color);
        binding.cancel.setTextColor(color);

        // Toggles both fields between plain and masked text, then puts the cursor at the end of
        // whichever field has focus.
        binding.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.ensureEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                binding.inputEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                if (binding.ensureEdit.isFocused()) {
                    binding.ensureEdit.setSelection(binding.ensureEdit.getText().length());
                }
                if (binding.inputEdit.isFocused()) {
                    binding.inputEdit.setSelection(binding.inputEdit.getText().length());
                }
            }
        });

        binding.ensureEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only warns when the confirm field loses focus; it blocks nothing, and ok checks
                // again.
                if (!hasFocus) {    //检查两次输入是否正确
                    String input = binding.inputEdit.getText().toString();
                    String ensure = binding.ensureEdit.getText().toString();
                    int resId = 0;
                    if (TextUtils.isEmpty(input)) {
                        resId = R.string.yozo_ui_input_pwd;
                    } else if (TextUtils.isEmpty(ensure)) {
                        resId = R.string.yozo_ui_sure_pwd_please;
                    } else if (!input.equals(ensure)) {
                        resId = R.string.yozo_ui_passsoword_is_not_consistent;
                    }

                    if (resId != 0) {
                        ToastUtil.showShort(resId);
                    }
                }

            }
        });

        showSoftInput(binding.inputEdit);

        binding.setClick(new Click());
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 300 dp wide on phones and 320 dp otherwise; the transparent background leaves only the
        // layout's own drawing visible.
        getDialog().getWindow().setLayout(DensityUtil.dp2px(DeviceInfo.isPhone() ? 300 : 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 隐藏掉软键盘
                if (getActivity() instanceof AppFrameActivityAbstract) {
                    ((AppFrameActivityAbstract) getActivity()).hideSoftInput();
                }
                // This listener replaces the one DialogFragment sets on its dialog, so the
                // fragment's own onDismiss is called here to keep its dismissal handling.
                PasswordSettingDialog.this.onDismiss(dialog);
            }
        });
    }

    public void setCallBack(PasswordSettingCallBack callBack) {
        this.callBack = callBack;
    }

    public interface PasswordSettingCallBack {
        void setPassword(String pwd);
        void cancelPassword();
    }


    public class Click {
        /**
         * With no callback set, ok only hides the keyboard and the dialog stays open.
         */
        public void ok() {
            hideSoftInput();
            if (callBack != null) {
                String password = binding.ensureEdit.getText().toString();
                // The match check comes before the format check, so a mismatch is reported even
                // when both entries are invalid.
                if (!password.equals(binding.inputEdit.getText().toString())) {//检查两次输入是否正确
                    ToastUtil.showShort(R.string.yozo_ui_passsoword_is_not_consistent);
                    return;
                }
                if (checkPassword(password)) {//检查格式是否符合规则
                    // An empty password means removing the existing one.
                    if (TextUtils.isEmpty(password)) {   //空字符串 取消
                        callBack.cancelPassword();
                    } else {
                        callBack.setPassword(password);  //设置密码
                    }
                    // The dialog closes only after a valid entry.
                    dismiss();
                }
            }
        }

        public void cancel() {
            dismiss();
        }

        /**
         * Only clears and unlocks the fields; the removal reaches the callback when ok is then
         * pressed with both fields empty.
         */
        public void cancelPassword() {
            binding.inputEdit.setText("");
            binding.ensureEdit.setText("");
            binding.checkbox.setEnabled(true);
            binding.checkbox.setAlpha(1f);
            binding.ensureEdit.setEnabled(true);
            binding.inputEdit.setEnabled(true);
        }
    }
}

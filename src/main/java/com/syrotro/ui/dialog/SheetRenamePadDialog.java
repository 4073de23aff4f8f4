/*
 * Shows a full-window dialog fragment in which the user edits the name of the active sheet and, on
 * confirmation, submits it as application action event 423. onCreate applies the dialog style and
 * restores the name from saved state, and onCreateView inflates the layout. onViewCreated then
 * captures the dialog window before initView fills the field, wires the buttons and registers a
 * layout listener that reports soft-keyboard changes. Those reports reach onChange, which stores
 * the keyboard state and calls initLayout to move the content box between centered and
 * top-aligned. The shared window field must be set in onViewCreated before initView, initLayout or
 * onStart use it.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import com.syrotro.utils.keyboard.GlobalLayoutListener;
import com.syrotro.utils.keyboard.OnKeyboardChangedListener;

import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.beans.tabbar.SheetTabBar;

import com.syrotro.ui.device.TouchFeedback;

/**
 * Android专业版 重命名工作簿
 */

public class SheetRenamePadDialog extends DialogFragment implements OnKeyboardChangedListener {

    private TextView tv_ok;
    private TextView tv_cancel;
    private ImageView iv_clear;
    private EditText editText_name;
    private RelativeLayout baseLayout;
    private Context context;
    private Activity activity;
    private View rootView;
    /**
     * Name shown when the dialog opens and compared with the input on OK; it is saved and restored
     * under the key "sheetName" so it survives recreation.
     */
    private String sheetName;
    /**
     * Last keyboard visibility reported through onChange; onConfigurationChanged applies it again
     * after rotation.
     */
    private boolean keyboardIsShow;
    /**
     * Dialog window, assigned in onViewCreated and null until then.
     */
    private Window window = null;

    /**
     * @param ctx 上下文实例
     */
    public SheetRenamePadDialog(Activity ctx, String sheetName) {
        // Fills activity, context and name directly; the no-argument constructor below leaves them
        // to onAttach and onCreate.
        rootView = null;
        this.activity = ctx;
        this.context = ctx;
        this.sheetName = sheetName;
    }

    /**
     * Used when the framework re-creates the fragment; activity and context then come from
     * onAttach and the name from saved state in onCreate.
     */
    public SheetRenamePadDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fills the fields only when the instance was built without arguments, so values given to
        // the constructor are kept.
        if (activity == null) {
            activity = (Activity) context;
            this.context = context;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putString("sheetName", sheetName);
    }


    /**
     * 显示输入法
     */
    private void showKeyboard() {
        // Gets the input-method service from the application context; called 200 ms after the
        // field requests focus in initView.
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText_name, 0);
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status bar height dimension by name; the method returns 0 when
        // the resource is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputWindow(View view) {
        // The window token comes from the given view, so any view still attached to the dialog
        // window works here.
        InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 初始化布局
     */
    protected void initLayout(boolean isShow) {
        // Top margin for the landscape case is 30 dp minus the status bar height, floored at 0;
        // for example 90 px minus a 72 px status bar gives 18, while a status bar taller than 90
        // px gives 0.
        int height = Math.max(DensityUtil.dp2px(30) - getStatusBarHeight(context), 0);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; only landscape with the keyboard
        // shown pins the box to the top, and every other case centers it. Each branch removes the
        // other branch's rules, so repeated calls never leave both sets on the layout params.
        if (2 == orientation && isShow) {
            linearParams.setMargins(0, height, 0, 0);
            linearParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            linearParams.setMargins(0, 0, 0, 0);
            linearParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            linearParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        baseLayout.setLayoutParams(linearParams);

        // The window itself always fills the screen; where the box sits inside it is decided only
        // by the rules above.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

    }


    /**
     * 初始化
     */
    protected void initView() {


        Utils.setNightModeView(context, rootView.findViewById(R.id.yozo_id_ss_sheet_rename_div), 0);
        baseLayout = (RelativeLayout) rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        iv_clear = (ImageView) rootView.findViewById(R.id.imageView_clear);
        editText_name = (EditText) rootView.findViewById(R.id.editText_input_name);
        tv_ok = (TextView) rootView.findViewById(R.id.yozo_id_ss_sheet_rename_ok);
        tv_cancel = (TextView) rootView.findViewById(R.id.yozo_id_ss_sheet_rename_cancel);


        // sheetName must be non-null here; it comes from the constructor or from saved state, and
        // the cursor is then placed after it.
        editText_name.setText(this.sheetName);
        editText_name.setSelection(this.sheetName.length());


        editText_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                // OK is enabled and fully opaque for any non-empty text, including spaces only;
                // the trimmed check in the OK handler covers that case.
                if (s.length() > 0) {
                    tv_ok.setEnabled(true);
                    tv_ok.setAlpha(1.0f);
                } else {
                    tv_ok.setEnabled(false);
                    tv_ok.setAlpha(0.3f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg0, int arg1, int arg2) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_name.setText("");
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismisses before validating, so the dialog closes in every case, including an
                // empty name, which then only shows a toast.
                dismiss();
                String result = String.valueOf(editText_name.getText()).trim();

                if (result.equals("")) {
                    ToastUtil.showShort(R.string.yozo_office_ss_sheet_name_empty);
                    return;
                }

                SheetTabBar sheetBar = MainApp.getInstance().getActiveTable().getSheetTabBar();
                // An unchanged name, or one the sheet tab bar rejects, sends no event and shows no
                // message.
                if (!SheetRenamePadDialog.this.sheetName.equals(result)) {// 如果名称有改动
                    if (sheetBar.isValidSheetName(result)) {// 如果输入的名字符合规范
                        // Action 423 carries the trimmed new name.
                        YozoApplication.getInstance().performActionEvent(423,
                                result);
                    }
                }

                hideSoftInputWindow(v);

            }
        });

        TouchFeedback.attachScaleFeedback(context, tv_ok);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

                hideSoftInputWindow(v);

            }
        });
        TouchFeedback.attachAlphaFeedback(context, tv_cancel);

        // Passing this as the listener routes keyboard show and hide reports from the decor view's
        // layout passes into onChange.
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener
                (new GlobalLayoutListener(window.getDecorView(), this));

        editText_name.requestFocus();
        // Focus is requested first, then the keyboard is asked for after 200 ms.
        editText_name.postDelayed(() -> showKeyboard(),200);

    }


    @Override
    public void onChange(boolean isSoftKeyboardShow, int softKeyboardHeight, int softKeyboardHeightLandscape, int otherKeyboardHeight) {
        // Stored so onConfigurationChanged can repeat the same layout after rotation.
        keyboardIsShow = isSoftKeyboardShow;
        initLayout(isSoftKeyboardShow);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout(keyboardIsShow);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
        if (savedInstanceState != null) {
            // Restores the name written in onSaveInstanceState.
            sheetName = savedInstanceState.getString("sheetName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_ss_dialog_sheet_rename_pad, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated has set window; starts with the centered layout until a
        // keyboard report arrives.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Captured here because initView registers its layout listener on this window's decor view
        // and initLayout edits its attributes.
        window = getDialog().getWindow();
        View v = window.getDecorView();
        if (null != v) {
            v.setEnabled(false);
        }

        // Both a back press and a touch outside the content dismiss the dialog.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        initView();
    }
}

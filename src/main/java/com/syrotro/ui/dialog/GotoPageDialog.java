/*
 * A "go to page" dialog built on the full-screen base dialog. At construction it reads the app
 * type, current page and page count from the activity, then shows those as hints. The typed page
 * number is checked on every edit, and the result appears in a description line. OK checks the
 * number again. If it lies between 1 and the page count, it hides the keyboard and starts a worker
 * thread that waits 200ms. That thread then posts back to a main-thread Handler, which asks the
 * activity to jump to the page and dismisses the dialog.
 */
package com.syrotro.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.AppFrameActivity;
import com.syrotro.upgrade.R;
import com.syrotro.utils.DpPxUtils;

import emo.utils.UiUtil;

public class GotoPageDialog extends FullScreenBaseDialog {
    private AppFrameActivity mActivity;

    private TextView mPageHint;
    private TextView mCurrentPageHint;
    private EditText mEtGotoPage;

    private TextView mInputDescribe;
    private Button mBtnClear;

    private View rootContainer;

    private int apptype;
    private int currerntPage;
    private int totalPage;
    private int skipPage;


    public GotoPageDialog(AppFrameActivity activity) {
        super(activity);
        this.mActivity = activity;
        // The order matters. initView creates the views, initData fills totalPage, and setHintText
        // needs both.
        initView();
        initData();
        setHintText();
    }

    private void initData() {
        // Expects an Object[] of at least three boxed ints: app type, current page and total
        // pages.
        Object[] param = (Object[]) mActivity.getActionValue(631);
        apptype = (int) param[0];
        currerntPage = (int) param[1];
        totalPage = (int) param[2];
    }

    private void initView() {
        setTitle(context.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_wp_option_text_view_goto));
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(com.syrotro.vivo.office.R.layout.yozo_ui_dialog_layout_goto_page, null);
        setContainer(view);
        rootContainer = view.findViewById(com.syrotro.vivo.office.R.id.root_container);
        mEtGotoPage = view.findViewById(com.syrotro.vivo.office.R.id.et_goto_page);
        mBtnClear = view.findViewById(com.syrotro.vivo.office.R.id.btn_clear);
        mPageHint = view.findViewById(com.syrotro.vivo.office.R.id.insert_page_hint);
        mCurrentPageHint = view.findViewById(com.syrotro.vivo.office.R.id.current_page_hint);
        mInputDescribe = view.findViewById(com.syrotro.vivo.office.R.id.goto_page_input_describe);

        mBtnClear.setOnClickListener(this);
        mEtGotoPage.addTextChangedListener(mInputListener);
    }

    private void setHintText() {
        String pageGenreString = mActivity.getResources().getString(com.syrotro.vivo.office.R.string.yozo_ui_wp_option_page_number);
        String currentPageString = mActivity.getResources().getString(com.syrotro.vivo.office.R.string.yozo_ui_wp_option_current_page_number);

        // Formats the page-count hint and the "current of total" hint. The page-count hint gets a
        // separate accessibility description.
        String pageGenreText = String.format(pageGenreString, totalPage);
        String currentPageText = String.format(currentPageString, currerntPage, totalPage);

        mPageHint.setText(pageGenreText);

        String pageNumberDescription = String.format(mActivity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_content_description_wp_option_page_number), totalPage);
        mPageHint.setContentDescription(pageNumberDescription);
        mCurrentPageHint.setText(currentPageText);

    }

    private void skipPage() {
        String skipPageStr = mEtGotoPage.getText().toString();
        if (skipPageStr == null) {
            mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_positioned_input_null));
            mInputDescribe.setVisibility(View.VISIBLE);
            return;
        }
        skipPageStr = skipPageStr.trim();
        if (skipPageStr.equals("")) {
            mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_positioned_input_null));
            mInputDescribe.setVisibility(View.VISIBLE);
            return;
        }
        // Nine digits always fit in an int, since 999999999 is below 2147483647, so parseInt
        // cannot overflow. Longer input gets the same message and toast as a page past the end.
        if (skipPageStr.length() > 9) {
            mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_load_finished));
            mInputDescribe.setVisibility(View.VISIBLE);
            mActivity.showToastMessage(mActivity.getResources().getString(R.string.z_fast_load_finished));
            return;
        }
        try {
            // For example, with totalPage 50, input "60" shows only a toast, input "0" shows the
            // zero message and a toast, and input "12" goes on. Text that is not a number ends in
            // the catch with no message.
            skipPage = Integer.parseInt(skipPageStr);
            if (skipPage <= 0) {
                mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_positioned_input_zero));
                mInputDescribe.setVisibility(View.VISIBLE);
                mActivity.showToastMessage(mActivity.getResources().getString(R.string.z_fast_positioned_input_zero));
                return;
            } else if (totalPage < skipPage) {
                mActivity.showToastMessage(mActivity.getResources().getString(R.string.z_fast_load_finished));
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mEtGotoPage.getWindowToken(), 0);

            ExecThread thread = new ExecThread();
            // exec() must run first and on the main thread. The no-argument Handler binds to the
            // current thread's looper, and run() sends to that handler.
            thread.exec();
            thread.start();
        } catch (NumberFormatException ex) {

        }

    }

    @Override
    protected void changeTitleUIParams() {
        super.changeTitleUIParams();
        int padding = 0;
        // Horizontal padding is 20dp in portrait or when folded. Otherwise it is the largest of
        // 30dp and the first and third getSafeInsets values. For example, 90px against insets of 0
        // and 120 gives 120px.
        if(mActivity.isPortraitEx() || DeviceInfo2.isFolded(mActivity)) {
            padding = DpPxUtils.dip2px(mActivity, 20);
        } else{
            int arr[] = UiUtil.getSafeInsets(mActivity,null);
            int width = DpPxUtils.dip2px(mActivity, 30);
            width = Math.max(width, Math.max(arr[0], arr[2]));
            padding = width;
        }
        rootContainer.setPadding(padding, rootContainer.getPaddingTop(),
                padding, rootContainer.getPaddingBottom());
    }

    @Override
    public void dismiss() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before every dismiss, whether it comes from cancel, the base class or
        // the jump handler.
        inputMethodManager.hideSoftInputFromWindow(mEtGotoPage.getWindowToken(), 0); //强制隐藏键盘
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The base class handles cancel and OK by view identity. The clear button is matched here
        // by its id.
        super.onClick(v);
        if (v.getId() == com.syrotro.vivo.office.R.id.btn_clear) {
            if (mBtnClear == null) {
                return;
            }
            mEtGotoPage.setText("");
        }
    }

    @Override
    public void processOk() {
        skipPage();
    }

    @Override
    public void show() {
        // Clearing these flags lets the EditText take keyboard input, and the soft-input mode asks
        // for the keyboard to be shown when the window opens.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Moves the cursor to the end of any existing text before the dialog is shown.
        if (!TextUtils.isEmpty(mEtGotoPage.getText())) {
            String content = mEtGotoPage.getText().toString();
            mEtGotoPage.setSelection(content.length());
        }

        super.show();
    }

    /**
     * A field initializer runs before the constructor body, so this watcher already exists when
     * initView registers it.
     */
    private TextWatcher mInputListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String textStr = s.toString();

            // The clear button is visible only while the field holds text.
            int visibility = textStr.equals("") ? View.GONE : View.VISIBLE;
            mBtnClear.setVisibility(visibility);
            if (textStr != null) {
                textStr = textStr.trim();
                // The hints are restored on every edit because the lone "-" case blanks mPageHint.
                setHintText();
                // A lone "-" gets the not-a-number message. Other non-empty input is checked for
                // length, values of zero or below, and values above totalPage, in that order.
                if (!textStr.equals("") && textStr.equals("-")) {
                    mPageHint.setText("");
                    mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_positioned_input_not_a_number));
                    mInputDescribe.setVisibility(View.VISIBLE);
                    return;
                } else if (textStr != null && textStr.length() > 0) {
                    if (textStr.length() > 9) {
                        mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_load_finished));
                        mInputDescribe.setVisibility(View.VISIBLE);
                        return;
                    }
                    try {
                        int value = Integer.parseInt(textStr);
                        if (value <= 0) {
                            mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_positioned_input_zero));
                            mInputDescribe.setVisibility(View.VISIBLE);
                            return;
                        } else if (totalPage < value) {
                            mInputDescribe.setText(mActivity.getResources().getString(R.string.z_fast_load_finished));
                            mInputDescribe.setVisibility(View.VISIBLE);
                            return;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
            // Valid, empty or non-numeric input clears the message. INVISIBLE still keeps its
            // space in the layout.
            if (mInputDescribe != null) {
                mInputDescribe.setText("");
                mInputDescribe.setVisibility(View.INVISIBLE);
            }

        }
    };

    private class ExecThread extends Thread {
        private ExecHandle execHandle;

        public void exec() {
            execHandle = new ExecHandle();
        }

        @Override
        public void run() {
            try {
                // Waits 200ms off the main thread, after the keyboard has been asked to hide,
                // before posting the jump.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            execHandle.sendMessage(execHandle.obtainMessage());
        }

        private class ExecHandle extends Handler {

            @Override
            public void handleMessage(Message msg) {
                // The page is checked against the same fields when the message is delivered on the
                // main thread. The activity is then asked to jump, and the keyboard is hidden
                // before dismiss.
                if (totalPage < skipPage) {
                    mActivity.showToastMessage(mActivity.getResources().getString(R.string.z_fast_load_finished));
                    return;
                }
                mActivity.performAction(632, skipPage);
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mEtGotoPage.getWindowToken(), 0);
                dismiss();
                super.handleMessage(msg);
            }
        }
    }
}

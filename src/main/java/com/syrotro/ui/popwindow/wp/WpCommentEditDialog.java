/*
 * Shows a dialog anchored to the bottom of the screen where the user writes or edits the text of
 * one comment object, and copies every edit straight into that object. onCreate builds the window
 * and fills the field from the object's stored text, or, when that is empty, from the third entry
 * of a user-info array taken from the application. It then installs a surrogate filter and a
 * length filter and opens the keyboard after a short delay. Save and cancel both finish through
 * the callback's clearData, and cancel also hands a comment marked as new to doDeleteComment.
 * Numeric action codes go to the application during these steps.
 */
package com.syrotro.ui.popwindow.wp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.bean.WpCommentData;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.graphics.objects.SolidObject;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;

/**
 * Typed text is not kept in this dialog: checkContent writes each edit into mSolidObject, so the
 * object holds the last typed text even when the dialog closes without saving.
 */
public class WpCommentEditDialog extends Dialog {
    private EditText mCommentEdit = null;
    private SimpleTextView mStWord = null;
    private long mStart = -1;
    private long mEnd = -1;
    private String mCommentContent = "";
    private SolidObject mSolidObject = null;
    private String mHeadStr = "";
    private TextView mSaveTextView;
    private Context mContext = null;
    private boolean mIsSubWindow = false;

    /**
     * May be null; every call site checks it before use.
     */
    private WpCommentEditCallback mWpCommentEditCallback = null;

    /**
     * clearData runs on both the save and cancel paths, while doDeleteComment runs only when a
     * comment marked as new is cancelled.
     */
    public interface WpCommentEditCallback {
        void clearData();

        void doDeleteComment(SolidObject solidObject);
    }

    public WpCommentEditDialog(@NonNull Context context, SolidObject solidObject, boolean isSubWindow, WpCommentEditCallback callback) {
        super(context);
        mSolidObject = solidObject;
        mWpCommentEditCallback = callback;
        mContext = context;
        mIsSubWindow = isSubWindow;
    }

    public WpCommentData getWpCommentData() {
        return null;
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Uses mCommentEdit's window token, so it works only after onCreate has looked up the field.
     */
    public void hideSoftInputKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void handleCancel(DialogInterface i) {
        onProcessBack();
    }

    public SolidObject getSolidObject() {
        return mSolidObject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yozo_ui_layout_new_wp_phone_comment_window);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // Any cancel of the dialog runs onProcessBack, so the comment object always leaves edit
        // mode before the dialog closes.
        setOnCancelListener(this::handleCancel);


        View v = findViewById(R.id.root);
        if (mIsSubWindow) {
            v.setBackgroundResource(R.drawable.yozo_ui_pad_comment_subwindow_background);
        } else {
            v.setBackgroundResource(R.drawable.yozo_ui_phone_comment_dialog_background);
        }
        YozoApplication.getInstance().performActionEvent(793, 0);
        findViewById(R.id.save_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSolidObject != null) {
                    // Empty text shows a toast and returns, so the dialog and keyboard stay open.
                    if (mCommentEdit.getText().toString().length() == 0) {
                        ToastUtil.showShort(getContext().getString(R.string.comments_empty));
                        return;
                    } else {
                        mSolidObject.setCommentContent(mCommentEdit.getText().toString());
                    }
                    YozoApplication.getInstance().performActionEvent(841, mSolidObject);
                }
                // The keyboard is hidden before dismiss, while the field is still attached and its
                // window token is valid.
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);

                if (mWpCommentEditCallback != null) {
                    mWpCommentEditCallback.clearData();
                }
                dismiss();
            }
        });
        mCommentEdit = findViewById(R.id.tv_content);
        mSaveTextView = findViewById(R.id.save_text);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                mCommentEdit.requestFocus();
            }
        }, 200);
        // mCommentContent is never assigned after construction, so this empties the field; the
        // real text is set below.
        mCommentEdit.setText(mCommentContent);
        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // reject surrogate characters (e.g. emoji)
                for (int i = start; i < end; ++i) {
                    char c = source.charAt(i);
                    // getType reports SURROGATE for either half of a pair, so any character
                    // outside the Basic Multilingual Plane rejects the whole inserted chunk:
                    // pasting "ab" plus one emoji inserts nothing, because returning "" drops the
                    // source and null keeps it.
                    if (Character.getType(c) == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;    // keep original
            }
        };

        // Trims each insertion so the field holds at most 10000 UTF-16 chars.
        InputFilter LENGTH_FILTER = new InputFilter.LengthFilter(10000);
        if (mSolidObject != null) {
            // The array's third entry is used only when the object has no stored text.
            String[] userinfo = (String[]) YozoApplication.getInstance().getActionValue(770, mSolidObject);
            if (mSolidObject.getCommentContent() != null && mSolidObject.getCommentContent().length() > 0) {
                // The filters are installed only after this, so stored text is kept as it is.
                mCommentEdit.setText(mSolidObject.getCommentContent());
            } else {
                mCommentEdit.setText(userinfo[2]);
            }
        }
        mCommentEdit.setFilters(new InputFilter[]{charFilter, LENGTH_FILTER});
        // Puts the cursor after the last character.
        mCommentEdit.setSelection(mCommentEdit.getText().toString().length());
        // The watcher is added after the initial setText, so filling the field does not trigger
        // it; checkContent is called once by hand below.
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkContent(s.toString());
            }
        });

        // Sets the save button's first state; with empty text it is dimmed to 0.3 alpha and made
        // unclickable, and the text is also copied into the object.
        checkContent(mCommentEdit.getText().toString());

        // Shown after the same 200 ms delay as the focus request, so the field has focus when the
        // keyboard opens.
        mCommentEdit.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm;
                imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);//显示软键盘

            }
        }, 200);


        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        VivoPhoneToolsUtil.setFontWeight(mSaveTextView, 65);
        VivoPhoneToolsUtil.setFontWeight(mCommentEdit, 55);
        mCommentEdit.setScrollbarFadingEnabled(false);
        // Code 881 goes out with true here and with false from onProcessBack.
        YozoApplication.getInstance().performActionFromApplication(881, true);
        if (mSolidObject != null) {
            // Sent 100 ms later, and only when a comment object exists.
            mCommentEdit.postDelayed(new Runnable() {
                public void run() {
                    YozoApplication.getInstance().performActionEvent(895, mSolidObject);
                }
            }, 100);
        }
        YozoApplication.getInstance().performActionEvent(898, null);

    }

    /**
     * Cancelling a comment marked as new hands it to doDeleteComment, so no empty new comment is
     * left; an existing comment only leaves edit mode and keeps the text checkContent last wrote.
     * This method does not dismiss, because cancelling already closes the dialog.
     */
    private void onProcessBack() {
        if (mSolidObject.isNewComment()) {
            mSolidObject.setEdit(false);
            if (mWpCommentEditCallback != null) {
                mWpCommentEditCallback.doDeleteComment(mSolidObject);
            }
        } else {
            mSolidObject.setEdit(false);
        }
        if (mWpCommentEditCallback != null) {
            mWpCommentEditCallback.clearData();
        }
        hideSoftInputKeyboard();
        YozoApplication.getInstance().performActionFromApplication(881, false);
    }


    /**
     * Only length zero disables save, so a single space counts as content and enables it.
     */
    private void checkContent(String content) {
        if (content.length() == 0) {
            mSaveTextView.setClickable(false);
            mSaveTextView.setAlpha(0.3f);
        } else {
            mSaveTextView.setClickable(true);
            mSaveTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.yozo_ui_comment_text_color));
            mSaveTextView.setAlpha(1f);
        }
        if (mSolidObject != null) {
            mSolidObject.setCommentContent(content);
        }
    }

}

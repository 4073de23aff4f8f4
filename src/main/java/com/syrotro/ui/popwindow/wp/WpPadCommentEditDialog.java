/*
 * Shows the tablet comment editor, either filling the screen or, as a sub-window, sized to the
 * host activity's height minus one and a half status-bar heights. Touches the dialog does not use
 * are passed on to the activity underneath. onCreate fills a header with two fields from a
 * user-info array and loads the stored comment text with the surrogate filter lifted. It then
 * opens the keyboard after a delay, and checkContent writes each edit back into the comment
 * object. The back button removes a comment marked as new; both back and save finish with the
 * callback's clearData and a dismiss. mContext must be an Activity, because onCreate and
 * dispatchTouchEvent cast it.
 */
package com.syrotro.ui.popwindow.wp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.bean.WpCommentData;
import com.syrotro.office.base.R;
import com.syrotro.utils.CustomSpannableStringBuilder;

import emo.graphics.objects.SolidObject;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;

/**
 * Unlike the phone dialog, this one installs no length filter, so comment length is limited only
 * by the field itself.
 */
public class WpPadCommentEditDialog extends Dialog {
    private EditText mCommentEdit = null;
    private TextView mCountText = null;
    private SimpleTextView mStWord = null;
    private long mStart = -1;
    private long mEnd = -1;
    private String mCommentContent = "";
    private boolean mNewComment = false;
    private int mCurrentIndex = -1;
    private SolidObject mSolidObject = null;
    private String mHeadStr = "";
    private TextView mSaveTextView;
    private TextView mUserTextView;
    private Context mContext = null;
    private boolean mIsSubWindow = false;

    private WpCommentEditCallback mWpCommentEditCallback = null;

    public interface WpCommentEditCallback {
        void clearData();

        void doDeleteComment(SolidObject solidObject);
    }

    public WpPadCommentEditDialog(@NonNull Context context, SolidObject solidObject, boolean isSubWindow, WpCommentEditCallback callback) {
        super(context);
        mSolidObject = solidObject;
        mWpCommentEditCallback = callback;
        mContext = context;
        mIsSubWindow = isSubWindow;
    }

    public WpCommentData getWpCommentData() {
        return null;
    }

    public void hideSoftInputKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
    }

    public SolidObject getSolidObject() {
        return mSolidObject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside do not cancel the dialog; together with FLAG_NOT_TOUCH_MODAL below, they
        // reach the windows behind it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.yozo_ui_layout_new_wp_comment_window);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        View v = findViewById(R.id.root);
        if (mIsSubWindow) {
            v.setBackgroundResource(R.drawable.yozo_ui_pad_comment_subwindow_background);
        } else {
            v.setBackgroundResource(R.drawable.yozo_ui_pad_comment_dialog_background);
            // The full-screen layout applies only outside sub-window mode; the sub-window height
            // is computed at the end of onCreate.
            getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        YozoApplication.getInstance().performActionEvent(506, 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out of a comment marked as new deletes it through the callback; an
                // existing comment only leaves edit mode and keeps the text already copied into
                // it.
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
                dismiss();
            }
        });
        findViewById(R.id.save_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSolidObject != null) {
                    // No setCommentContent call is needed before code 841, because checkContent
                    // has already written the current text into the object.
                    if (mCommentEdit.getText().toString().length() == 0) {
                        ToastUtil.showShort(getContext().getString(R.string.comments_empty));
                        return;
                    }
                    YozoApplication.getInstance().performActionEvent(841, mSolidObject);
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);

                if (mWpCommentEditCallback != null) {
                    mWpCommentEditCallback.clearData();
                }
                dismiss();
            }
        });
        mCommentEdit = findViewById(R.id.tv_content);
        mCountText = findViewById(R.id.count_text);
        mUserTextView = findViewById(R.id.user);
        mSaveTextView = findViewById(R.id.save_text);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                mCommentEdit.requestFocus();
            }
        }, 200);
        // mCommentContent stays "", so this only clears the field before the stored text is
        // loaded.
        mCommentEdit.setText(mCommentContent);
        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // reject surrogate characters (e.g. emoji)
                for (int i = start; i < end; ++i) {
                    char c = source.charAt(i);
                    // One surrogate half anywhere in the inserted chunk rejects the whole chunk:
                    // returning "" drops it, and null keeps the source as typed.
                    if (Character.getType(c) == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;    // keep original
            }
        };
        mCommentEdit.setFilters(new InputFilter[]{charFilter});
        if (mSolidObject != null) {
            String[] userinfo = (String[]) YozoApplication.getInstance().getActionValue(770, mSolidObject);
            // The header is built only when the array has at least three entries: entry 0, a tab,
            // then entry 1, each with its own colour and size; entries "A" and "B" show as "A\tB".
            if (userinfo.length >= 3) {
                CustomSpannableStringBuilder ssb = new CustomSpannableStringBuilder();
                CustomSpannableStringBuilder builder
                        = ssb.append(userinfo[0] + "\t", R.color.yozo_ui_comment_text_color, R.dimen.sp_14, mContext)
                        .append(userinfo[1], R.color.comment_time_color, R.dimen.sp_12, mContext);
                mUserTextView.setText(builder);
            }
            // A null comment gives an empty field. The filter is lifted while the stored text is
            // set, so stored text holding surrogates is kept as it is.
            mCommentEdit.setFilters(new InputFilter[0]);
            mCommentEdit.setText(mSolidObject.getCommentContent());
            mCommentEdit.setFilters(new InputFilter[]{charFilter});
        }
        // Puts the cursor after the last character.
        mCommentEdit.setSelection(mCommentEdit.getText().toString().length());
        // The watcher is added after the stored text is loaded, so loading does not trigger it.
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

        // Sets the save button's first state and copies the loaded text back into the object.
        checkContent(mCommentEdit.getText().toString());

        mCommentEdit.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);//显示软键盘
            }
        }, 200);


        Window window = getWindow();
        // This local shadows the field; the cast fails with ClassCastException if the dialog was
        // built with a non-Activity context.
        Activity mContext = (Activity) this.mContext;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (mIsSubWindow) {
            // Example: a decor height of 2000 px and a status bar of 60 px give 2000 - 90 = 1910
            // px; the result truncates toward zero.
            params.height = (int) (mContext.getWindow().getDecorView().getHeight() - getStatusBarHeight() * 1.5);
        } else {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        params.gravity = Gravity.BOTTOM;
        // This assignment replaces every earlier window flag with this single one, letting touches
        // outside the dialog reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.windowAnimations = R.style.yozo_ui_BottomDialog_Animation;
        window.setAttributes(params);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);


    }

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

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // The dialog's own views get the event first; only an unhandled event is forwarded to the
        // activity.
        boolean handled = getWindow().superDispatchTouchEvent(event);
        if (!handled) {
            int[] dialogLoc = new int[2];
            int[] activityLoc = new int[2];
            getWindow().getDecorView().getLocationOnScreen(dialogLoc);
            ((Activity) mContext).getWindow().getDecorView().getLocationOnScreen(activityLoc);
            MotionEvent copy = MotionEvent.obtain(event);
            // Shifts the copy by the dialog's screen offset relative to the activity: with the
            // dialog at y=300 and the activity at y=0, a touch at y=50 in the dialog arrives at
            // y=350.
            copy.offsetLocation(dialogLoc[0] - activityLoc[0], dialogLoc[1] - activityLoc[1]);
            boolean result = ((Activity) mContext).dispatchTouchEvent(copy);
            // The copy comes from obtain and is recycled after dispatch; the original event still
            // belongs to the caller.
            copy.recycle();
            return result;
        }
        return handled;
    }

    private String replaceLast(String s1, String s) {
        if (s1.length() == 0) {
            return s1;
        }
        StringBuilder sb = new StringBuilder(s1);
        sb.replace(s1.lastIndexOf(s), s1.lastIndexOf(s) + s.length(), "");
        return sb.toString();
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; when it is absent, 0 is returned and the
        // sub-window takes the full decor height.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}

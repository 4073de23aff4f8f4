/*
 * Bottom dialog for writing or editing one cell comment, either as a sub-window sized below the
 * status bar or filling the screen. On create it loads the author and text: for a new comment from
 * the user's display name and the data's own content, for an existing one from the application's
 * stored action value. Every text change is copied into the data object and toggles the save
 * button. Save rejects empty text and passes the data to the application; save and back both run
 * the clearData callback, hide the keyboard and dismiss. Touches the dialog leaves unhandled are
 * forwarded to the activity behind it.
 */
package com.syrotro.ui.popwindow.ss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;

import emo.doors.info.SheetOptions;
import emo.main.YozoApplication;

public class SSPadCommentEditDialog extends Dialog {
    private EditText mCommentEdit = null;
    private TextView mCountText = null;
    private TextView mUserTextView;
    private TextView mTimeTextView;
    /**
     * Empty; written into the editor before the stored text replaces it.
     */
    private String mCommentContent = "";
    private SSCommentData mSsCommentData = null;
    /**
     * Picks the sub-window background and a height below the status bar instead of full screen.
     */
    private boolean mIsSubWindow = false;
    private TextView mSaveTextView;
    private Context mContext = null;
    /**
     * Run on both back and a successful save so the caller can drop its pending state.
     */
    private SSCommentEditCallback mSSCommentEditCallback = null;

    public interface SSCommentEditCallback {
        void clearData();
    }

    public SSPadCommentEditDialog(@NonNull Context context, SSCommentData ssCommentData, boolean isSubWindow, SSCommentEditCallback SSCommentEditCallback) {
        super(context);
        mSsCommentData = ssCommentData;
        mSSCommentEditCallback = SSCommentEditCallback;
        mContext = context;
        mIsSubWindow = isSubWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yozo_ui_layout_new_wp_comment_window);
        // Transparent window so the root's background drawable sets the visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        View root = findViewById(R.id.root);
        if (mIsSubWindow) {
            root.setBackgroundResource(R.drawable.yozo_ui_pad_comment_subwindow_background);
        } else {
            root.setBackgroundResource(R.drawable.yozo_ui_pad_comment_dialog_background);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSSCommentEditCallback != null) {
                    mSSCommentEditCallback.clearData();
                }
                hideSoftInputKeyboard();
                dismiss();
            }
        });
        findViewById(R.id.save_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is re-read from the editor; empty text shows a toast and returns,
                // leaving the dialog open and the callback unrun.
                if (mSsCommentData != null) {
                    mSsCommentData.content = mCommentEdit.getText().toString();
                    if (mSsCommentData.content.length() == 0) {
                        ToastUtil.showShort(getContext().getString(R.string.comments_empty));
                        return;
                    }
                    YozoApplication.getInstance().performActionEvent(807, mSsCommentData);
                }
                if (mSSCommentEditCallback != null) {
                    mSSCommentEditCallback.clearData();
                }
                hideSoftInputKeyboard();
                dismiss();
            }
        });

        mCommentEdit = findViewById(R.id.tv_content);
        mCountText = findViewById(R.id.count_text);
        mUserTextView = findViewById(R.id.user);
        mTimeTextView = findViewById(R.id.time);
        mTimeTextView.setVisibility(View.GONE);

        mSaveTextView = findViewById(R.id.save_text);

        // Focus, and below the keyboard, are requested 200 ms later rather than during onCreate,
        // when the window is not yet shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentEdit.requestFocus();
            }
        }, 200);
        mCommentEdit.setText(mCommentContent);
        // If any char in the inserted range is a surrogate, meaning part of a character outside
        // the Basic Multilingual Plane such as most emoji, the whole insertion is dropped;
        // returning null accepts it unchanged.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;
            }
        };

        // A new comment takes the display name as author, when one exists, and keeps content
        // already in the data.
        if (mSsCommentData.newComment) {
            String userDisplayName = SheetOptions.getUserDisplayName();
            if (userDisplayName != null) {
                mUserTextView.setText(userDisplayName);
                mSsCommentData.author = userDisplayName;
            }

            if (mSsCommentData.content != null) {
                mCommentEdit.setText(mSsCommentData.content);
            }
        } else {
            if (mSsCommentData != null) {
                // Element 0 is the author and element 2 the text; non-empty content already in the
                // data then overrides the stored text.
                String value[] = (String[]) YozoApplication.getInstance().getActionValue(803, mSsCommentData);
                if (value.length >= 3) {
                    mSsCommentData.author = value[0];
                    mUserTextView.setText(value[0]);
                    mCommentEdit.setText(value[2]);
                }
                if (mSsCommentData.content != null && mSsCommentData.content.length() > 0) {
                    mCommentEdit.setText(mSsCommentData.content);
                }
                Loger.d("", "");
            }
        }
        // Installed after the stored text is loaded, so that text is kept as it is.
        mCommentEdit.setFilters(new InputFilter[]{filter});
        // Places the cursor after the loaded text.
        mCommentEdit.setSelection(mCommentEdit.getText().toString().length());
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
        // Run once for the loaded text so the save button starts in the matching state.
        checkContent(mCommentEdit.getText().toString());

        mCommentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);
            }
        }, 200);

        Window window = getWindow();
        Activity activity = (Activity) mContext;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mIsSubWindow) {
            // Height is the activity's decor height minus 1.5 status bars: a 2000 px decor with a
            // 60 px bar gives 1910 px.
            layoutParams.height = (int) (activity.getWindow().getDecorView().getHeight() -
                    getStatusBarHeight() * 1.5);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        layoutParams.gravity = Gravity.BOTTOM;
        // Not touch-modal, so touches outside the dialog reach the window behind; assigning
        // replaces the other window flags.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.windowAnimations = R.style.yozo_ui_BottomDialog_Animation;
        window.setAttributes(layoutParams);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    private int getStatusBarHeight() {
        int height = 0;
        // Reads the platform status bar dimension, returning 0 when the resource is not found.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Unhandled touches are copied, shifted by the dialog's offset from the activity, and
        // dispatched to the activity so controls under the dialog still respond; the copy is
        // recycled afterwards.
        boolean handleReturn = getWindow().superDispatchTouchEvent(ev);
        if (!handleReturn) {
            int[] dialogLoc = new int[2];
            int[] activityLoc = new int[2];
            getWindow().getDecorView().getLocationOnScreen(dialogLoc);
            ((Activity) mContext).getWindow().getDecorView().getLocationOnScreen(activityLoc);
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(dialogLoc[0] - activityLoc[0], dialogLoc[1] - activityLoc[1]);
            boolean result = ((Activity) mContext).dispatchTouchEvent(copy);
            copy.recycle();
            return result;
        }
        return handleReturn;
    }

    /**
     * Empty text makes save unclickable and dims it to 30 percent; any text restores it. The text
     * is also mirrored into the data object on every change.
     */
    private void checkContent(String content) {
        if (content.length() == 0) {
            mSaveTextView.setClickable(false);
            mSaveTextView.setAlpha(0.3f);
        } else {
            mSaveTextView.setClickable(true);
            mSaveTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.yozo_ui_comment_text_color));
            mSaveTextView.setAlpha(1.0f);
        }
        if (mSsCommentData != null) {
            mSsCommentData.content = content;
        }
    }

    public SSCommentData getSsCommentData() {
        return mSsCommentData;
    }

    /**
     * Closes the keyboard opened for the editor, using the editor's window token.
     */
    public void hideSoftInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
    }
}

/*
 * Shows a bottom-docked comment editor over an Activity for one PGCommentData. It fills in the
 * author, time and text either from the current user (new comment, action value 509) or from the
 * app (existing comment, action value 815). Each edit is copied into the data object by
 * checkContent, which also enables or greys out the save button. Save sends the data through
 * action event 814 and then calls clearData(null). Back calls clearData with the edited data
 * instead. The context must be an Activity, because touch forwarding and window sizing both cast
 * it.
 */
package com.syrotro.ui.popwindow.pg;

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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.bean.PGCommentData;
import com.syrotro.office.base.R;
import com.syrotro.utils.CustomSpannableStringBuilder;

import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.wp.funcs.comment.CommentHandler;

public class PgPadCommentEditDialog extends Dialog {

    private TextView mTimeTextView;
    private TextView mUserTextView;
    private TextView mSaveTextView;
    private EditText mCommentEdit = null;

    private TextView mCountText = null;

    private String mCommentContent = "";

    private boolean mNewComment = false;

    private int mCommitId = -1;

    private String mHeadStr = "";
    private PGCommentData mPgCommentData = null;
    private Context mContext = null;
    /**
     * When true, the dialog gets the sub-window background and a height taken from the Activity's
     * decor view instead of filling the screen.
     */
    private boolean mIsSubWindow = false;

    /**
     * Only stores its arguments; the view fields stay null until onCreate runs.
     */
    public PgPadCommentEditDialog(@NonNull Context context, PGCommentData pgCommentData, boolean isSubWindow,
                                  PGCommentEditCallback commentEditCallback) {
        super(context);
        mPgCommentEditCallback = commentEditCallback;
        mPgCommentData = pgCommentData;
        mContext = context;
        mIsSubWindow = isSubWindow;
    }

    /**
     * Runs after every text change and once after setup. Empty text makes save unclickable at 30%
     * opacity, and any text restores it. The text is also copied into the data, so the back
     * callback receives unsaved edits.
     */
    private void checkContent(String content) {
        if (content.length() == 0) {
            mSaveTextView.setClickable(false);
            mSaveTextView.setAlpha(0.3f);
        } else {
            mSaveTextView.setClickable(true);
            mSaveTextView.setAlpha(1.0f);
            mSaveTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.yozo_ui_comment_text_color));
        }
        if (mPgCommentData != null) {
            mPgCommentData.content = content;
        }


    }


    /**
     * Looks up the platform status_bar_height dimension by name and returns its pixel size, or 0
     * when no resource id is found.
     */
    private int getStatusBarHeight() {
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int heightStatu = 0;
        if (resourceId > 0) {
            heightStatu = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return heightStatu;
    }

    /**
     * The dialog's views get each touch first. An unconsumed touch is copied, shifted into
     * Activity coordinates and given to the Activity, so the document behind stays usable.
     * Example: a dialog decor at (0, 400) over an Activity decor at (0, 0) turns y = 10 into y =
     * 410.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean superWindow = getWindow().superDispatchTouchEvent(ev);
        if (superWindow) {
            return true;
        }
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

    /**
     * Receives the edited data when back is pressed, and null after a successful save.
     */
    public interface PGCommentEditCallback {
        void clearData(PGCommentData pgCommentData);
    }

    private PGCommentEditCallback mPgCommentEditCallback = null;

    public PGCommentData getPgCommentData() {
        return mPgCommentData;
    }

    /**
     * Reads mCommentEdit, so it must not run before onCreate.
     */
    public void hideSoftInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yozo_ui_layout_new_wp_comment_window);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View mainView = findViewById(R.id.root);
        if (mIsSubWindow) {
            mainView.setBackgroundResource(R.drawable.yozo_ui_pad_comment_subwindow_background);

        } else {
            mainView.setBackgroundResource(R.drawable.yozo_ui_pad_comment_dialog_background);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Back does not save, but the callback gets the data object with whatever checkContent has
        // already copied into it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPgCommentEditCallback != null) {
                    mPgCommentEditCallback.clearData(mPgCommentData);
                }

                hideSoftInputKeyboard();
                dismiss();
            }
        });
        findViewById(R.id.save_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read again here, and empty text only shows a toast, leaving the
                // dialog open.
                if (mPgCommentData != null) {
                    mPgCommentData.content = mCommentEdit.getText().toString();
                    if (mPgCommentData.content.length() == 0) {
                        ToastUtil.showShort(getContext().getString(R.string.comments_empty));
                        return;
                    }
                    // Nothing is sent when data is null, yet the dialog still closes.
                    YozoApplication.getInstance().performActionEvent(814, mPgCommentData);
                }
                if (mPgCommentEditCallback != null) {
                    mPgCommentEditCallback.clearData(null);
                }
                hideSoftInputKeyboard();
                dismiss();
            }
        });

        mCommentEdit = (EditText) findViewById(R.id.tv_content);
        mCountText = (TextView) findViewById(R.id.count_text);
        mUserTextView = findViewById(R.id.user);
        mTimeTextView = findViewById(R.id.time);
        mTimeTextView.setVisibility(View.GONE);
        mSaveTextView = findViewById(R.id.save_text);
        // Focus is requested 200 ms later, after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentEdit.requestFocus();
            }
        }, 200);
        mCommentEdit.setText(mCommentContent);
        // One surrogate char anywhere in an insertion drops the whole insertion, not just that
        // char. Characters outside the Basic Multilingual Plane, such as most emoji, are made of
        // surrogate pairs and are therefore rejected. It is installed after the stored text is
        // loaded, so that text is kept as it is.
        InputFilter newFilter = new InputFilter() {
            // Returning null accepts the insertion unchanged.
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.getType((source.charAt(i))) == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;
            }
        };
        // The data is dereferenced here, so onCreate needs non-null data. A null pComment marks a
        // new comment: the header shows the author and the data's own time, and the author is
        // stored on the data.
        if (mPgCommentData.pComment == null) {
            String author = (String) MainApp.getInstance().getActionValue(509);//授权用户的名
            if (author == null) {
                author = "Demo用户";
            }
            if (author != null) {
                CustomSpannableStringBuilder sb = new CustomSpannableStringBuilder();
                sb.append(author + "\t", R.color.yozo_ui_comment_text_color,
                        R.dimen.sp_14, mContext).append(CommentHandler.
                        TimetoString(mPgCommentData.time), R.color.comment_time_color,
                        R.dimen.sp_12, mContext);
                mUserTextView.setText(sb);
                mPgCommentData.author = author;
            }
            final String content = mPgCommentData.content;
            if (content != null) {
                mCommentEdit.setText(content);
            }

        } else {
            if (mPgCommentData != null) {
                // The returned array is read as author, time string and text. With fewer than
                // three entries, the header and text keep their earlier values.
                String[] info = (String[]) YozoApplication.getInstance().getActionValue(815, mPgCommentData);
                if (info.length >= 3) {
                    mPgCommentData.author = info[0];
                    mUserTextView.setText(info[0]);
                    CustomSpannableStringBuilder sb = new CustomSpannableStringBuilder();
                    sb.append(info[0] + "\t", R.color.yozo_ui_comment_text_color,
                            R.dimen.sp_14, mContext).append(info[1], R.color.comment_time_color,
                            R.dimen.sp_12, mContext);
                    mUserTextView.setText(sb);
                    mCommentEdit.setText(info[2]);
                }
                final String content = mPgCommentData.content;
                // Non-empty content already on the data object replaces the text from info[2].
                if (content != null && content.length() > 0) {
                    mCommentEdit.setText(mPgCommentData.content);
                }
                Loger.d("", "");
            }
        }
        mCommentEdit.setFilters(new InputFilter[]{newFilter});
        mCommentEdit.setSelection(mCommentEdit.getText().toString().length());
        // The watcher is attached after the text is loaded, so loading does not trigger
        // checkContent; the explicit call below runs it once.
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
        // This must come after the save view's setOnClickListener, because registering a click
        // listener makes a view clickable again and would undo the disabled state for empty text.
        checkContent(mCommentEdit.getText().toString());

        // Shows the keyboard after the same 200 ms delay used for the focus request.
        mCommentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);
            }
        }, 200);

        Activity activity = (Activity) mContext;
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (mIsSubWindow) {
            // The height is the Activity decor height minus one and a half status bars, truncated
            // to an int. For example, 1600 px with a 48 px status bar gives 1600 - 72 = 1528.
            wlp.height = (int) ((activity.getWindow().getDecorView().getHeight() - getStatusBarHeight() * 1.5));
        } else {
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        wlp.gravity = Gravity.BOTTOM;
        // This assignment leaves FLAG_NOT_TOUCH_MODAL as the only flag, so touches outside the
        // dialog reach the windows behind it.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wlp.windowAnimations = R.style.yozo_ui_BottomDialog_Animation;
        window.setAttributes(wlp);

        View decorView = window.getDecorView();
        // Clears the decor padding so the content reaches the window edges.
        decorView.setPadding(0, 0, 0, 0);
    }
}

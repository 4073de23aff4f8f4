/*
 * Dialog for writing a comment's note, either for an existing comment or for a new one. mCommitId
 * decides the mode: -1 (the default, kept by every constructor except the id one) makes save
 * insert a new comment, and any other value edits or deletes that comment. onCreate picks a layout
 * by device type, preloads the stored note, installs a filter that rejects surrogate characters,
 * then focuses the field and opens the keyboard after a short delay. Save writes through the
 * presentation's comment manager, then calls showComments with the outcome, hides the keyboard,
 * closes and fires the save-status action.
 */
package com.syrotro.ui.popwindow.pg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import emo.pg.comment.CommentManager;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;

import emo.graphics.objects.PComment;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.view.PresentationView;

public class PgCommentEditDialog extends Dialog {

    private EditText mCommentEdit = null;
    private TextView mCountText = null;
    private PresentationView mPresentationView = null;
    private String mCommentContent = "";
    private boolean mNewComment = false;
    /**
     * -1 means a new comment; otherwise the id of the comment being edited.
     */
    private int mCommitId = -1;
    private String mHeadStr = "";

    public PgCommentEditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PgCommentEditDialog(@NonNull Context context, PresentationView presentationView, int commentId) {
        super(context);
        mPresentationView = presentationView;
        mCommitId = commentId;
    }

    /**
     * Leaves mCommitId at -1, so save takes the insert path.
     */
    public PgCommentEditDialog(@NonNull Context context, PresentationView presentationView, boolean newComment) {
        super(context);
        mPresentationView = presentationView;
        mNewComment = newComment;
    }

    protected PgCommentEditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Device type 2 gets a full-screen transparent window with no decor padding; other types
        // get a full-width, content-height window pinned to the bottom.
        if (DeviceInfo.getCurrentDeviceType() == 2) {
            setContentView(R.layout.yozo_ui_layout_new_ss_comment_window);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getDecorView().setClipToOutline(false);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            setContentView(R.layout.yozo_ui_layout_new_pad_ss_comment_window);//设置显示布局
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(false);

        //设置标题背景
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.top_layout);
        if (relativeLayout != null) {
            // App types 0, 1 and 2 each pick their own style colour for the header; any other
            // value leaves the layout's default.
            int appType = MainApp.getInstance().getAppType();
            if (appType == 0) {
                relativeLayout.setBackgroundColor(getContext().getResources().getColor(R.color.yozo_ui_ss_style_color));
            } else if (appType == 1) {
                relativeLayout.setBackgroundColor(getContext().getResources().getColor(R.color.yozo_ui_wp_style_color));
            } else if (appType == 2) {
                relativeLayout.setBackgroundColor(getContext().getResources().getColor(R.color.yozo_ui_pg_style_color));
            }
        }


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();
                dismiss();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mHideInput is true for the whole save and is reset to false only after dismiss;
                // the empty-text early return below leaves it true.
                MainApp.getInstance().mHideInput = true;
                int commentId = -1;
                boolean isDelete = false;

                CommentManager commentManager = mPresentationView.getPresentation().getCommentHandler();
                if (commentManager != null) {
                    // New comment: empty text shows a toast and keeps the dialog open; otherwise a
                    // comment is inserted first and its note is set afterwards.
                    if (mCommitId == -1) {
                        if (mCommentEdit.getText().toString().length() <= 0) {
                            ToastUtil.showShort(MainApp.getResourceString(R.string.comments_empty));
                            return;
                        }
                        PComment pComment = mPresentationView.getManager().insertComment();
                        editPCommentText(pComment.getId(), mCommentEdit.getText().toString());
                        commentId = pComment.getId();
                    } else {
                        // Existing comment: saving empty text deletes it, and commentId stays -1
                        // with isDelete true.
                        if (mCommentEdit.getText().toString().length() == 0) {
                            PComment pComment = commentManager.getComment(mCommitId);
                            mPresentationView.getManager().deleteComment(pComment);
                            isDelete = true;
                        } else {
                            PComment pComment = commentManager.getComment(mCommitId);
                            editPCommentText(pComment.getId(), mCommentEdit.getText().toString());
                            commentId = mCommitId;
                        }
                    }
                    // Runs only when a manager exists; the keyboard is hidden and the dialog
                    // closed either way.
                    mPresentationView.getManager().showComments(isDelete, commentId);
                }
                hideSoftKeyboard();
                dismiss();
                MainApp.getInstance().mHideInput = false;
                changeSaveStatus();
                // 执行跟改保存状态操作
            }
        });

        mCommentEdit = (EditText) findViewById(R.id.tv_content);
        mCountText = (TextView) findViewById(R.id.count_text);
        // Starts from mCommentContent, which is replaced below by the stored note when an existing
        // comment is edited.
        mCommentEdit.setText(mCommentContent);
        // The stored note is loaded before the filter below is installed, so it is kept as it is.
        if (mCommitId != -1) {

            CommentManager commentManager = mPresentationView.getPresentation().getCommentHandler();
            if (commentManager != null) {
                PComment comment = commentManager.getComment(mCommitId);
                String userName = comment.getAuthor();
                String text = comment.getNote();
                if (text == null) {
                    text = "";
                }
                mCommentEdit.setText(text);
            }
        }
        mCommentEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Any inserted chunk that contains a surrogate unit is dropped whole, and
                // returning null accepts it unchanged. Pasting "hi" plus an emoji outside the
                // Basic Multilingual Plane, which takes a surrogate pair, inserts nothing, not
                // even "hi".
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    //不支持emoji表情
                    if (type == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;

            }
        }});
        String text = mCommentEdit.getText().toString();
        int length = text.length();
        // Puts the cursor after the loaded text.
        mCommentEdit.setSelection(length);
        // The focus and keyboard request is posted 200 ms later on this thread's looper, after
        // onCreate has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);
            }
        }, 200);

    }

    /**
     * Uses getCommentHandler(true) and updates the note only when it differs from the stored one,
     * firing action 876 only on that change.
     */
    public boolean editPCommentText(int commentId, String text) {
        boolean result = false;
        CommentManager mCommentManager = mPresentationView.getPresentation().getCommentHandler(true);
        if (mCommentManager == null) {
            return result;
        }
        PComment comment = mCommentManager.getComment(commentId);
        if (!comment.getNote().equals(text)) {
            comment.setNote(text);
            YozoApplication.getInstance().performActionEvent(876, Boolean.TRUE);
        }

        return false;
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the edit field's window token.
        inputManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);

    }

    private void changeSaveStatus() {
        // The same action 2 that the popup fires after a delete.
        YozoApplication.getInstance().performActionFromApplication(2, Boolean.TRUE);
    }

    private int getCommentId(int commentId, int selectIndex) {
        return -1;
    }
}

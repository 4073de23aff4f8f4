/*
 * Shows a dialog where the user writes a new comment on an EWord document or edits an existing
 * one, and saves it through the document's edit actions. onCreate picks a layout, fills the editor
 * with any existing text and wires two buttons: Back only dismisses, and Save commits the text.
 * For an existing comment, Save first asks the action manager to delete the current comment.
 * addNewComment then inserts a comment over [mStart, mEnd) or at the selection, types the text
 * into it and ends comment editing on the mouse manager. The constructor sets the range fields,
 * and addNewComment may overwrite them with the range the action manager reports.
 */
package com.syrotro.ui.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.editor2.EditorActions;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.bean.CommentRange;
import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.wp.control.EWord;
import emo.simpletext.control.STWordMouseManager;
import emo.wp.control.TextObject;
import emo.wp.control.SelectionOps;
import emo.wp.control.CommentMouseManager;
import emo.wp.control.WPEditActions;
import emo.wp.funcs.comment.CommentHandler;

import app.editor.ShapeObject;

public class CommentDialog extends Dialog {

    private EditText  mCommentEdit = null;
    private TextView mCountText = null;

    private String mHeadStr = "";

    private EWord mStWord = null;
    /**
     * These are document offsets of the commented range. If either is -1, no range was given and
     * addNewComment inserts at the current selection instead.
     */
    private long mStart = -1L;
    private long mEnd = -1L;
    private String mCommentContent = "";
    /**
     * When false, Save deletes the existing comment before inserting the text again. It also makes
     * empty text end the edit instead of showing a toast.
     */
    private boolean mNewComment = false;

    /**
     * This index is passed to CommentHandler.getWordComment after saving to find the comment shape
     * whose editing flag is cleared. It stays -1 for dialogs built for a new comment.
     */
    private int mCurrentIndex = -1;

    /**
     * Use this constructor for an existing comment: the editor starts with commentContent, and
     * mNewComment stays false.
     */
    public CommentDialog(@NonNull Context context, EWord stWord, long start, long end, String commentContent, String headStr, int currentIndex) {
        super(context);
        mStWord = stWord;
        mStart = start;
        mEnd = end;
        mCommentContent = commentContent;
        mHeadStr = headStr;
        mCurrentIndex = currentIndex;
    }

    /**
     * Use this constructor for a new comment over the given range; the editor starts empty because
     * mCommentContent keeps "".
     */
    public CommentDialog(@NonNull Context context, EWord stWord, long start, long end, boolean newComment) {
        super(context);
        mStWord = stWord;
        mStart = start;
        mEnd = end;
        mNewComment = newComment;
    }

    public CommentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommentDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For device type 3 the dialog is a full-width panel at the bottom, sized to its content;
        // otherwise it fills the screen. Both cases use a transparent window background.
        if(DeviceInfo.getCurrentDeviceType()==3){
            setContentView(R.layout.yozo_ui_layout_new_comment_minipad_window);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
        }else {
            setContentView(R.layout.yozo_ui_layout_new_ss_comment_window);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag stays true from the document edits until dismiss and is reset last.
                MainApp.getInstance().mHideInput = true;

                // An edit is done as delete-then-insert: the old comment is removed with -1
                // offsets, and addNewComment then inserts a fresh comment holding the edited text.
                if(!mNewComment) {  //修改批注

                    WPEditActions wordActionManager = (WPEditActions) mStWord.getActionManager();
                    if(wordActionManager != null) {
                        wordActionManager.deleteComment(mStWord, -1L, -1L);
                    }
                }

                addNewComment();

                // The keyboard is hidden before dismiss, while the editor's window token still
                // belongs to a shown window.
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);

                dismiss();

                MainApp.getInstance().mHideInput = false;
            }
        });


        mCommentEdit = (EditText) findViewById(R.id.tv_content);
        mCountText = (TextView) findViewById(R.id.count_text);

        // Focus is requested 200 ms later so that it happens after the dialog window is shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                mCommentEdit.requestFocus();

            }

        }, 200);

        mCommentEdit.setText(mCommentContent);

        // 过滤代理字符（如表情符号）
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // If any UTF-16 unit in the inserted text is a surrogate, as in emoji outside the
                // Basic Multilingual Plane, returning "" drops the whole insertion. Returning null
                // keeps the text as typed. For example, committing "ab😀" at once inserts nothing.
                for (int index = start; index < end; index++) {
                    int type = Character.getType(source.charAt(index));
                    if (type == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;
            }
        };
        // This array replaces every filter the EditText had, so the surrogate filter is the only
        // one in effect.
        mCommentEdit.setFilters(new InputFilter[] { filter });
    }

    /**
     * With empty text, a new comment only shows a toast, and an existing one ends editing with
     * true and -1 offsets. With text, the comment is inserted, filled, and its edit state is
     * closed.
     */
    private void addNewComment() {
        String content = mCommentEdit.getText().toString();
        if(content.length() > 0) {
            EditorActions actionManager = mStWord.getActionManager();
            if(actionManager != null && actionManager instanceof WPEditActions) {
                WPEditActions wordActionManager = (WPEditActions) actionManager;
                // The second argument is a length, not an end offset; for example, start 10 and
                // end 25 cover 15 characters.
                if(mStart != -1L && mEnd != -1L) {
                    wordActionManager.insertComment(mStWord, mStart, mEnd - mStart);
                }
                else {
                    // Without a range, the comment goes at the selection, and the action manager
                    // reports its range in mCommentRange. That range is copied for
                    // finishCommentEdit, then cleared so a later insert does not pick up a stale
                    // range.
                    wordActionManager.insertComment(mStWord);
                    CommentRange commentRange = wordActionManager.mCommentRange;
                    if(commentRange != null) {
                        mStart = commentRange.start;
                        mEnd = commentRange.end;
                        wordActionManager.mCommentRange = null;
                    }
                }

                // Typing the text only after insertComment keeps this order of steps in place.
                SelectionOps.insertText(content, mStWord, true, false);
            }

            STWordMouseManager handleManager = mStWord.getMouseManager();
            if(handleManager != null && handleManager instanceof CommentMouseManager) {
                ((CommentMouseManager)handleManager).finishCommentEdit(false, mStart, mEnd);
            }

            // The handler at id 3 is cast to CommentHandler. Each null check along the chain skips
            // the rest quietly.
            CommentHandler commentHandler = (CommentHandler) mStWord.getDocument().getHandler(3);
            if(commentHandler != null) {
                ShapeObject shapeObject = commentHandler.getWordComment(mCurrentIndex);
                if(shapeObject != null) {
                    TextObject textObject = (TextObject) shapeObject.getDataByPointer();
                    if(textObject != null) {
                        textObject.setEditing(false);
                    }
                }
            }
        }
        else {
            if(mNewComment) { //新建批注
                ToastUtil.show(getContext().getResources().getString(R.string.comments_empty), Toast.LENGTH_SHORT);
            }
            else {
                STWordMouseManager handleManager = mStWord.getMouseManager();
                if(handleManager != null && handleManager instanceof CommentMouseManager) {
                    ((CommentMouseManager)handleManager).finishCommentEdit(true, -1L, -1L);
                }
            }
        }
    }

    private String replaceLast(String text, String regex) {
        if(text.length() == 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        int start = text.lastIndexOf(regex);
        int end = text.lastIndexOf(regex) + regex.length();
        sb = sb.replace(start, end, "");
        text = sb.toString();
        return text;
    }

}

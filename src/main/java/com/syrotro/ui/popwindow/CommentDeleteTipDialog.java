/*
 * Confirmation dialog for deleting a comment, with one toggleable option held in mCheck, which
 * starts as true. Tapping the option row flips mCheck and swaps the checkbox image. "Sure" passes
 * the current mCheck to the listener and then dismisses, while "cancel" only dismisses. Only the
 * constructor that takes a CommentClickListener sets the listener; with the other constructors,
 * "sure" just closes the dialog.
 */
package com.syrotro.ui.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.base.R;

public class CommentDeleteTipDialog extends Dialog{
    private boolean mCheck = true;
    private LinearLayout mChoseLayout = null;
    private ImageView mChoseImage = null;
    private CommentClickListener mCommentClickListener = null;

    public CommentDeleteTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CommentDeleteTipDialog(@NonNull Context context, CommentClickListener commentClickListener) {
        super(context);
        mCommentClickListener = commentClickListener;
    }

    public CommentDeleteTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_delete_tip_dialog);
        mChoseLayout = findViewById(R.id.chose_layout);
        mChoseImage = findViewById(R.id.chose);
        mChoseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheck = !mCheck;
                // The image follows the inverse of the flag: mCheck false shows checkbox_select,
                // and mCheck true shows checkbox_unselect.
                if (!mCheck) {
                    mChoseImage.setBackgroundResource(R.drawable.checkbox_select);
                } else {
                    mChoseImage.setBackgroundResource(R.drawable.checkbox_unselect);
                }
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null unless the listener constructor was used, so this guard
                // lets "sure" still dismiss in that case.
                if (mCommentClickListener != null) {
                    mCommentClickListener.sure(mCheck);
                }
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface CommentClickListener{
        void sure(boolean check);
    }
}

/*
 * Edits the comment of one cell, at mRow and mColumn, of a SheetView. On save it turns on comment
 * mode for the table, inserts the typed text into the text editor found in MainApp.mSolidObject
 * after that toggle, and shows the comment popup for the first selected cell. Back only dismisses.
 * Phone and pad use different layouts and window sizes.
 */
package com.syrotro.ui.popwindow.ss;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.editor2.TextObjectEditor;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;

import emo.doors.BasicRange;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.ss.model.ExtendCellUtil;
import emo.wp.control.SelectionOps;

import java.util.Vector;

public class SSCommentEditDialog extends Dialog {


    private EditText mCommentEdit = null;

    private TextView mCountText = null;

    private SheetView mTable = null;


    /**
     * The target cell stays -1 with the two theme-only constructors, which set no table either.
     */
    private int mRow = -1;

    private int mColumn = -1;

    private String mCommentContent = "";

    private boolean mNewComment = false;


    private String mHeadStr = "";

    /**
     * Opens an existing comment: the content prefills the field and mNewComment stays false, so
     * saving first removes the cell's kind-4 attributes.
     */
    public SSCommentEditDialog(@NonNull Context context, SheetView mTable, int row, int column, String content, String headStr) {
        super(context);
        this.mTable = mTable;
        mRow = row;
        mColumn = column;
        mCommentContent = content;
        mHeadStr = headStr;


    }

    /**
     * Opens with empty text; passing true skips the attribute removal on save.
     */
    public SSCommentEditDialog(@NonNull Context context, SheetView table, int row, int column, boolean newComment) {
        super(context);
        mTable = table;
        mRow = row;
        mColumn = column;
        mNewComment = newComment;

    }

    protected SSCommentEditDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SSCommentEditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Scans the shape index matrix, whose rows hold a comment id, a row and a column, and returns
     * the first id at the given cell. It returns -1 when the matrix is null or nothing matches.
     * Example: rows {5,0,0} and {7,2,3} with cell (2,3) give 7. The parameters shadow the fields
     * of the same name.
     */
    private int getCommentId(int mRow, int mColumn) {
        int[][] shapeIndexMatrix = ExtendCellUtil.getShapeIndexMatrix(mTable.getActiveSheet());
        if (shapeIndexMatrix != null) {
            for (int i = 0; i < shapeIndexMatrix.length; i++) {
                int commentId = shapeIndexMatrix[i][0];
                int shapeRow = shapeIndexMatrix[i][1];
                int shapeCol = shapeIndexMatrix[i][2];
                if (shapeRow == mRow && shapeCol == mColumn) {
                    return commentId;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device type 3 gets a transparent, full-width panel docked at the bottom and sized to its
        // content; other types fill the screen.
        if (DeviceInfo.getCurrentDeviceType() == 3) {
            setContentView(R.layout.yozo_ui_layout_new_pad_ss_comment_window);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);

        } else {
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
                // mHideInput is set for the whole save and cleared only on the path that finishes
                // and dismisses.
                MainApp.getInstance().mHideInput = true;
                if (!mNewComment) {
                    ExtendCellUtil.removeExtendedCellAttrs(mTable.getActiveSheet(), mRow, mColumn, mRow, mColumn, 4);

                }
                mTable.getMediator().toggleComment(true, mTable);
                if (MainApp.getInstance().mSolidObject != null) {
                    // The solid object is cast to TextObjectEditor, and the whole comment text is
                    // inserted into its view in one call.
                    TextObjectEditor et = (TextObjectEditor) (MainApp.getInstance().mSolidObject.getDataByPointer());
                    SimpleTextView ewordView = et.getEWord();
                    SelectionOps.insertText(mCommentEdit.getText().toString(), ewordView, true, false);
                    // After the insertion, the reference is cleared, editing is stopped and the
                    // selection is reapplied, so the popup lookup below uses the first selected
                    // range.
                    MainApp.getInstance().mSolidObject = null;
                    mTable.getMediator().stopAll();
                    mTable.getActiveSheet().setSelectVector(mTable.getActiveSheet().getSelectVector(), true);
                    final Vector<BasicRange> selection = mTable.getActiveSheet().getSelectVector();
                    if (selection != null && selection.size() >= 1) {
                        final BasicRange activeRange = selection.elementAt(0);
                        final int startRow = activeRange.getStartRow();
                        final int startColumn = activeRange.getStartColumn();
                        int commentId = getCommentId(startRow, startColumn);
                        // No popup is shown when no comment id sits at that range's start cell.
                        if (commentId != -1) {
                            MainApp.getInstance().mCommentId = commentId;
                            SSCommentData data = new SSCommentData(null, startRow, startColumn, commentId);
                            MainApp.getInstance().getActiveTable().getEventProcessor().showCommentPopup(data, false);
                        }

                    }
                    MainApp.getInstance().mHideInput = false;
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
                    // The dialog closes only inside this branch; with no solid object it stays
                    // open.
                    dismiss();
                }
            }
        });


        mCommentEdit = (EditText) findViewById(R.id.tv_content);
        mCountText = (TextView) findViewById(R.id.count_text);
        // Focus is requested 200 ms later, after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentEdit.requestFocus();

            }
        }, 200);
        mCommentEdit.setText(mCommentContent);

        // Any insertion that contains a surrogate char, such as half of an emoji's pair, is
        // dropped whole. The filter is set after the initial text, so prefilled content is not
        // checked.
        InputFilter newFilter = new InputFilter() {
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
        mCommentEdit.setFilters(new InputFilter[]{newFilter});

    }


}

/*
 * Shows a bottom popup that pages through a sheet's cell comments one at a time, with previous and
 * next buttons, a position counter and, in edit view, edit and delete actions. Callers pass a list
 * of comment entries and either a comment id, mapped to a list position, or a position itself.
 * updateWidget then loads that entry's author and body from its comment shape, recolours the
 * arrows, selects the comment's cell and writes the id to MainApp.mCommentId. Closing sets that
 * shared id back to -1. Deleting rebuilds the list from the sheet's shape matrix and moves to the
 * neighbouring comment, or closes the popup when none remain.
 */
package com.syrotro.ui.popwindow.ss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.CommentDeleteTipDialog;
import com.syrotro.utils.WidgetUtil;

import emo.doors.BasicRange;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.model.ComposeElement;
import emo.ss.ctrl.SheetView;
import emo.ss.model.ExtendCellUtil;
import emo.wp.control.TextObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class SSCommentPopupWindow extends PopupWindow implements View.OnClickListener {
    public static final int BACK = 2;
    public static final String FORMAT = "yyyy-MM-dd  HH:mm";
    /**
     * Position in mList of the comment on screen; every navigation path sets it through
     * updateWidget.
     */
    private int mCurrent = 0;
    private TextView mEdit;
    private TextView mDelete;
    private TextView mCommentInfo;
    private TextView mIvLeft;
    private TextView mIvRight;
    private TextView mName;
    private TextView mContent;
    private RelativeLayout mCancel;
    private SheetView mTable;
    private Context mContext;
    /**
     * Entry last shown by updateWidget; cancel, delete and edit all act on its row and column.
     */
    private SSCommentData mSsCommentData = null;
    private List<SSCommentData> mList;

    public SSCommentPopupWindow(Context context, SheetView sheetView, List<SSCommentData> list) {
        super(context);

        mContext = context;
        mTable = sheetView;
        mList = list;

        init(context);
    }

    private void init(Context context) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_ss_comment_window, null);
        setContentView(rootView);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        setBackgroundDrawable(dw);
        // Not focusable and not closed by outside touches, so the sheet underneath keeps taking
        // input while the popup stays open until cancel or a delete that empties the list.
        setFocusable(false);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        initView(rootView);
        initSize(context);
    }

    private void initView(View view) {

        mIvLeft = view.findViewById(R.id.btn_left);
        mIvRight = view.findViewById(R.id.btn_right);
        mCommentInfo = view.findViewById(R.id.comment);
        mName = view.findViewById(R.id.tv_name);
        mContent = view.findViewById(R.id.tv_content);
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancel = view.findViewById(R.id.btn_cancel);
        mEdit = view.findViewById(R.id.edit);
        mDelete = view.findViewById(R.id.delete);

        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Outside edit view the edit and delete labels keep their layout colour and get no
        // listener, so tapping them does nothing.
        if (MainApp.getInstance().isEditView()) {
            mDelete.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));
            mEdit.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));
            mDelete.setOnClickListener(this);
            mEdit.setOnClickListener(this);
        }
    }

    private void initSize(Context context) {
        // Popup width and the content's bottom margin depend on where the navigation bar sits, so
        // the text is not covered by it.
        int navigationBarStatus = WidgetUtil.getNavigationBarStatus(context);
        int navigationBarHeight = WidgetUtil.getNavigationBarHeight(context);
        if (navigationBarStatus == 1) {
            //导航栏在底部时
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            //，添加下边距
            linearParams.bottomMargin = navigationBarHeight;
            mContent.setLayoutParams(linearParams);
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        } else if (navigationBarStatus == 2 || navigationBarStatus == 3) {
            //横屏两边添加底部一样的边距
            this.setWidth(WidgetUtil.getRealScreenSize(context).x - navigationBarHeight);
        } else {
            //隐藏导航栏时
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        }
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Linear search for the entry with a matching id; an id not in the list yields 0, so the first
     * comment is shown instead.
     */
    private int getIndex(int commentID) {
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            if (mList.get(i).id == commentID) {
                return i;
            }
        }
        return 0;
    }

    public void updateComment(boolean del) {
    }

    private void updateWidget(int index) {
        mCurrent = index;
        // A missing list or out-of-range index updates nothing, though mCurrent has already taken
        // the new value.
        if (mList == null || mCurrent >= mList.size()) {
            return;
        }
        // Gray marks an end with nowhere to go. With 5 entries, index 4 grays right and lights
        // left, index 0 grays left and lights right, and index 2 lights both. A single entry ends
        // here with both gray.
        if (mCurrent == mList.size() - 1) {
            mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
            if (mList.size() > 1) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
            }
            if (mCurrent == 0) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
            }
        } else {
            if (mCurrent == 0) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
                if (mList.size() > 1) {
                    mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
                }

            } else {
                mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
            }
        }
        SSCommentData data = mList.get(index);
        // Only a non-negative id is looked up as a comment shape; otherwise name and body keep the
        // previous text.
        if(data.id>=0) {
            Worksheet sheet = mTable.getActiveSheet();
            ShapeObject shapeObject = ExtendCellUtil.getCommentObjectAt(sheet.getBook(), sheet, data.id);
            if (shapeObject != null && shapeObject instanceof SolidObject) {
                SolidObject solidObject = (SolidObject) shapeObject;
                solidObject.getWpCommentAuthor();
                ShapeEditor editor = solidObject.getDataByPointer();
                if (editor != null && editor instanceof TextObject) {
                    ComposeElement element = ((TextObject) editor).getRange();
                    String firstText = element.getFirstText();
                    String text = element.getText();
                    // The shape text starts with the author as its first text piece; quoting makes
                    // any regex characters in the name match literally. For "Ann\nHello", removing
                    // "Ann" and then the first newline leaves "Hello" as body and "Ann" as name.
                    text = text.replaceFirst(Pattern.quote(firstText), "");
                    text = text.replaceFirst("\n", "");
                    mContent.setText(text);
                    mName.setText(firstText);
                }
            }
        }

        mSsCommentData = data;

        // The counter is 1-based: index 2 of 5 entries reads (3/5).
        mCommentInfo.setText(mContext.getResources().getText(R.string.comments) + "(" + (mCurrent + 1) + "/" + mList.size() + ")");
        MainApp.getInstance().mCommentId = data.id;
        Vector<BasicRange> arrayList = new Vector<>();
        // A one-cell range on the comment's cell, so the sheet selection follows the comment being
        // shown.
        BasicRange range = new BasicRange(data.row, data.column, data.row, data.column);
        arrayList.add(range);

        mTable.getActiveSheet().setSelectVector(arrayList, true);
    }

    /**
     * Because getIndex falls back to 0, this overload always shows or refreshes the popup.
     */
    public boolean updateList(View parent, List<SSCommentData> current, int commentID) {
        mList = current;
        return updateList(parent, current, getIndex(commentID), 0);
    }

    /**
     * A negative position closes the popup and returns false; otherwise the entry is shown,
     * opening the popup only if it is not already up. The gravity argument is not read; placement
     * comes from getGravity.
     */
    public boolean updateList(View parent, List<SSCommentData> current, int commentID, int gravity) {
        mList = current;
        int index = commentID;
        if (index < 0) {
            if (isShowing()) {
                dismiss();
            }
            return false;
        } else {
            updateWidget(index);
            if (!isShowing()) {
                showAtLocation(parent, getGravity(), 0, 0);
            }
        }
        return true;
    }

    public boolean showCommentWindow(View parent, int commentID) {
        return showCommentWindow(parent, getIndex(commentID), 0);
    }

    /**
     * Unlike updateList, this calls showAtLocation every time, anchored to the parent's root view.
     */
    public boolean showCommentWindow(View parent, int index, int gravity) {
        updateWidget(index);
        showAtLocation(parent.getRootView(), getGravity(), 0, 0);
        return true;
    }

    @Override
    public void onClick(View v) {
        int index = mCurrent;
        if (v.getId() == R.id.btn_right) {
            // Next stops at the last entry and previous stops at 0, so from index 1 previous lands
            // on 0 by either branch.
            if (index + 1 < mList.size()) {
                index++;
            } else {
                index = mList.size() - 1;
            }
            updateWidget(index);
        } else if (v.getId() == R.id.btn_left) {
            if (index - 1 > 0) {
                index--;
            } else {
                index = 0;
            }
            updateWidget(index);
        } else if (v.getId() == R.id.btn_cancel) {
            // Clears the shared id and reselects the comment's cell before closing.
            MainApp.getInstance().mCommentId = -1;
            if (mSsCommentData != null) {
                Vector<BasicRange> arrayList = new Vector<>();
                BasicRange range = new BasicRange(mSsCommentData.row, mSsCommentData.column, mSsCommentData.row, mSsCommentData.column);
                arrayList.add(range);

                mTable.getActiveSheet().setSelectVector(arrayList, true);
            }
            dismiss();
        } else if (v.getId() == R.id.delete) {
            if (mSsCommentData != null) {
                Worksheet mysheet = mTable.getActiveSheet();
                int r = mSsCommentData.row;
                int c = mSsCommentData.column;
                // Removes the comment attribute from that one cell; deleteComment then rebuilds
                // the list from the sheet.
                ExtendCellUtil.removeExtendedCellAttrs(mysheet, r, c, r, c, 4);
                deleteComment();
            }
        } else if (v.getId() == R.id.edit) {
            MainApp app = (MainApp) YozoApplication.getInstance().getMainApp();
            // When mEditComment is set, a tip dialog comes first; its sure callback stores the
            // user's choice back into mEditComment and then opens the editor.
            if (app != null && app.mEditComment) {
                CommentDeleteTipDialog dialog = new CommentDeleteTipDialog(app.getActivity(), new CommentDeleteTipDialog.CommentClickListener() {
                    @Override
                    public void sure(boolean remind) {
                        app.mEditComment = remind;
                        showEditCommentDialog();
                    }
                });
                dialog.show();
            } else {
                showEditCommentDialog();
            }
        }
    }

    private void showEditCommentDialog() {
        if (mSsCommentData != null) {
            // The editor is seeded with the body on screen, which excludes the author text removed
            // in updateWidget.
            SSCommentEditDialog wpCommentEditDialog = new SSCommentEditDialog(mTable.getContext(), mTable, mSsCommentData.row, mSsCommentData.column,
                    mContent.getText().toString(), "");
            wpCommentEditDialog.show();
        }
    }

    private void deleteComment() {
        YozoApplication.getInstance().performActionFromApplication(2, Boolean.TRUE);
        // Each matrix row becomes an entry with no content, reflecting the sheet after the delete.
        int[][] arrays = ExtendCellUtil.getShapeIndexMatrix(mTable.getActiveSheet());
        if (arrays != null) {
            List<SSCommentData> list = new ArrayList<>();
            for (int i = 0; i < arrays.length; i++) {
                // each entry holds shape id, row and column
                int shapeID = arrays[i][0];
                int row = arrays[i][1];
                int column = arrays[i][2];
                SSCommentData data = new SSCommentData(null, row, column, shapeID);
                list.add(data);
            }
            if (list.size() > 0) {
                mList = list;
                // Stepping back one and then pressing next keeps the same position, which now
                // holds the following comment. With 4 entries, deleting index 2 leaves 3; mCurrent
                // becomes 1 and next moves to 2. Deleting index 3 gives mCurrent 2 and next clamps
                // to 2. Deleting index 0 gives -1 and next moves to 0.
                mCurrent--;
                onClick(mIvRight);
                return;
            }
        }
        // With no matrix or no comments left, the popup closes.
        dismiss();
    }

    /**
     * Turns a 0-based index into a 1-based position clamped to 1..size: -1 gives 1, and 7 with 5
     * entries gives 5.
     */
    private int getCurrentIndex(int index) {
        int current = index + 1;
        if (current <= 0) {
            current = 1;
        } else if (current > mList.size()) {
            current = mList.size();
        }
        return current;
    }

    private int getGravity() {
        // Status 3 anchors the popup bottom-right, matching the narrowed width set in initSize;
        // every other status anchors it bottom-left.
        if (WidgetUtil.getNavigationBarStatus(mContext) == 3) {
            return Gravity.BOTTOM | Gravity.RIGHT;
        } else {
            return Gravity.BOTTOM | Gravity.LEFT;
        }
    }

    @Override
    public void dismiss() {
        // Every close path, including cancel and a delete that empties the list, clears the shared
        // comment id.
        MainApp.getInstance().mCommentId = -1;
        super.dismiss();
    }
}

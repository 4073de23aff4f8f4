/*
 * Shows a presentation's comments one at a time in a bottom popup, with previous/next stepping,
 * close, delete, edit and add. getCommentList rebuilds mList from the comment manager, and
 * updateWidget renders the entry at mCurrent, colours the arrows and moves the slide view to that
 * comment's page. The shared MainApp.mPgcurrentPage holds the shown comment's page while the
 * window is up, and dismiss and hideComment reset it to -1. Delete, edit and add are only wired up
 * when the app is in edit view at construction time; editing hands the shown comment's id to
 * PgCommentEditDialog.
 */
package com.syrotro.ui.popwindow.pg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import emo.pg.comment.CommentManager;

import com.syrotro.bean.PGCommentData;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.CommentDeleteTipDialog;
import com.syrotro.utils.OSUtils;
import com.syrotro.utils.WidgetUtil;

import emo.graphics.objects.PComment;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.view.PresentationView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class PGCommentPopupWindow extends PopupWindow implements View.OnClickListener {

    public static final int BACK = 0x02;
    private Context mContext;

    private RelativeLayout mCancel;
    private TextView mIvLeft, mIvRight, mDelete, mEdit, mCommentInfo;
    private TextView mName, mContent;
    /**
     * Zero-based index into mList of the shown comment; updateWidget stores it and deleteComment
     * decrements it before re-selecting.
     */
    private int mCurrent = 0;
    private TextView mCommentAdd = null;
    private List<PGCommentData> mList;
    public static final String FORMAT = "yyyy-MM-dd  HH:mm";

    /**
     * Entry last rendered by updateWidget; the delete and edit buttons act on it, and it stays
     * null until a valid index has been rendered.
     */
    private PGCommentData mPgCommentData = null;

    private PresentationView mPresentationView;

    public PGCommentPopupWindow(Context context, PresentationView presentationView, List<PGCommentData> list) {
        super(context);
        this.mContext = context;
        mPresentationView = presentationView;
        mList = list;
        init(context);
    }

    private void init(Context context) {
        View m_view = LayoutInflater.from(context).
                inflate(R.layout.yozo_ui_layout_pg_comment_window, null);
        this.setContentView(m_view);//设置层级View

        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The popup does not take focus, and outside touches are not routed to it.
        this.setFocusable(false);
        this.setOutsideTouchable(false);
        // With clipping off, the window may be placed partly beyond the screen edges.
        this.setClippingEnabled(false);
        initView(m_view);
        initSize(context);
    }

    /**
     * 设置适配不同的虚拟按键状态
     *
     * @param context
     */
    private void initSize(Context context) {
        // Status 1 adds a bottom margin on the text equal to the navigation bar height; statuses 2
        // and 3 set the width to the usable screen width; anything else fills the parent width.
        int navigationBarStatus = WidgetUtil.getNavigationBarStatus(context);
        int height = WidgetUtil.getNavigationBarHeight(context);
        if (navigationBarStatus == 1) {
            // The cast needs tv_content's parent to be a LinearLayout, and mContent must already
            // be bound, so initView has to run before initSize.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            layoutParams.bottomMargin = height;
            mContent.setLayoutParams(layoutParams);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (navigationBarStatus == 2
                || navigationBarStatus == 3) {
            setWidth(WidgetUtil.getAppUsableScreenSize(mContext).x);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView(View view) {
        mIvLeft = (TextView) view.findViewById(R.id.btn_left);
        mIvRight = (TextView) view.findViewById(R.id.btn_right);
        mCommentInfo = (TextView) view.findViewById(R.id.comment);
        mName = (TextView) view.findViewById(R.id.tv_name);
        mContent = (TextView) view.findViewById(R.id.tv_content);
        // Long notes scroll inside the text view; updateWidget scrolls back to the top on each
        // change.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancel = view.findViewById(R.id.btn_cancel);
        mEdit = (TextView) view.findViewById(R.id.edit);
        mDelete = (TextView) view.findViewById(R.id.delete);
        mCommentAdd = view.findViewById(R.id.comment_add);

        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Checked once here; outside edit view, delete and edit get no listener and the add button
        // is hidden.
        if (MainApp.getInstance().isEditView()) {
            mDelete.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));
            mEdit.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));
            mDelete.setOnClickListener(this);
            mEdit.setOnClickListener(this);
            mCommentAdd.setVisibility(View.VISIBLE);
            mCommentAdd.setOnClickListener(this);
        } else {
            mCommentAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a zero-based index to a one-based position clamped to [1, size]; with 5 comments,
     * -3 gives 1, 2 gives 3 and 7 gives 5.
     */
    private int getCurrentIndex(int current) {
        int value = current + 1;

        if (value <= 0) {
            return 1;
        }

        return (value > mList.size()) ? mList.size() : value;
    }

    public boolean showCommentWindow(View parent, int current) {
        // getIndex returns 0, so this overload always opens at the first comment whatever current
        // is.
        return showCommentWindow(parent, getIndex(current), 0);
    }

    @Override
    public void dismiss() {
        // Clears the shared page marker, fires a redraw event and drops the manager's reference
        // before the popup closes.
        MainApp.getInstance().mPgcurrentPage = -1;
        updateUI();
        mPresentationView.getManager().clearCommentWindow();
        super.dismiss();
    }

    /**
     * Reloads and re-renders at the same index; an empty reload keeps the old list. If mCurrent is
     * now past the end, updateWidget returns before rendering anything.
     */
    public void updateComment(boolean isDelete) {
        if (isDelete) {
            deleteComment();
        } else {
            List<PGCommentData> list = getCommentList();
            if (list != null && list.size() > 0) {
                mList = list;
                updateWidget(mCurrent);
            }
        }
    }

    /**
     * The argument is not read; it reloads and re-renders at mCurrent like the non-delete path
     * above.
     */
    public void updateComment(int current) {
        List<PGCommentData> list = getCommentList();
        if (list != null && list.size() > 0) {
            mList = list;
            updateWidget(mCurrent);
        }
    }

    /**
     * 删除了评论
     */
    private void deleteComment() {
        List<PGCommentData> list = getCommentList();
        if (list != null && list.size() > 0) {
            mList = list;
            // Decrementing and then simulating a right click lands on the comment that took the
            // deleted one's place. With 4 comments and mCurrent 3, the new size is 3: 3 becomes 2,
            // then 3, which clamps to 2. With mCurrent 0: -1 becomes 0.
            mCurrent--;
            onClick(mIvRight);
        } else {
            // No comments remain, so the popup closes; updateUI runs here and again inside
            // dismiss.
            updateUI();
            dismiss();
        }
    }

    /**
     * Walks slides in page order; within a slide, the entries follow the Hashtable's key
     * iteration, which is not sorted. Each inner-table value is paired with the page index i.
     * Returns an empty list, never null, when the manager or its table is missing.
     */
    private List<PGCommentData> getCommentList() {
        CommentManager commentManager = mPresentationView.getPresentation().getCommentHandler();
        List<PGCommentData> data = new ArrayList<>();
        Presentation presentation = mPresentationView.getManager().getPresentation();

        if (commentManager != null && commentManager.getCommentsBySlide() != null) {
            Hashtable<Integer, Hashtable<Integer, Integer>> commentsBySlide = commentManager.getCommentsBySlide();
            int pageCount = presentation.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                int slideId = presentation.getSlideID(i);
                if (commentsBySlide.containsKey(slideId)) {
                    Hashtable<Integer, Integer> commentIndexs = commentsBySlide.get(slideId);
                    Set<Integer> keySet = commentIndexs.keySet();
                    for (Integer index : keySet) {
                        PGCommentData pgCommentData = new PGCommentData(commentIndexs.get(index), i);
                        data.add(pgCommentData);
                    }
                }
            }
        }
        return data;
    }

    private int getIndex(int current) {
        return 0;
    }

    /**
     * Navigation bar status 3 on a non-EMUI system anchors the popup at bottom-right; every other
     * case anchors it at bottom-left.
     */
    private int getGravity() {
        int navigationBarStatus = WidgetUtil.getNavigationBarStatus(mContext);
        if (navigationBarStatus == 3 && !OSUtils.isEmui()) {
            return Gravity.BOTTOM | Gravity.RIGHT;
        }
        return Gravity.BOTTOM | Gravity.LEFT;
    }

    /**
     * 更新评论信息
     *
     * @param current
     */
    private void updateWidget(int current) {
        // Stored before the bounds check, so an out-of-range index is kept in mCurrent even though
        // nothing is rendered.
        mCurrent = current;
        if (mList == null) {
            return;
        }
        // Arrows at the list ends turn gray and the others use the style colour. With one comment,
        // current 0 is also size-1: right turns gray, the size>1 branch is skipped, and left turns
        // gray.
        if (current < mList.size()) {
            if (current == mList.size() - 1) {
                mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
                if (mList.size() > 1) {
                    mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_pg_style_color));
                }
                if (current == 0) {
                    mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
                }
            } else if (current == 0) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
                if (mList.size() > 1) {
                    mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_pg_style_color));
                }
            } else {
                mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_pg_style_color));
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_pg_style_color));
            }
        } else {
            return;
        }

        PGCommentData pgCommentData = mList.get(current);
        // A negative id skips the name and text update, but the counter and page navigation below
        // still run.
        if (pgCommentData.commentId >= 0) {
            CommentManager commentManager = mPresentationView.getPresentation().getCommentHandler();
            if (commentManager != null) {
                PComment comment = commentManager.getComment(pgCommentData.commentId);
                String userName = comment.getAuthor();
                String text = comment.getNote();
                if (text == null) {
                    text = "";
                }
                // Builds "[" + label + initials + one-based index + ":]" + note; initials "AB"
                // with index 0 gives "[<label>AB1:]note".
                mContent.setText("[" + MainApp.getResourceString(R.string.comments) + comment.getInitials() + (comment.getIndex() + 1) + ":]" + text);
                mName.setText(userName);
            }
        }
        mPgCommentData = pgCommentData;

        mContent.scrollTo(0, 0);
        // Counter shows the one-based position over the total, e.g. "(2/5)".
        mCommentInfo.setText(mContext.getResources().getText(R.string.comments) + "(" + String.valueOf(mCurrent + 1) + "/" + String.valueOf(mList.size()) + ")");

        // The marker is set before navigation. When action value 517 is 0 the view jumps by
        // zero-based page index; otherwise gotoPage takes the one-based number and the slide model
        // is refreshed.
        MainApp.getInstance().mPgcurrentPage = pgCommentData.pageIndex;
        if ((int) MainApp.getInstance().getActionValue(517) == 0) {
            MainApp.getInstance().pgJumpToPage(pgCommentData.pageIndex);
        } else {
            MainApp.getInstance().gotoPage(pgCommentData.pageIndex + 1);
            updateUI();
        }
        YozoApplication.getInstance().performActionEvent(824, mPgCommentData);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
    }

    /**
     * 隐藏评论
     */
    public void hideComment() {
        //如果隐藏了评论,则跳转到当前所在评论的页面
        int current = MainApp.getInstance().mPgcurrentPage;
        MainApp.getInstance().mPgcurrentPage = -1;
        if ((int) MainApp.getInstance().getActionValue(517) == 0) {
            MainApp.getInstance().pgJumpToPage(current);
        }
    }

    @Override
    public void onClick(View v) {
        // Works on a copy of mCurrent; right clamps to the last index and left clamps to 0, so
        // repeated clicks at an end re-render the same comment.
        int current = mCurrent;
        int i = v.getId();
        if (i == R.id.btn_right) {
            ++current;
            if (current >= mList.size()) {
                current = mList.size() - 1;
            }
            updateWidget(current);

        } else if (i == R.id.btn_left) {
            --current;
            if (current <= 0) {
                current = 0;
            }
            updateWidget(current);

        } else if (i == R.id.btn_cancel) {
            hideComment();
            dismiss();

        } else if (i == R.id.delete) {//删除当前批注


            // Deletes the comment through the manager, then deleteComment reloads the list and
            // re-selects before actions 2 and 876 are fired.
            if (mPgCommentData != null) {
                CommentManager commentManager = mPresentationView.getManager().getPresentation().getCommentHandler();
                PComment pComment = commentManager.getComment(mPgCommentData.commentId);
                mPresentationView.getManager().deleteComment(pComment);
                deleteComment();
                YozoApplication.getInstance().performActionFromApplication(2, Boolean.TRUE);
                YozoApplication.getInstance().performActionEvent(876, Boolean.TRUE);
            }
        } else if (i == R.id.edit) {
            final MainApp mainApp = ((MainApp) YozoApplication.getInstance().getMainApp());
            // While mEditComment is true, a tip dialog comes first; its sure callback stores the
            // value it receives into mEditComment and then opens the editor.
            if (mainApp != null && mainApp.mEditComment) {
                // 显示不在提示框
                new CommentDeleteTipDialog(mainApp.getActivity(), new CommentDeleteTipDialog.CommentClickListener() {
                    @Override
                    public void sure(boolean isShowTipAgain) {
                        mainApp.mEditComment = isShowTipAgain;
                        showEditCommentDialog();
                    }
                }).show();
            } else {
                showEditCommentDialog();
            }


        } else if (i == R.id.comment_add) {
            // Adding goes through the manager's showComment with 0 rather than through this popup.
            mPresentationView.getManager().showComment(0);

        }
    }

    private void showEditCommentDialog() {
        if (mPgCommentData != null) {
            // Passing the existing id makes the dialog edit that comment's note rather than insert
            // a new one.
            PgCommentEditDialog pgCommentEditDialog = new PgCommentEditDialog(MainApp.getInstance().getContext(), mPresentationView, mPgCommentData.commentId);
            pgCommentEditDialog.show();
        }
    }

    public boolean updateList(View parent, List<SSCommentData> list, int current) {
        return updateList(parent, list, getIndex(current), 0);
    }

    /**
     * Fires a type-105 model event that carries the old selection indexes, after setting the
     * current slide index to its own value, so listeners redraw the slide.
     */
    private void updateUI() {
        Presentation mPGModel = mPresentationView.getPresentation();
        ModelEvent mEvent = new ModelEvent(mPresentationView.getPresentation(), 105);
        mEvent.setOldIndexs(mPGModel.getSelSlideIndex());
        mPGModel.setCurrentSlideIndex(mPGModel.getCurrentSlideIndex());
        mPGModel.fireModelChanged(mEvent);
    }

    public boolean updateList(View parent, List<SSCommentData> list, int current, int mode) {

        return true;
    }

    public boolean showCommentWindow(View parent, int current, int mode) {
        // The first comment is rendered, and its page navigated to, before the popup is shown at
        // the bottom with no offset.
        updateWidget(current);
        showAtLocation(parent, getGravity(), 0, 0);
        return true;
    }
}

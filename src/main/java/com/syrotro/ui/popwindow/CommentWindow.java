/*
 * Shows one comment of a word-processing document at a time in a bottom-anchored popup, taken from
 * a list of SolidObject comment shapes held in mList, with previous/next arrows and edit, delete
 * and add buttons. Each show or update entry point resolves a list index, either from a
 * SolidObject or from a start/end range, and hands it to updateWidget. updateWidget recolours the
 * arrows, fills in author and text, records the comment's document range in mStart/mEnd, and
 * selects that range in the EWord view. Later actions such as delete, edit and add all read that
 * recorded state. After a deletion the list is reloaded from the EWord, and dismiss clears the
 * comment marker on the EWord before closing.
 */
package com.syrotro.ui.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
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

import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.base.R;
import com.syrotro.utils.WidgetUtil;

import emo.graphics.objects.SolidObject;

import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.STWordMouseManager;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.CommentMouseManager;
import emo.wp.control.TextObject;
import emo.wp.control.WPEditActions;
import emo.wp.control.EWord;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WPDocument;

import app.comment.CommentRect;

import java.util.List;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;

public class CommentWindow extends PopupWindow implements View.OnClickListener {

    /**
     * FORWARD also serves as index 0 in the left-arrow clamp and as the vertical scroll offset in
     * updateWidget.
     */
    public static final int FORWARD = 0;
    public static final int MIDDLE = 1;
    public static final int BACK = 2;

    public static final String FORMAT = "yyyy-MM-dd  HH:mm";
    /**
     * Index into mList of the comment on screen; updateWidget writes it and the arrow, delete and
     * edit handlers read it.
     */
    private int mCurrent = FORWARD;
    private TextView mCommentAdd = null;
    private Context mContext;

    /**
     * Last comment drawn by updateWidget; the edit button does nothing while this is null.
     */
    private SolidObject mCurrentSolidObject = null;

    /**
     * 刷新批注窗口内容标记
     */
    public void updateComment(boolean flag, long start, long end) {
        // The end here is inclusive, matching getCurrentIndex; a comment spanning positions 10 up
        // to an exclusive 16 matches start 10, end 15.
        updateComment(flag);
        int index = getCurrentIndex(start, end);
        if (index != -1) {
            mCurrent = index;
            updateWidget(mCurrent);
        }
    }

    /**
     * 取索引刷新批注窗口
     */
    private int getCurrentIndex(long start, long end) {
        // -1 signals no match, so updateComment keeps the current index.
        int currentIndex = -1;
        if (mList != null && mList.size() > 0) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                SolidObject solidObject = mList.get(i);
                long startTemp = mWord.getDocument().getPosition(solidObject.getWpCommentStart());
                // Converts the exclusive comment end into an inclusive one before comparing.
                long endTemp = mWord.getDocument().getPosition(solidObject.getWpCommentEnd()) - 1;
                if (startTemp == start && endTemp == end) {
                    currentIndex = i;
                    break;
                }
            }
        }
        return currentIndex;
    }

    /**
     * 刷新批注窗口内容标记
     */
    public void updateComment(boolean flag) {
        // True means a comment was removed, so the list is reloaded and the view re-positioned by
        // deleteComment.
        if (flag) {
            deleteComment();
        } else {
            List<SolidObject> chartSolidObjects = mWord.getCommentListData(-1, -1);
            // A null or empty reload leaves the previous mList untouched.
            if (chartSolidObjects != null && !chartSolidObjects.isEmpty()) {
                mList = chartSolidObjects;
                updateWidget(mCurrent);
            }
        }
        // The window closes only for a non-null empty list; a null list leaves it open.
        if (mList != null && mList.isEmpty()) {
            dismiss();
        }
    }

    /**
     * 获取对应的索引位置
     */
    private int getIndex(SolidObject solidShape) {
        // Falls back to 0 when no comment matches both positions, so an unknown shape shows the
        // first comment; ends here stay exclusive.
        int result = 0;
        long startPosition = mWord.getDocument().getPosition(solidShape.getWpCommentStart());
        long endPosition = mWord.getDocument().getPosition(solidShape.getWpCommentEnd());
        for (int i = 0; i < mList.size(); i++) {
            SolidObject solidObject = mList.get(i);
            long start = mWord.getDocument().getPosition(solidObject.getWpCommentStart());
            long end = mWord.getDocument().getPosition(solidObject.getWpCommentEnd());
            if (startPosition == start && endPosition == end) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 删除批注后刷新批注窗口
     */
    public boolean updateList(View view, List<SolidObject> solidObjectList, int position, int jumpDirection) {
        // The list is replaced before the position check, so it is stored even when the window is
        // then hidden.
        mList = solidObjectList;
        if (position < 0) {
            if (isShowing()) {
                dismiss();
            }
            return false;
        }
        updateWidget(position);
        // Showing only when hidden keeps an already visible popup in place.
        if (!isShowing())
            showAtLocation(view, getGravity(), 0, 0);
        return true;
    }

    public boolean updateList(View view, List<SolidObject> solidObjectList, SolidObject solidShape) {
        List<SolidObject> list = solidObjectList;
        mList = list;
        // getIndex never returns a negative value, so this overload never takes the hide path.
        int position = getIndex(solidShape);
        return updateList(view, list, position, MIDDLE);
    }

    public boolean showCommentWindow(View view, int position, int jumpDirection) {
        updateWidget(position);
        showAtLocation(view.getRootView(), getGravity(), 0, 0);
        return true;
    }

    public boolean showCommentWindow(View view, SolidObject solidShape) {
        int position = getIndex(solidShape);
        return showCommentWindow(view, position, MIDDLE);
    }

    /**
     * Shows whatever the last updateWidget call drew, without refreshing the content.
     */
    public boolean showCommentWindow(View view) {
        showAtLocation(view.getRootView(), getGravity(), 0, 0);
        return true;
    }

    private List<SolidObject> mList;
    private EWord mWord;

    /**
     * The list may be null; updateWidget then returns early without drawing.
     */
    public CommentWindow(Context context, EWord word, List<SolidObject> list) {
        super(context);
        mContext = context;
        mWord = word;
        mList = list;
        init(context);
    }

    private int getGravity() {
        int naviStatus = WidgetUtil.getNavigationBarStatus(mContext);
        // Navigation bar status 3 anchors the popup to the bottom end, any other status to the
        // bottom start; callers use offsets 0,0.
        return naviStatus == 3 ? Gravity.END | Gravity.BOTTOM : Gravity.START | Gravity.BOTTOM;
    }

    private void init(Context context) {
        View mRootView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_comment_window, null);
        setContentView(mRootView);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(false);
        setOutsideTouchable(false);
        // Disabling clipping lets the popup extend past the screen bounds.
        setClippingEnabled(false);
        initView(mRootView);
        // Must follow initView, because initSize adjusts mContent's layout params.
        initSize(context);
    }

    private void initSize(Context context) {
        int naviStatus = WidgetUtil.getNavigationBarStatus(context);
        int naviHeight = WidgetUtil.getNavigationBarHeight(context);
        // Status 1 keeps full width and lifts the content by the bar height; status 2 or 3 shrinks
        // the width instead, e.g. 2340 - 126 = 2214 px.
        if (naviStatus == 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            params.bottomMargin = naviHeight;
            mContent.setLayoutParams(params);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (naviStatus == 2 || naviStatus == 3) {
            Point realScreenSize = WidgetUtil.getRealScreenSize(context);
            int realScreenX = realScreenSize.x;
            int dialogWidth = realScreenX - naviHeight;
            setWidth(dialogWidth);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private RelativeLayout mCancel;
    private TextView mIvLeft;
    private TextView mIvRight;
    private TextView mEdit;
    private TextView mDelete;
    private TextView mContent;
    private TextView mCommentInfo;
    private TextView mName;

    private void initView(View view) {
        mIvLeft = view.findViewById(R.id.btn_left);
        mIvRight = view.findViewById(R.id.btn_right);
        mCommentInfo = view.findViewById(R.id.comment);
        mName = view.findViewById(R.id.tv_name);
        mContent = view.findViewById(R.id.tv_content);
        // Lets long comment text scroll inside the TextView; updateWidget scrolls it back to the
        // top.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancel = view.findViewById(R.id.btn_cancel);
        mEdit = view.findViewById(R.id.edit);
        mDelete = view.findViewById(R.id.delete);
        mCommentAdd = view.findViewById(R.id.comment_add);
        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mCommentAdd.setOnClickListener(this);
        // Outside the edit view, delete and edit get no listener and keep their layout colour, so
        // clicks on them do nothing.
        if (MainApp.getInstance().isEditView()) {
            mDelete.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_main_text_title_color));
            mEdit.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_main_text_title_color));
            mDelete.setOnClickListener(this);
            mEdit.setOnClickListener(this);
        }
    }

    /**
     * Document range of the shown comment, end exclusive, both -1 until updateWidget first runs.
     */
    private long mStart = -1;
    private long mEnd = -1;
    private String mHeadStr = "";
    private String mEditText = "";

    private void updateWidget(int position) {
        // Stored even when the method then returns early, so later arrow clicks clamp from this
        // value.
        mCurrent = position;
        if (null == mList)
            return;
        if (position >= mList.size()) {
            return;
        }
        // 批注窗口箭头颜色随当前位置变化
        if (position == mList.size() - 1) {
            // With three comments: position 2 greys right and activates left, position 0 greys
            // left and activates right, position 1 activates both.
            mIvRight.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_text_gray_sort));
            if (mList.size() > 1) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_open_info_add));
            }
            if (position == 0) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_text_gray_sort));
            }
        } else if (position == 0) {
            mIvLeft.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_text_gray_sort));
            if (mList.size() > 1) {
                mIvRight.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_open_info_add));
            }
        } else {
            mIvRight.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_open_info_add));
            mIvLeft.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_open_info_add));
        }
        // A single comment greys both arrows whatever branch ran above.
        if (mList.size() == 1) {
            mIvRight.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_text_gray_sort));
            mIvLeft.setTextColor(ContextCompat.getColor(mContext, com.syrotro.appres.R.color.yozo_ui_text_gray_sort));
        }
        SolidObject solidShape = mList.get(position);
        // A null entry returns after the arrows changed, leaving the previous comment's text and
        // name on screen.
        if (solidShape == null) {
            return;
        }
        mCurrentSolidObject = solidShape;
        // Marks the shown comment on the EWord; dismiss clears it by passing null.
        mWord.setCommentRect(new CommentRect(null, solidShape, -1));
        int index = solidShape.getWpCommentAuthor();
        WPDocument document = (WPDocument) mWord.getDocument();
        // The shape stores only an author index, which the tracker turns into a display name.
        String author = document.getTracker().getAuthorName(index);
        ShapeEditor shapeContent = solidShape.getDataByPointer();

        long startPosition = mWord.getDocument().getPosition(solidShape.getWpCommentStart());
        long endPosition = mWord.getDocument().getPosition(solidShape.getWpCommentEnd());

        // Text is refreshed only for TextObject content; otherwise the old text stays while the
        // name and counter change.
        if (shapeContent != null && shapeContent instanceof TextObject) {
            TextObject textObject = (TextObject) shapeContent;
            ComposeElement composeElement = textObject.getRange();
            String head = composeElement.getFirstText();
            mHeadStr = head;
            // replace removes every occurrence of the head from the body before the head is
            // prepended once; mEditText keeps the unmodified text for the edit dialog.
            String body = composeElement.getTextWithOutHead(true).replace(head, "");
            mContent.setText(head + body);
            mEditText = composeElement.getTextWithOutHead(false);
        }
        mStart = startPosition;
        mEnd = endPosition;
        // Re-derived by position, so when two comments share a range the first one wins; the
        // counter shows mCurrent + 1, e.g. "(2/5)" for index 1.
        mCurrent = getIndex(solidShape);
        mCommentInfo.setText(mContext.getResources().getText(R.string.comments)
                + "(" + (mCurrent + 1) + "/" + mList.size() + ")");
        mName.setText(author);
        // Selecting the commented range in the document highlights it, and refresh redraws the
        // view.
        mWord.select(startPosition, endPosition);
        mWord.getMediator().deSelectAll(solidShape);
        mWord.refresh();
        mContent.scrollTo(0, FORWARD);
    }

    /*
     * 去除批注区域
     * */
    @Override
    public void dismiss() {
        // Every close path, including deleteComment and updateList, runs through here, so the
        // comment marker is cleared and a layout event fired before the popup goes away.
        mWord.setCommentRect(null);
        mWord.fireLayoutEvent();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int index;
        int position = mCurrent;
        int id = v.getId();
        if (id == R.id.btn_right) {
            // Clamped to the last index, so at the end of the list the same comment is simply
            // redrawn.
            index = position + 1;
            if (index >= mList.size()) {
                index = mList.size() - 1;
            }
            updateWidget(index);
        } else if (id == R.id.btn_left) {
            index = position - 1;
            // Clamped at index 0 (FORWARD).
            if (index <= FORWARD) {
                index = FORWARD;
            }
            updateWidget(index);
        } else if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.delete) {
            WPEditActions action = (WPEditActions) mWord.getActionManager();
            if (action != null) {
                // Marks the comment's TextObject as being edited before the delete action runs.
                CommentHandler handler = (CommentHandler) mWord.getDocument().getHandler(3);
                if (handler != null) {
                    ShapeObject shapeObject = handler.getWordComment(mCurrent);
                    if (shapeObject != null) {
                        TextObject textObject = (TextObject) shapeObject.getDataByPointer();
                        if (textObject != null) {
                            textObject.setEditing(true);
                        }
                    }
                }
                // Passes the length as mEnd - mStart - 1, e.g. mStart 10 and mEnd 16 give 5.
                action.deleteComment(mWord, mStart, (mEnd - mStart - 1));
                deleteComment();
            }
            Loger.d("");
        } else if (id == R.id.edit) {
            MainApp instance = (MainApp) YozoApplication.getInstance().getMainApp();
            // With the app's mEditComment flag set, a tip dialog appears first; its callback
            // stores isAgain back into that flag, then opens the editor.
            if (instance != null && instance.mEditComment && null != mCurrentSolidObject) {
                CommentDeleteTipDialog commentDeleteTipDialog = new CommentDeleteTipDialog(instance.getActivity(), new CommentDeleteTipDialog.CommentClickListener() {
                    @Override
                    public void sure(boolean isAgain) {
                        instance.mEditComment = isAgain;
                        showEditCommentDialog();

                    }
                });
                commentDeleteTipDialog.show();
            } else {
                if (null != mCurrentSolidObject) {
                    showEditCommentDialog();
                }
            }
        } else if (id == R.id.comment_add) {
            addComment();
        }
    }

    /**
     * 删除批注后移除已删除的批注
     */
    private void deleteComment() {
        // Decrementing then simulating a right-arrow click keeps the same index, clamped to the
        // new last one. Deleting index 2 of four shows what was the fourth comment; deleting index
        // 3 of four falls back to index 2.
        List<SolidObject> chartSolidObjects = mWord.getCommentListData(-1, -1);
        if (chartSolidObjects != null && !chartSolidObjects.isEmpty()) {
            mList = chartSolidObjects;
            --mCurrent;
            onClick(mIvRight);
        } else {
            // An empty or null reload means no comments remain, so the window closes.
            dismiss();
        }
    }

    private void addComment() {
        MainApp instance = (MainApp) YozoApplication.getInstance().getMainApp();
        if (instance != null) {
            // Opens the add dialog over the current activity, passing the shown comment's range.
            CommentDialog commentDialog = new CommentDialog(instance.getActivity(), mWord,
                    mStart, mEnd, true);
            commentDialog.show();
        }
    }

    private void showEditCommentDialog() {
        CommentHandler handler = (CommentHandler) mWord.getDocument().getHandler(3);
        if (handler != null) {
            // Uses the same comment-handler lookup as delete to mark the current comment's text as
            // editing.
            ShapeObject shapeObject = handler.getWordComment(mCurrent);
            if (shapeObject != null) {
                TextObject textObject = (TextObject) shapeObject.getDataByPointer();
                if (textObject != null) {
                    textObject.setEditing(true);
                }
            }
        }
        STWordMouseManager actionManager = mWord.getMouseManager();
        if (actionManager != null && actionManager instanceof CommentMouseManager) {
            CommentMouseManager commentActionManager = (CommentMouseManager) actionManager;
            // Passes the inclusive end (mEnd - 1) and the text with its head removed, with the
            // head given separately.
            commentActionManager.showEditComment(mStart, mEnd - 1, mEditText.replace(mHeadStr, ""), mHeadStr, mCurrent);
        }
    }
}

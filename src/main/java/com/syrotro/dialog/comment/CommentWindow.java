/*
 * Shows a document's comments one at a time in a dialog fragment anchored to the bottom of the
 * screen, with arrow buttons, swipe gestures, an edit/delete menu and a close button. The
 * constructor receives the editor, the comment list and a close callback. onCreateView inflates
 * the layout and calls init, which wires the listeners and calls updateWidget; 200 ms later
 * initContainerSize sizes the card and showAnimation plays it in. updateWidget turns an index into
 * screen state: it stores mCurrent, mCurrentSolidObject, mStart and mEnd, fills the text views and
 * selects the commented range in the editor. Outside code refreshes the list through updateList,
 * updateComment and showCommentWithObject, and window-mode changes rerun initContainerSize.
 */
package com.syrotro.dialog.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import app.res.drawable.VigourListPopupWindow;

import app.comment.CommentRect;
import app.editor.ShapeEditor;
import emo.graphics.objects.SolidObject;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.dialog.CommentScrollView;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.model.ComposeElement;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.WPEditActions;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WPDocument;

import java.util.List;

/**
 * Implements the multi-window listener so that mode changes resize the card. It also implements
 * the click listener, so one onClick handles the arrows, close, add and more-menu buttons by view
 * id.
 */
public class CommentWindow extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, View.OnClickListener {


    /**
     * Notified when the viewer should go away: at the end of the hide animation, and after
     * commentEdit has started editing.
     */
    public interface CommentCallback {
        void close();
    }

    public static final String FORMAT = "yyyy-MM-dd  HH:mm";
    public static final int FORWARD = 0;
    public static final int MIDDLE = 1;
    public static final int BACK = 2;
    private AppCompatActivity mActivity;
    /**
     * Built in the constructor with this fragment as its listener, before any view exists.
     * onConfigurationChanged asks it to re-check the window mode.
     */
    private ActivityMultiWindowHelper mMultiWindowHelper;
    /**
     * Inflated root layout, null until onCreateView. updateWidget returns early while it is null,
     * so a call made before the view exists only stores the index.
     */
    private View mContentView;
    private Context mContext;

    /**
     * Index into mList of the comment on screen. It starts at FORWARD (0) and is written by
     * updateWidget, deleteComment, updateComment and showCommentWithObject.
     */
    private int mCurrent = FORWARD;

    private ImageView mIvLeft;
    private ImageView mIvRight;

    private TextView mCommentAdd = null;

    private EWord mWord;
    /**
     * Comments in display order. In the code shown it is only ever replaced as a whole, by
     * updateList, deleteComment and updateComment.
     */
    private List<SolidObject> mList;
    /**
     * Comment most recently shown by updateWidget; commentEdit hands it to the edit action.
     */
    private SolidObject mCurrentSolidObject = null;
    /**
     * Document positions of the shown comment's range, both -1 until updateWidget has shown a
     * comment; commentDelete derives the delete length from them.
     */
    private long mStart = -1;
    private long mEnd = -1;
    /**
     * First text of the comment's range; updateWidget strips it out of the displayed body.
     */
    private String mHeadStr = "";
    private String mEditText = "";
    private ImageView mMoreMenuImageView;
    /**
     * The open edit/delete menu, or null. The back key handler dismisses it, when set, before it
     * closes the dialog.
     */
    private VigourListPopupWindow mPopupWindow = null;
    private TextView mName;

    private CommentCallback mCommentCallback = null;

    /**
     * The activity is used for window-mode checks, dp conversion, animations and the popup; the
     * separate context is used only for the title string.
     */
    public CommentWindow(AppCompatActivity activity, Context mContext, EWord mWord, List<SolidObject> mList, CommentCallback callback) {
        this.mActivity = activity;
        mMultiWindowHelper = new ActivityMultiWindowHelper(activity, this);
        this.mContext = mContext;
        this.mWord = mWord;
        this.mList = mList;
        this.mCommentCallback = callback;
    }

    /**
     * Called from init with mContentView, and must run before updateWidget, which writes to the
     * views looked up here.
     */
    private void initView(View ll) {
        // A tap on the root outside the card closes the dialog; the card's own empty listener
        // consumes taps so they do not fall through to this one.
        ll.setOnClickListener(v -> hideWindowOnClick(v));

        mContentView.findViewById(R.id.container).setOnClickListener(v -> {
            /*点击内容区不作为，也不会穿透到window*/
        });
        mIvLeft = ll.findViewById(R.id.btn_left);
        mIvRight = ll.findViewById(R.id.btn_right);
        mCommentInfo = ll.findViewById(R.id.comment);
        mName = ll.findViewById(R.id.tv_name);
        mContent = ll.findViewById(R.id.tv_content);
        VivoPhoneToolsUtil.setFontWeight(mContent, 50);
        mCancel = ll.findViewById(R.id.btn_cancel);
        mCommentAdd = ll.findViewById(R.id.comment_add);
        mTimeTextView = ll.findViewById(R.id.tv_time);
        mContainerView = ll.findViewById(R.id.container_view);
        mLeftLayout = ll.findViewById(R.id.left_layout);
        mRightLayout = ll.findViewById(R.id.right_layout);
        // The arrow areas and the close and add buttons all go through onClick, which picks the
        // action by view id.
        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mCommentAdd.setOnClickListener(this);

        mMoreMenuImageView = ll.findViewById(R.id.more_menu);
        // Clickable at start. onClick disables it while the menu is open, and enableMoreMenuClick
        // turns it back on after the menu closes.
        mMoreMenuImageView.setClickable(true);
        ll.findViewById(R.id.more_menu).setOnClickListener(this);

        MainApp.getInstance().isEditView();

        CommentScrollView commentScrollView = ll.findViewById(R.id.comment_scroll);

        // Swipes reuse the same index-moving methods as the arrow taps and read mCurrent at the
        // moment of the gesture.
        commentScrollView.setCommentGestureViewListener(new CommentScrollView.CommentGestureViewListener() {
            @Override
            public void toLeft() {
                CommentWindow.this.toLeft(mCurrent);
            }

            @Override
            public void toRight() {
                CommentWindow.this.toRight(mCurrent);
            }
        });
    }

    private TextView mContent;
    private TextView mCommentInfo;
    private TextView mTimeTextView;
    private RelativeLayout mLeftLayout;
    private RelativeLayout mRightLayout;
    private View mContainerView;
    private View mCancel;
    /**
     * Card width chosen by initContainerSize for the current window mode; it is recomputed on
     * every resize.
     */
    private int mMaxWidth;

    //更新UI
    private void updateWidget(int current) {
        // The index is stored before the null check, so a call made before the view exists still
        // decides which comment init shows later through updateWidget(mCurrent).
        mCurrent = current;
        if (mContentView == null) {
            return;
        }
        // Indexes at or past the list size leave the views unchanged. Callers must pass zero or
        // more, because this check does not stop a negative index from reaching mList.get.
        if (mList != null && (current < mList.size())) {
            // Alpha 76 of 255 dims an arrow that cannot move further, and 255 shows it fully. With
            // 3 comments, index 0 dims the left arrow and lights the right one, index 2 does the
            // opposite, and index 1 lights both. With a single comment both are dimmed.
            if (current == mList.size() - 1) {
                mIvRight.setImageAlpha(76);
                if (mList.size() > 1) {
                    mIvLeft.setImageAlpha(255);
                }
                if (current == 0) {
                    mIvLeft.setImageAlpha(76);
                }
            } else {
                if (current == 0) {
                    mIvLeft.setImageAlpha(76);
                    if (mList.size() > 1) {
                        mIvRight.setImageAlpha(255);
                    }
                } else {
                    mIvRight.setImageAlpha(255);
                    mIvLeft.setImageAlpha(255);
                }
            }
            if (mList.size() == 1) {
                mIvRight.setImageAlpha(76);
                mIvLeft.setImageAlpha(76);
            }

            // A null entry leaves every view and the stored range as they were, although mCurrent
            // already holds the new index.
            SolidObject shape = mList.get(current);

            if (shape != null) {
                mCurrentSolidObject = shape;

                //跳转
                mWord.setCommentRect(new CommentRect(null, shape, -1));

                String name = "";

                // The author is stored as an id on the comment and resolved through the document's
                // tracker; the cast assumes the editor holds a WPDocument.
                int aid = shape.getWpCommentAuthor();
                name = ((WPDocument) mWord.getDocument()).getTracker().getAuthorName(aid);

                //更新数据
                String content = "";
                ShapeEditor obj = shape.getDataByPointer();
                String time = CommentHandler.TimetoString(shape.getWpCommentTimeByPointer());

                // Anchors are converted to positions here, and mStart and mEnd keep the results
                // for commentDelete.
                long start = mWord.getDocument().getPosition(shape.getWpCommentStart());
                long end = mWord.getDocument().getPosition(shape.getWpCommentEnd());

                // Only text-object comments fill the body. For any other data, the body text and
                // mHeadStr keep the previous comment's values.
                if (obj != null && obj instanceof TextObject) {
                    ComposeElement range = ((TextObject) obj).getRange();
                    mHeadStr = range.getFirstText();
                    content = range.getTextWithOutHead(true);
                    // String.replace removes every occurrence of the head text, not just the
                    // leading one.
                    content = content.replace(mHeadStr, "");
                    mContent.setText(content);
                    mEditText = range.getTextWithOutHead(false);
                }
                mStart = start;
                mEnd = end;
                // The index stays the one that was asked for, so comments that cover the same
                // range can each be reached.
                mCurrent = current;

                // A null time clears the label, so the previous comment's time does not stay
                // visible.
                if (time != null) {
                    mTimeTextView.setText(time);
                } else {
                    mTimeTextView.setText("");
                }
                // The title shows a one-based position: index 2 in a list of 5 reads "(3/5)" after
                // the comments label.
                mCommentInfo.setText(mContext.getResources().getText(R.string.comments) + "(" + String.valueOf(mCurrent + 1) + "/" + String.valueOf(mList.size()) + ")");
                mName.setText(name);
                // Selects the commented range in the editor, then deselects shapes and adjusts the
                // view position. The body is scrolled back to the top so the new text starts at
                // its first line.
                mWord.select(start, end);
                mWord.getMediator().deSelectAll(shape);
                mWord.adjustViewPosition();
                mContent.scrollTo(0, 0);
            }
        }
    }

    /**
     * Returns the first entry whose start and end positions equal those of the given comment, so
     * when several comments share one range the first of them wins. It returns 0, not -1, when
     * nothing matches, so callers fall back to the first comment.
     */
    private int getIndex(SolidObject shape) {
        long start = mWord.getDocument().getPosition(shape.getWpCommentStart());
        long end = mWord.getDocument().getPosition(shape.getWpCommentEnd());

        for (int i = 0; i < mList.size(); i++) {
            SolidObject comment = mList.get(i);

            long commentStart = mWord.getDocument().getPosition(comment.getWpCommentStart());
            long commentEnd = mWord.getDocument().getPosition(comment.getWpCommentEnd());
            if (start == commentStart && end == commentEnd) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Like getIndex, but compares against an inclusive end: each entry's end position minus one is
     * matched with endPos, so a comment from 10 to 15 matches (10, 14). It returns -1 when nothing
     * matches, and updateComment then keeps its current index.
     */
    private int getCurrentIndex(long startPos, long endPos) {
        int size = mList.size();
        if (mList != null && size > 0) {
            for (int i = 0; i < size; i++) {
                SolidObject shape = mList.get(i);
                long s = mWord.getDocument().getPosition(shape.getWpCommentStart());
                long e = mWord.getDocument().getPosition(shape.getWpCommentEnd()) - 1;

                if (s == startPos && e == endPos) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The list is replaced even when the index is rejected. A negative index returns false without
     * redrawing; otherwise the comment at that index is shown and true is returned.
     */
    public boolean updateList(List<SolidObject> list, int current, int delObj) {
        mList = list;
        if (current < 0) {
            return false;
        }
        updateWidget(current);
        return true;
    }

    /**
     * Finds the shape's range in the new list through getIndex. Because getIndex never returns a
     * negative value, this always returns true; with an empty list nothing is redrawn.
     */
    public boolean updateList(List<SolidObject> list, SolidObject shape) {
        int current = getIndex(shape);
        return updateList(list, current, 1);
    }

    //右侧批注
    protected void toLeft(int current) {
        // Moves to the next comment: the index plus one, clamped to the last entry, so with 4
        // comments index 3 stays at 3. Both the right arrow and the left swipe call this.
        current = current + 1;
        if (current >= mList.size()) {
            current = mList.size() - 1;
        }
        updateWidget(current);
    }

    //左侧批注
    private void toRight(int current) {
        // Moves to the previous comment, clamped at 0, so index 0 stays at 0. Both the left arrow
        // and the right swipe call this.
        current = current - 1;
        if (current <= 0) {
            current = 0;
        }
        updateWidget(current);
    }

    @Override
    public void onClick(View v) {
        // mCurrent is read once, before dispatch. Every click, including ids not listed here and
        // the programmatic call from deleteComment, ends with the same application action event.
        int current = mCurrent;
        int id = v.getId();
        if (id == R.id.right_layout) {
            toLeft(current);
        } else if (id == R.id.left_layout) {
            toRight(current);
        } else if (id == R.id.btn_cancel) {
            hideAnimation(mContentView);
        } else if (id == R.id.comment_add) {
            addComment();
        } else if (id == R.id.more_menu) {
            // The button stays disabled until the menu's dismiss listener re-enables it.
            showPopupWindow(v);
            mMoreMenuImageView.setClickable(false);
        }

        YozoApplication.getInstance().performActionEvent(898, null);
    }

    private void addComment() {
    }

    /**
     * Runs once the dialog window exists. It sets full width and wrap-content height (-1 and -2
     * are MATCH_PARENT and WRAP_CONTENT) and pins the window to the bottom of the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (null != window) {

                window.setLayout(-1, -2);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle has to be called here, before the dialog is created, for the style to take
        // effect.
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, com.syrotro.office.base.R.style.yozo_ui_pg_note_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The title feature is requested before any content is set on the dialog window, as Window
        // requires.
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            });
        }

        mContentView = inflater.inflate(R.layout.yozo_ui_layout_comment_window, container);
        // Passes the insets straight to the view's own handling.
        mContentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // onApplyWindowInsets will apply the insets to the view
                return v.onApplyWindowInsets(insets);
            }
        });

        // init needs both the dialog and mContentView, so it runs after inflation. It fills in the
        // first comment before the delayed task below makes the card visible.
        init(mContext);

        // Sizing, showing and the entry animation are deferred by 200 ms after the view is
        // created.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                initContainerSize();
                mContentView.findViewById(R.id.container).setVisibility(View.VISIBLE);
                showAnimation(mContentView);
            }
        }, 200);
        return mContentView;
    }

    /**
     * Any earlier menu is dismissed and dropped before a new one is built, so only one is open at
     * a time. Position 0 is Edit and any other position is Delete, matching the order of the items
     * array.
     */
    private void showPopupWindow(View v) {
        if (mPopupWindow != null) {
            ((ListPopupWindow) mPopupWindow).dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new VigourListPopupWindow(mActivity);
        mPopupWindow.setItems(new String[]{getResources().getString(R.string.a0000_edit), getResources().getString(R.string.a0000_delete)});
        ((ListPopupWindow) mPopupWindow).setAnchorView(v);
        mPopupWindow.applyOffsetForAnchor(v);
        ((ListPopupWindow) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    //开启编辑，编辑到某个批注
                    commentEdit();
                } else {
                    //删除
                    commentDelete();
                }
                //隐藏弹窗
                ((ListPopupWindow) mPopupWindow).dismiss();
            }
        });

        ((ListPopupWindow) mPopupWindow).setOnDismissListener(() -> enableMoreMenuClick());

        mPopupWindow.show();
    }

    /**
     * Restores clickability 200 ms after the menu closes rather than at once; a tap on the button
     * inside that window is ignored.
     */
    private void enableMoreMenuClick() {
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                mMoreMenuImageView.setClickable(true);
            }
        };

        mMoreMenuImageView.postDelayed(mRunnable, 200);
    }

    //编辑批注
    private void commentEdit() {
        //如果不是编辑状态，就进入编辑状态
        if ((Integer) MainApp.getInstance().getActionValue(517) == 0) {
            YozoApplication.getInstance().performActionFromApplication(729, null);
        }
        // The edit action receives the comment shown last. The close callback is called afterwards
        // even when no comment was ever shown.
        if (mCurrentSolidObject != null) {
            showEditCommentDialog();
        }
        if (mCommentCallback != null) {
            mCommentCallback.close();
        }
    }

    /**
     * Asks for confirmation in a separate dialog fragment shown on the main activity's fragment
     * manager, and the deletion runs only from its delete callback. Any exception while building
     * or showing that dialog is caught and dropped, so the viewer stays as it was.
     */
    private void commentDelete() {
        try {
            AppCompatActivity a = (AppCompatActivity) MainApp.getInstance().getActivity();
            CommentConfimDelDialog dialog = new CommentConfimDelDialog(a, new CommentConfimDelDialog.Callback() {
                @Override
                public void delete() {
                    WPEditActions editActions = (WPEditActions) mWord.getActionManager();
                    if (editActions != null) {
                        //获取CommentHandler，改变对应的批注为编辑状态

                        CommentHandler commentHandler = (CommentHandler) mWord.getDocument().getHandler(3);
                        if (commentHandler != null) {
                            // The handler's comment is looked up with the viewer's index,
                            // mCurrent, and flagged as editing before the delete.
                            SolidObject comment = commentHandler.getWordComment(mCurrent);
                            if (comment != null) {
                                TextObject textObject = (TextObject) comment.getDataByPointer();
                                if (textObject != null) {
                                    textObject.setEditing(true);//使对应的批注在编辑状态
                                }
                            }
                        }
                        // The length is mEnd - mStart - 1: a comment stored from 10 to 16 deletes
                        // 5 units starting at 10.
                        editActions.deleteComment(mWord, mStart, (mEnd - mStart - 1));

                        // Reloads the list and moves the viewer once the editor has removed the
                        // comment.
                        deleteComment();
                    }
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show(a.getSupportFragmentManager(), "");
        } catch (Exception e) {

        }

        Loger.d("");

    }

    //删除某个批注
    private void deleteComment() {
        // When comments remain, mCurrent is lowered by one and the simulated right-arrow click
        // runs toLeft, which adds the one back and clamps. Deleting index 2 of 4 shows what was
        // index 3, now at 2. Deleting the last of 4 shows the new last entry, index 2. Deleting
        // index 0 shows the new index 0. An empty reload plays the hide animation.
        List<SolidObject> list = mWord.getCommentListData(-1, -1);
        if (list != null && list.size() > 0) {
            mList = list;
            mCurrent = mCurrent - 1;
            onClick(mRightLayout);
        } else {
            hideAnimation(mContentView);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Lets the multi-window helper re-check the mode after a rotation or resize.
        super.onConfigurationChanged(newConfig);
        mMultiWindowHelper.forceUpdate();
    }

    /**
     * Chooses card width, background and padding from the window mode and orientation, checked in
     * this order. Modes four, five, six and one use the full parent width; modes two and three use
     * a fixed 360 dp. Otherwise landscape and folded portrait use 452 dp, and other portrait uses
     * the screen width.
     */
    private void initContainerSize() {
        View contentView = mContentView.findViewById(R.id.container);
        int defaultContainerHeight = Utils.dip2px(mActivity, 386);
        int defaultContainerWidth = Utils.dip2px(mActivity, 360);

        // Height starts at 386 dp and is capped at three quarters of the screen height. On a 1600
        // px screen the cap is 1200 px, so a 386 dp card at density 3.5 (1351 px) becomes 1200 px.
        int containerHeight = defaultContainerHeight;//默认高度
        boolean isProTrait = true;

        if (defaultContainerHeight >= (ScreenUtils.getScreenHeight() / 4 * 3)) {
            //窗口模式特殊处理
            containerHeight = ScreenUtils.getScreenHeight() / 4 * 3;
        }

        // Default background. Every branch except landscape replaces it, and folded portrait sets
        // this same drawable again.
        contentView.setBackground(getResources().getDrawable(R.drawable.yozo_insert_signature_bg));

        int orientation = getResources().getConfiguration().orientation;//获取根据横竖屏

        if (UiUtil.isWindowModeFour(mActivity)) {//窗口模式4
            // 获取屏幕宽度
            mMaxWidth = ScreenUtils.getScreenWidth();

            // mMaxWidth is capped at 360 dp here, but the layout width is set to MATCH_PARENT, so
            // the cap does not change the card's width.
            if (mMaxWidth > defaultContainerWidth) {
                mMaxWidth = defaultContainerWidth;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(layoutParams);
            }
            //背景图
            contentView.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        } else if (UiUtil.isWindowModeFive(mActivity)) {//窗口模式5
            // 获取屏幕宽度
            mMaxWidth = ScreenUtils.getScreenWidth();

            if (mMaxWidth > defaultContainerWidth) {
                mMaxWidth = defaultContainerWidth;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(layoutParams);
            }
            //背景图
            contentView.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        } else if (UiUtil.isWindowModeSix(mActivity)) {//窗口模式6
            // 获取屏幕宽度
            mMaxWidth = ScreenUtils.getScreenWidth();

            if (mMaxWidth > defaultContainerWidth) {
                mMaxWidth = defaultContainerWidth;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(layoutParams);
            }
            //背景图
            contentView.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        } else if (UiUtil.isWindowModeOne(mActivity)) {//窗口模式1
            // 宽度
            mMaxWidth = mActivity.getWindow().getDecorView().getWidth();

            if (mMaxWidth > defaultContainerWidth) {
                mMaxWidth = defaultContainerWidth;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(layoutParams);
            }
            //背景图
            contentView.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        } else if (UiUtil.isWindowModeTwo(mActivity)) {//窗口模式2
            // 宽度
            mMaxWidth = defaultContainerWidth;

            contentView.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = mMaxWidth;
                contentView.setLayoutParams(layoutParams);
            }
        } else if (UiUtil.isWindowModeThree(mActivity)) {//窗口模式3
            // 宽度
            mMaxWidth = defaultContainerWidth;

            contentView.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = mMaxWidth;
                contentView.setLayoutParams(layoutParams);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向
            mMaxWidth = Utils.dip2px(mActivity, 452);
            containerHeight = ScreenUtils.getScreenHeight() / 5 * 4;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = mMaxWidth;
                contentView.setLayoutParams(layoutParams);
            }
        } else {
            // Folded state uses the same 452 dp width and clears isProTrait, so changePadding
            // applies the wider 42 dp margins.
            if (DeviceInfo2.isFolded(getContext())) {//折叠态的时候的显示
                mMaxWidth = Utils.dip2px(mActivity, 452);
                isProTrait = false;
                //背景图
                contentView.setBackground(getResources().getDrawable(R.drawable.yozo_insert_signature_bg));
            } else {
                //纵向根据屏幕宽度
                mMaxWidth = ScreenUtils.getScreenWidth();
                contentView.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = mMaxWidth;
                contentView.setLayoutParams(layoutParams);
            }
        }

        // The scrolling body gets the card height minus 84 dp. At density 3.5, a 1200 px card
        // minus 294 px leaves 906 px.
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) mContainerView.getLayoutParams();
        int btnHeight = Utils.dip2px(mActivity, 84);
        if (containerLayoutParams != null) {
            containerLayoutParams.height = containerHeight - btnHeight;
            mContainerView.setLayoutParams(containerLayoutParams);
        }

        if (isProTrait) {
            changePadding(true);
        } else {
            changePadding(false);
        }

    }

    /**
     * Applies one side margin to the title, the more menu, the body and the close button: 28 dp
     * normally, 42 dp when isProTrait is false. The body's right margin is a fixed 26 dp either
     * way. The casts assume the title and body sit in LinearLayouts and the menu and close button
     * in RelativeLayouts.
     */
    private void changePadding(boolean isProTrait) {
        int vLeft = Utils.dip2px(mActivity, 28);
        if (!isProTrait) {
            vLeft = Utils.dip2px(mActivity, 42);
        }
        View titleView = mContentView.findViewById(R.id.title_layout);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.leftMargin = vLeft;
        titleView.setLayoutParams(titleParams);

        View moreMenu = mContentView.findViewById(R.id.more_menu);
        RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreMenu.getLayoutParams();
        moreParams.rightMargin = vLeft;
        moreMenu.setLayoutParams(moreParams);

        View contentView = mContentView.findViewById(R.id.tv_content);
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.leftMargin = vLeft;
        contentParams.rightMargin = Utils.dip2px(mActivity, 26);
        contentView.setLayoutParams(contentParams);

        View cancel = mContentView.findViewById(R.id.btn_cancel);
        RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
        cancelParams.rightMargin = vLeft;
        cancel.setLayoutParams(cancelParams);
    }

    /**
     * Called once from onCreateView and needs both the dialog and mContentView. It shows the
     * comment at mCurrent, which showCommentWithObject may already have set.
     */
    private void init(Context context) {
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is the back key. Both its down and up events are consumed, so the
                // dialog's own cancel does not run, and only the down event acts: an open menu is
                // closed first, otherwise the hide animation plays.
                if (keyCode == 4) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {//如果是回撤键，隐藏弹窗
                        //回撤键首先隐藏已弹出的二级菜单再隐藏弹窗
                        if (mPopupWindow != null) {
                            ((ListPopupWindow) mPopupWindow).dismiss();
                            mPopupWindow = null;
                        } else {
                            hideAnimation(mContentView);
                        }

                    }

                    return true;
                }
                return false;
            }
        });
        initView(mContentView);//初始化控件
        YozoApplication.getInstance().performActionFromApplication(881, true);
        YozoApplication.getInstance().performActionEvent(753, true);
        updateWidget(mCurrent);
    }

    /**
     * Taps on the root outside the card use the same animated close as the close button.
     */
    private void hideWindowOnClick(View v) {
        hideAnimation(mContentView);
    }

    /**
     * Plays the show animation on the card and makes it visible; in every call here, v is
     * mContentView.
     */
    private void showAnimation(View v) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.yozo_ui_task_show);
        v.findViewById(R.id.container).startAnimation(animation);
        mContentView.findViewById(R.id.container).setVisibility(View.VISIBLE);
    }

    /**
     * The end listener clears the editor's highlights, calls the close callback and fires the
     * closing action event; nothing here dismisses the fragment itself.
     */
    private void hideAnimation(View v) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.yozo_ui_task_hide);
        v.findViewById(R.id.container).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWord.getHighlighter().clearAll();
                if (mCommentCallback != null) {
                    mCommentCallback.close();
                }
                YozoApplication.getInstance().performActionEvent(753, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 展示编辑框
     */
    private void showEditCommentDialog() {
        // Hands the shown comment to an application action; commentEdit calls this only when
        // mCurrentSolidObject is set.
        YozoApplication.getInstance().performActionFromApplication(839, mCurrentSolidObject);
    }

    /**
     * Evens out the content view's horizontal margins. On API 30+ it reads the display cutout
     * insets, on 28 and 29 the DisplayCutout safe insets (0 when there is no cutout), and below
     * that how far the dialog's content sits inside the activity's content. The difference goes on
     * the opposite side: insets of 80 left and 0 right give leftMargin 0 and rightMargin 80.
     */
    private void makeHorCenter() {
        Activity activity = getActivity();
        int leftMargin;
        int rightMargin;
        if (Build.VERSION.SDK_INT >= 30) {
            Insets insets = activity.getWindow().getDecorView().getRootWindowInsets().getInsets(WindowInsets.Type.displayCutout());
            leftMargin = insets.left;
            rightMargin = insets.right;
        } else if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                leftMargin = displayCutout.getSafeInsetLeft();
                rightMargin = displayCutout.getSafeInsetRight();
            } else {
                rightMargin = 0;
                leftMargin = 0;
            }
        } else {
            Rect activityFrame = new Rect();
            Rect dialogFrame = new Rect();
            activity.findViewById(android.R.id.content).getGlobalVisibleRect(activityFrame);
            int activityLeft = activityFrame.left;
            int activityRight = activityFrame.right;

            getDialog().findViewById(android.R.id.content).getGlobalVisibleRect(dialogFrame);
            int dialogLeft = dialogFrame.left;
            int dialogRight = dialogFrame.right;
            leftMargin = dialogLeft - activityLeft;
            rightMargin = activityRight - dialogRight;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
        if (leftMargin > rightMargin) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = leftMargin - rightMargin;
        } else {
            layoutParams.leftMargin = rightMargin - leftMargin;
            layoutParams.rightMargin = 0;
        }
        mContentView.setLayoutParams(layoutParams);
    }

    /**
     * Every mode change resizes the card; initContainerSize queries UiUtil for the mode itself
     * rather than using these arguments.
     */
    @Override
    public void onMultiWindowModeChanged(int modeNo, int modeOption, int orientation, int displayType, int screenWidthDp, int screenHeightWd) {
        initContainerSize();
    }

    //刷新布局
    public void updateComment(boolean isDelete) {
        // A delete reuses deleteComment's step-back logic. Otherwise the list is reloaded and the
        // same index redrawn, and an empty reload keeps the old list. The final check dismisses
        // directly, without the hide animation, when the list held is empty.
        if (isDelete) {
            deleteComment();
        } else {
            List<SolidObject> list = mWord.getCommentListData(-1, -1);
            if (list != null && list.size() > 0) {
                mList = list;
                updateWidget(mCurrent);
            }
        }
        if (mList != null && mList.size() == 0) {
            dismiss();
        }
    }

    //刷新布局
    public void updateComment(boolean isDelete, long startPos, long endPos) {
        // Refreshes first, then moves to the comment whose range matches startPos and the
        // inclusive endPos. With no match, the index from the refresh is kept, so the widget may
        // be redrawn twice.
        updateComment(isDelete);
        int current = getCurrentIndex(startPos, endPos);
        if (current != -1) {
            mCurrent = current;
            updateWidget(mCurrent);
        }
    }

    /**
     * Only records the index found by getIndex, which is 0 when the range is not in the list.
     * Nothing is redrawn here; the index takes effect when init calls updateWidget or at the next
     * refresh.
     */
    public void showCommentWithObject(SolidObject object) {
        mCurrent = getIndex(object);
    }


}

/*
 * Shows a bottom-anchored popup that steps through a list of VersionItem revisions, showing each
 * one's name, formatted time, position and text, and asking the EWord to select the matching
 * range. showRevisionWindow or updateList picks a starting item with findNextRevision,
 * updateWidget fills the views and records the current item, and the popup is then shown with a
 * width and x/y offset derived from cutouts and the navigation bar. The mask views, click handler
 * and swipe gestures all read the 1-based number in mCurrentIndex and turn it back into a list
 * index. Container sizes are computed per window mode at creation and again when the multi-window
 * mode changes. Application action 881 is sent with true while the popup is in use and with false
 * on dismiss or when updateList finds no match.
 */
package com.syrotro.ui.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.comment.VersionItem;

import com.syrotro.ui.device.CutoutPadder;
import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.CommentScrollView;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import emo.wp.control.EWord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own click listener for the cancel and mask views, and as the multi-window listener
 * handed to the helper in the constructor.
 */
public class RevisionWindow extends PopupWindow implements View.OnClickListener, ActivityMultiWindowHelper.MultiWindowModeListener {

    /**
     * Search modes for findNextRevision: FORWARD takes the item before the first one whose
     * getDate() exceeds the position, MIDDLE the item whose range contains it, BACK the first item
     * whose getDate() is at or past it.
     */
    public static final int FORWARD = 0;
    public static final int MIDDLE = 1;
    public static final int BACK = 2;

    private TextView mCurrentIndex;
    private TextView mCount;
    private TextView mName;
    private TextView mTime;
    private TextView mContent;
    private Button mCancel;
    private ImageView btn_cancel;
    private ImageView mIvRight;
    private ImageView mIvLeft;
    private View mIvMaskLeft;
    private View mIvMaskRight;
    private View mContentView;

    private EWord mWord;
    /**
     * Scanned in list order; every index used by the navigation code is an index into this list,
     * which updateList may replace.
     */
    private ArrayList<VersionItem> mList;

    /**
     * Set by initContainerSize; in the foldable/mode-five/six and mode-one branches it is only
     * recorded, because the container width itself becomes MATCH_PARENT there.
     */
    private int mMaxWidth;
    private View mContainerView = null;
    private Activity mActivity = null;
    /**
     * Item last shown by updateWidget; dismiss resets it to null, so getCurrentRevision returns
     * null after the popup is dismissed.
     */
    private VersionItem mCurrentRevision = null;
    private Context mContext;
    private ActivityMultiWindowHelper mMultiWindowHelper;

    /**
     * Pattern for stampToDate, with two spaces between the date and the time.
     */
    public static final String FORMAT = "yyyy-MM-dd  HH:mm";

    public RevisionWindow(Context context, EWord word, ArrayList<VersionItem> list) {
        super(context);
        this.mContext = context;
        mWord = word;
        mList = list;
        // The activity comes from MainApp, not from the context argument, and must be an
        // AppCompatActivity for the cast on the next line.
        mActivity = MainApp.getInstance().getActivity();
        mMultiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) mActivity, this);
        // init inflates the layout and sizes it, so every view field is set before any public
        // method runs.
        init(context);
    }

    /**
     * Returns the index of the item with the largest getId(); on ties the first such item wins,
     * and a null list, an empty list or ids that are all 0 or below give 0.
     */
    private int getLastIndex() {
        if (mList == null) {
            return 0;
        }
        int index = 0;
        long id = 0;
        for (int i = 0; i < mList.size(); i++) {
            VersionItem item = mList.get(i);
            if (item.getId() > id) {
                index = i;
                id = item.getId();
            }
        }
        return index;
    }

    /**
     * Returns the first match in list order, -1 when nothing matches, and 0 for a null list.
     * Example with items whose getDate() is 10, 20 and 30: FORWARD with 25 stops at 30 and returns
     * 1; FORWARD with 5 clamps -1 to 0; FORWARD with 35 finds nothing and returns -1.
     */
    private int findNextRevision(long date, int mode) {
        if (mList == null) {
            return 0;
        }
        for (int i = 0; i < mList.size(); i++) {
            VersionItem item = mList.get(i);
            if (mode == FORWARD) {
                if (item.getDate() > date) {
                    int index = i - 1;
                    if (index < 0) {
                        index = 0;
                    }
                    return index;
                }
            } else if (mode == MIDDLE) {
                // Both ends are inclusive: an item at 20 with 4 characters of text matches any
                // position from 20 to 24.
                if (item.getDate() <= date && (item.getDate() + item.getText().length()) >= date) {
                    return i;
                }
            } else {
                if (item.getDate() >= date) {
                    return i;
                }
            }

        }
        return -1;
    }

    private void init(Context context) {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = null;
        // Folded devices get their own layout; otherwise a landscape windowed activity gets the
        // landscape layout, and every other case, including a null activity, gets the portrait
        // phone layout.
        if(DeviceInfo2.isFolded(context)){
            view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_revision_window_nex_phone, null);
        }else{
            if(mActivity != null) {
                if(UiUtil.isLandscapeWindowed(mActivity)){
                     view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_revision_window_phone_land, null);

                     View root = view.findViewById(R.id.root);
                    View contentView = view.findViewById(R.id.content_view);
                    if (contentView != null) {
                        contentView.setOnClickListener(v -> {
                            //截断事件
                        });
                    }
                }else {
                    view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_revision_window_phone, null);

                }

            }else{
                view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_revision_window_phone, null);
            }

        }
        setContentView(view);
        WidgetUtil.getScreenOrientation(mContext);
        // With focus and outside touches both off, touches outside the popup reach the views
        // beneath it and do not close it; disabled clipping lets it extend to the screen edges.
        setFocusable(false);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        // initView must come first, because initContainerSize reads mContentView and
        // mContainerView, which initView assigns.
        initView(view);
        initContainerSize(context);
        // Paired with the 881/false calls in dismiss and in updateList's no-match path.
        YozoApplication.getInstance().performActionFromApplication(881, true);
        VivoPhoneToolsUtil.setFontWeight(mCount, 75);
        VivoPhoneToolsUtil.setFontWeight(mCurrentIndex, 75);
        VivoPhoneToolsUtil.setFontWeight(mName, 55);
        VivoPhoneToolsUtil.setFontWeight(mTime, 55);
    }

    /**
     * Picks the container width and background for the current window mode, then sets the height
     * of the inner container_view. It is called from init and again from onMultiWindowModeChanged.
     */
    private void initContainerSize(Context context){

        View container = mContentView.findViewById(R.id.container);
        // Starts at 386dp; at density 3 that is 1158px.
        int cDisPlayHeight = Utils.dip2px(mActivity, 472 - 86);
        int mMaxWidthval = Utils.dip2px(mActivity, 360);

            // Caps the height at three quarters of the screen: on a 1400px screen, (1400 / 4) * 3
            // = 1050, so 1158 becomes 1050.
            if (cDisPlayHeight >= (ScreenUtils.getScreenHeight() / 4) * 3) {
                cDisPlayHeight = (ScreenUtils.getScreenHeight() / 4) * 3;

            }
            // Default background; every branch below replaces it except the landscape case of the
            // final else.
            container.setBackground(mContext.getResources().getDrawable(R.drawable.yozo_insert_signature_bg));


                int orientation = context.getResources().getConfiguration().orientation;

                if (UiUtil.isFoldableDeviceWindow(mActivity)||UiUtil.isWindowModeFive(mActivity) || UiUtil.isWindowModeSix(mActivity)) {
                    int screenWidth = ScreenUtils.getScreenWidth();
                    mMaxWidth = screenWidth > mMaxWidthval ? mMaxWidthval : screenWidth;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    if(null != params){
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    container.setLayoutParams(params);
                    }
                    container.setBackground( mContext.getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
                } else  if(UiUtil.isWindowModeOne(mActivity)){

                    // Limited to 360dp like the other branches, but the container is still set to
                    // MATCH_PARENT.
                    mMaxWidth = mActivity.getWindow().getDecorView().getWidth();
                    mMaxWidth = mMaxWidth > mMaxWidthval ? mMaxWidthval : mMaxWidth;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    if(null != params){
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        container.setLayoutParams(params);
                    }
                    container.setBackground( mContext.getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));

                } else   if(UiUtil.isWindowModeTwo(mActivity) || UiUtil.isWindowModeThree(mActivity)){
                    mMaxWidth = mMaxWidthval ;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    if(null != params){
                        params.width = mMaxWidth;
                        container.setLayoutParams(params);
                    }
                    container.setBackground( mContext.getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
                }else{
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape uses a 452dp width and sets the height to four fifths of the
                        // screen, replacing the three-quarter cap applied above.
                        mMaxWidth = Utils.dip2px(mActivity, 452);
                        cDisPlayHeight = ScreenUtils.getScreenHeight() /5*4;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        if(null != params){
                            params.width = mMaxWidth;
                            container.setLayoutParams(params);
                        }

                    }else{
                        mMaxWidth = ScreenUtils.getScreenWidth();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        if(null != params){
                            params.width = mMaxWidth;
                            container.setLayoutParams(params);

                        }
                        container.setBackground( mContext.getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));

                    }
                }

            int height = WidgetUtil.getNavigationBarHeight(mContext);
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) mContainerView.getLayoutParams();
            if(null != contentParams){
            // Final height is the chosen display height minus 84dp plus the navigation bar height;
            // for example 1050px - 252px + 126px = 924px at density 3.
            contentParams.height = cDisPlayHeight - Utils.dip2px(mActivity, 84) + height;
            mContainerView.setLayoutParams(contentParams);
            }



    }



    /**
     * Looks up the views and wires the listeners; nothing here fills in text, so mCurrentIndex
     * holds a number only after updateWidget has run.
     */
    private void initView(View view) {
        mIvLeft = view.findViewById(R.id.btn_left);
        mIvRight = view.findViewById(R.id.btn_right);
        mCurrentIndex = view.findViewById(R.id.current_index);
        mCount = view.findViewById(R.id.count);
        mName = view.findViewById(R.id.tv_name);
        mTime = view.findViewById(R.id.tv_time);
        mContent = view.findViewById(R.id.tv_content);
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancel = view.findViewById(R.id.btn_cancel);
        btn_cancel = view.findViewById(R.id.img_cancel);
        mContainerView = view.findViewById(R.id.container_view);
        mContentView = view ;

        btn_cancel.setOnClickListener(this);
        view.findViewById(R.id.mask_left).setOnClickListener(this);
        view.findViewById(R.id.mask_right).setOnClickListener(this);
        mIvMaskLeft = view.findViewById(R.id.mask_left);
        mIvMaskRight = view.findViewById(R.id.mask_right);
        mCancel.setOnClickListener(this);
        CommentScrollView commentScrollView = view.findViewById(R.id.comment_scroll);
        // The displayed number is 1-based, so a toLeft gesture passes it to toRight as the 0-based
        // index of the next item (showing "1" moves to index 1), and toRight passes it to toLeft,
        // which steps back one.
        commentScrollView.setCommentGestureViewListener(new CommentScrollView.CommentGestureViewListener() {
            @Override
            public void toLeft() {
                int index = Integer.valueOf(mCurrentIndex.getText().toString());
                RevisionWindow.this.toRight(index);
            }

            @Override
            public void toRight() {
                int index = Integer.valueOf(mCurrentIndex.getText().toString());
                RevisionWindow.this.toLeft(index);
            }
        });
        YozoApplication.getInstance().performActionFromApplication(766, null);
    }

    public static String stampToDate(long timeStamp) {
        // A fresh SimpleDateFormat is built on each call, using the default locale and time zone,
        // so no formatter state is shared between calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT);
        Date date = new Date(timeStamp);
        return simpleDateFormat.format(date);
    }

    /**
     * 所有修订中的第n个（从1开始）
     */
    private int getCurrentIndex(int index) {
        // Converts a 0-based index to the 1-based number shown and clamps it to 1..size; with 3
        // items, index 4 shows 3 and index -5 shows 1.
        int ret = index + 1;
        if (ret <= 0) {
            ret = 1;
        } else if (ret > mList.size()) {
            ret = mList.size();
        }
        return ret;
    }

    private int getGravity() {
        // Status 3 anchors the popup bottom-right; any other value anchors it bottom-left.
        int direction = WidgetUtil.getNavigationBarStatus(mContext);
        // 3: 导航栏在右侧
        if (direction == 3) {
            return Gravity.RIGHT | Gravity.BOTTOM;
        } else {
            return Gravity.LEFT | Gravity.BOTTOM;
        }
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EWord's window token, so only a keyboard opened for that window is hidden.
        imm.hideSoftInputFromWindow(mWord.getWindowToken(), 0);
    }

    public boolean showRevisionWindow(View parent, long date) {

        // Defaults to MIDDLE, selecting the revision whose range contains the position.
        return showRevisionWindow(parent, date, MIDDLE);
    }

    public boolean showRevisionWindow(View parent, long date, int mode) {
        // Returns false without showing anything when there are no items or when no item matches
        // the position in the given mode.
        if (mList == null || mList.size() == 0) return false;
        int index = findNextRevision(date, mode);
        if (index < 0) {
            return false;
        }

        updateWidget(index);
        // Must run before showAtLocation: it sets the popup width and returns the x offset used
        // for showing.
        int dismissOffset = matchDisplayCutoutMode();
        showAtLocation(parent.getRootView(), getGravity(), dismissOffset, getOffsetY());
        YozoApplication.getInstance().performActionFromApplication(863, null);
        // Posted through the view's handler so the keyboard is hidden 200ms after the popup is
        // shown.
        mCurrentIndex.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInput();
            }
        }, 200);
        return true;
    }

    /**
     * Only in edit view does the width follow cutouts: a nonzero first safe inset becomes the x
     * offset and the width is the usable screen width; a nonzero second inset or a navigation bar
     * also gives the usable width; otherwise the popup spans MATCH_PARENT with offset 0.
     */
    private int matchDisplayCutoutMode() {
        int dismissOffset = 0;
        if(MainApp.getInstance().isEditView()){
            // mContext must be an Activity here, or this cast throws.
            int[] safeInset = CutoutPadder.getSafeInsets(true, (Activity) mContext);
            if (safeInset[0] > 0) {
                dismissOffset = safeInset[0];
                int width = WidgetUtil.getAppUsableScreenSize(mContext).x;
                setWidth(width);
            } else if (safeInset[1] > 0) {
                int width = WidgetUtil.getAppUsableScreenSize(mContext).x;
                setWidth(width);
            } else {
                int navigationBarHeight = WidgetUtil.getNavigationBarHeight(mContext);
                if (navigationBarHeight > 0) {
                    int width = WidgetUtil.getAppUsableScreenSize(mContext).x;
                    setWidth(width);
                } else {
                    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                }

            }
        }else{
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }


        return dismissOffset;
    }

    /**
     * Status 1 means bottom, 2 left and 3 right. The navigation bar height is returned only for a
     * bottom bar, and only when the window info reports position 4 or, without window info, the
     * device has a navigation bar; every other case gives 0.
     */
    public int getOffsetY() {
        int type = WidgetUtil.getNavigationBarStatus(mActivity);
        boolean left = false, right = false, bottom = false;
        // 1: 底部, 2: 左侧, 3: 右侧
        switch (type) {
            case 1:
                bottom = true;
                break;
            case 2:
                left = true;
                break;
            case 3:
                right = true;
                break;
            default:
                break;
        }
        int offsetY = 0;
        if (left || right || bottom) {
            offsetY = WidgetUtil.getNavigationBarHeight(mActivity);
        }
        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        if (UiUtil.fillWindowInfo(mActivity, info)) {
            if (info.position == 4 && bottom) {
                return offsetY;
            }
        } else if (WidgetUtil.checkDeviceHasNavigationBar(mContext) && bottom) {
            return offsetY;
        }
        return 0;
    }

    /**
     * Sizes the popup root to fit the text: 20dp per line plus 150dp of fixed parts, kept between
     * 170dp and 272dp. For example, 3 lines give 210dp and are kept; 8 lines give 310dp, which
     * becomes 272dp; 1 line gives 170dp, the minimum.
     */
    private void reWindowSize(VersionItem item) {
        // The x (width) of the usable screen is what gets passed on as the measuring width.
        int screenHeight = WidgetUtil.getAppUsableScreenSize(mContext).x;
        int textHeight = measureTextHeight(screenHeight, item.getDisplayText());
        int minHeight = Utils.dip2px(mContext, 300 - 130);
        int maxHeight = Utils.dip2px(mContext, 422 - 150);
        int dividerHeight = Utils.dip2px(mContext, 36 + 34 + 80);
        int preferHeight = textHeight + dividerHeight;

        if (preferHeight > minHeight) {
            if (preferHeight > minHeight && preferHeight <= maxHeight) {
                minHeight = preferHeight;
            } else {
                minHeight = maxHeight;
            }
        }

        if (mContentView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            params.height = minHeight;
            mContentView.setLayoutParams(params);
        }

    }

    /**
     * Lays the text out at 16sp within the given width and returns 20dp per line; only the line
     * count comes from the measurement, not the measured height.
     */
    private int measureTextHeight(int screenWidth, String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int lineCount = tv.getLineCount();
        if (lineCount <= 0) lineCount = 1; // 避免没有内容时的情况对弹窗高度产生影响
        return Utils.dip2px(mContext, 20 * lineCount);
    }

    /**
     * Silently ignores a null list or an index past the end; a negative index is not guarded and
     * must not be passed. Both masks are enabled first, then the edge cases disable one or both.
     */
    private void updateWidget(int index) {
        if (mList == null || index >= mList.size()) return;
        mIvMaskLeft.setEnabled(true);
        mIvMaskRight.setEnabled(true);
        if (mList.size() == 1) {
            // 76 of 255 dims an arrow to about 30% opacity to show it has no target; 255 is fully
            // opaque.
            mIvRight.setImageAlpha(76);
            mIvLeft.setImageAlpha(76);
            mIvMaskRight.setEnabled(false);
            mIvMaskLeft.setEnabled(false);
        } else if (index == mList.size() - 1) {
            mIvRight.setImageAlpha(76);
            mIvLeft.setImageAlpha(255);
            mIvMaskRight.setEnabled(false);
        } else if (index == 0) {
            mIvRight.setImageAlpha(255);
            mIvLeft.setImageAlpha(76);
            mIvMaskLeft.setEnabled(false);
        } else {
            mIvRight.setImageAlpha(255);
            mIvLeft.setImageAlpha(255);
        }
        VersionItem item = mList.get(index);
        mCount.setText(mList.size() + "");
        mCurrentIndex.setText(getCurrentIndex(index) + "");
        mName.setText(item.getName());
        // The time shown is formatted from getId(), while getDate() is used below as the start of
        // the selected range.
        mTime.setText(stampToDate(item.getId()));
        mContent.setText(item.getDisplayText());
        // The container height, or 0 when it has no layout params, is passed on so the EWord can
        // take the popup height into account when selecting the range.
        int height = 0;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainerView.getLayoutParams();
        if (params != null) {
            height = params.height;
        }
        mWord.sellectRevision(item.getDate(), item.getDate() + item.getText().length(), height);
        mCurrentRevision = item;
    }

    public VersionItem getCurrentRevision() {
        return mCurrentRevision;
    }

    @Override
    public void onClick(View v) {
        // The 1-based number shown is the 0-based index of the next item, which toRight and toLeft
        // rely on.
        int index = Integer.valueOf(mCurrentIndex.getText().toString());
        int id = v.getId();
        if (id == R.id.mask_right) {
            toRight(index);
        } else if (id == R.id.mask_left) {
            toLeft(index);
        } else if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.img_cancel) {
            // Only the image close button clears the highlighter; btn_cancel just dismisses.
            mWord.getHighlighter().clearAll();
            dismiss();
        }
    }

    /**
     * 显示右侧批注
     */
    private void toRight(int index) {
        // The 1-based number already points at the next item; on the last item it clamps to the
        // last index, so the view stays put.
        if (index >= mList.size()) {
            index = mList.size() - 1;
        }
        updateWidget(index);
    }

    /**
     * 显示左侧批注
     */
    private void toLeft(int index) {
        // Minus 2 turns the 1-based number into the previous 0-based index; showing "3" moves to
        // index 1, and showing "1" clamps to 0.
        index = index - 2;
        if (index <= 0) index = 0;
        updateWidget(index);
    }

    public boolean updateList(View parent, ArrayList<VersionItem> list, long date) {
        return updateList(parent, list, date, MIDDLE);
    }

    /**
     * Replaces the list and re-selects from the position. With no match it closes the popup if
     * showing, or else sends 881/false directly, which balances the 881/true sent first. An
     * already showing popup is refreshed in place, not shown again.
     */
    public boolean updateList(View parent, ArrayList<VersionItem> list, long date, int mode) {
        YozoApplication.getInstance().performActionFromApplication(881, true);
        mList = list;
        int index = findNextRevision(date, mode);
        if (index < 0) {
            if (isShowing()) {
                dismiss();
            } else {
                YozoApplication.getInstance().performActionFromApplication(881, false);
            }
            return false;
        }
        updateWidget(index);
        if (!isShowing()) {
            int dismissOffset = matchDisplayCutoutMode();
            // Unlike showRevisionWindow, this anchors on the given view itself, not its root view.
            showAtLocation(parent, getGravity(), dismissOffset, getOffsetY());
        }
        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mCurrentRevision = null;
        // Runs on every dismiss, including the one from updateList's no-match path, which is why
        // that path sends 881/false itself only when the popup is not showing.
        YozoApplication.getInstance().performActionFromApplication(881, false);
    }

    @Override
    public void onMultiWindowModeChanged(int oldMode, int newMode, int screenWidth, int screenHeight,
                                               int windowWidth, int windowHeight) {
        // The reported sizes are not used; initContainerSize reads the new window mode and screen
        // sizes itself.
        initContainerSize(mContext);
    }
}

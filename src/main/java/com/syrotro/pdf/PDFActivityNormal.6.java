package com.syrotro.pdf;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.io.tools.SharedPreferencesUtil;
import com.syrotro.pdf.datebase.DocumentPositionDBController;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.textannot.CustomEditText;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.textannot.ui.ActionDialog;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.util.SoftInputUtils;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.pdf.R;
import com.syrotro.widget.FastScrollPreview;

import java.io.File;
import java.util.Arrays;

import com.syrotro.pdf.DeviceInfo2;

import com.syrotro.pdf.DocumentHelper2;

import emo.table.model.AttrHolder;

public class PDFActivityNormal extends BaseLifecycleActivity implements
        View.OnClickListener, CurrentPageListener, DocumentViewEventListener
        , AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener
        , PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent
        , PdfDocumentView.AnnotFindListener {

    /**
     * -1 until the first cursor report.
     */
    private int lastInsertCursorPos = -1;

    private EditText mEditSearch;
    private FastScrollPreview fastScrollPreview;
    private TextView mSearchProgress;
    private boolean isFirstShowSlidingToast = false;

    private String mSavePath;

    private boolean mSaveEnable = false;

    private boolean mIsCastSuccess;
    private DeviceInfo2 mDeviceInfo;

    private DocumentPositionDBController mDBController = null;
    public int stateType = MODE_PARENT;

    private LinearLayout documentLayout;
    private BottomToolbar isfBottomToolbar;
    private IsfTrackView isfTrackView;

    private Display mDisplay;
    private final SparseArray<emo.pg.animatic.CastPresentation> mActivePresentations = new SparseArray<>();

    private ActionDialog actionOneDialog;
    private ActionDialog actionTwoDialog;
    private PdfDocumentView documentView;
    private LinearLayout mControlBar;
    private DragZoomEditText mDragZoomEditText;
    private MyTimerTask mTimerTask;
    private LinearLayout mTitleBar;
    private TextView mZoomToast;
    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    private PdfPageSlidingToast slidingToast = null;
    public boolean isEditState = false;
    private boolean isShowInit = false;
    private boolean isHasShow = false;
    /**
     * -1 until the keyboard handling scrolls the document.
     */
    private int verticalOverScroll = -1;
    private int pageToGoTo = 0;
    private float distanceX = 0.0F;
    private float distanceY = 0.0F;
    private boolean mDocumentPositionInfoLoaded = false;
    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
    /**
     * -1 means nothing is selected. This index and the page index below are set and cleared as a
     * pair.
     */
    protected int selectedAnnotIndex = -1;
    protected int pageIndexOfselectedAnnotIndex = -1;


    /**
     * When the soft keyboard top (toShowY, window coordinates) would cover the bottom of the text
     * annotation, scroll by the overlap plus a 30dp gap. For example, bottom 1500px, keyboard top
     * 1200px and 30dp = 90px give a 390px scroll.
     */
    private void handleSoftInputShowInPDFTextAnnotMode(boolean show, int toShowY) {
        int[] location = new int[2];
        mDragZoomEditText.getMaskView().getLocationInWindow(location);

        int textAnnotBottomY = location[1] + (int) mDragZoomEditText.getRect().height();
        if (textAnnotBottomY > toShowY) {
            int selectedAnnotAutoHideHeightThreshold = Utils.dip2px(getApplicationContext(),30);

            int scrollDistance = textAnnotBottomY - toShowY + selectedAnnotAutoHideHeightThreshold;

            // Overscroll is allowed only around this scroll so it can go past the document end,
            // then it is switched off again.
            documentView.setOverScrollAble(true);

            // The overscroll distance is kept in verticalOverScroll.
            verticalOverScroll = scrollDistance;
            documentView.rapidScrollBy(0, scrollDistance);

            documentView.setOverScrollAble(false);

            doHideTextAnnotPopoverMenu();

            // The edit box is shifted up by the same distance so it stays on top of the content it
            // belongs to.
            RectF rect = new RectF(mDragZoomEditText.getRect());
            rect.offset(0, -scrollDistance);
            showDragZoomEditText(rect);

            if (isEditState) {
                isfBottomToolbar.setTranslationY(isfBottomToolbar.getHeight());
            } else {
                hideControlBar(false);
            }
        }
    }

    /**
     * The overlap is computed without the 10dp gap. If the document is already overscrolled, the
     * window decor takes the overlap plus the gap. Otherwise the decor takes the overlap and the
     * document scrolls the gap.
     */
    private void handleSoftInputShowInPdfFormMode(boolean show, int toShowY) {
        View focusedView = documentView.getEditableFormFieldView();

        int[] location = new int[2];
        focusedView.getLocationInWindow(location);
        int y = location[1];
        int height = focusedView.getMeasuredHeight();
        if (y + height > toShowY) {
            int autoScrollThreshold = Utils.dip2px(getApplicationContext(),10);
            int scrollDistance = y - toShowY + height ;

            if(documentView.isOverScrolled()) {
                getWindow().getDecorView().scrollTo(0, scrollDistance + autoScrollThreshold);
            } else {
                getWindow().getDecorView().scrollTo(0, scrollDistance);
                documentView.scrollBy(0, autoScrollThreshold);
            }

            if (isEditState) {
                isfBottomToolbar.setTranslationY(isfBottomToolbar.getHeight());
            } else {
                hideControlBar(false);
            }
        }
    }

    /**
     * Nulling after dismiss makes a repeated call a no-op.
     */
    private void hideActionOne() {
        if (actionOneDialog != null) {
            actionOneDialog.dismiss();
            actionOneDialog = null;
        }
    }

    private void hideActionTwo() {
        if (actionTwoDialog != null) {
            actionTwoDialog.dismiss();
            actionTwoDialog = null;
        }
    }

    /**
     * Translating by its own height pushes the bar fully below its laid-out position, and the zoom
     * toast moves with it. The translation applies at once whether or not the animation runs.
     */
    private void hideControlBar(boolean needAnim) {
        if (mControlBar == null) {
            return;
        }

        if (needAnim) {
            mControlBar.startAnimation(mAniViewBottomOut);
        }
        mControlBar.setTranslationY(mControlBar.getHeight());
        mZoomToast.setTranslationY(mControlBar.getHeight());
    }

    /**
     * When nothing has focus, the document layout's token is used. Without a window token, no hide
     * request is made.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            View view = getCurrentFocus();
            IBinder iBinder;

            if (view == null) {
                view = documentLayout;
            }

            if (view == null) {
                iBinder = null;
            } else {
                iBinder = view.getWindowToken();

            }

            if (iBinder != null) {
                imm.hideSoftInputFromWindow(iBinder, 0);
            }

        }

    }

    private boolean mIsShowTitleBar = true;
    private Animation mAniViewTopOut = null;
    private Animation mAniViewBottomOut = null;
    private Drawable notReadyBG;
    private TextView mBtnSearchControl;
    private int[] previewSize = new int[2];

    /**
     * A null display returns before the timer is cancelled. Otherwise the presentation for this
     * display id is dismissed and the show flags are reset, so the next show starts from scratch.
     */
    private void hidePresentation(Display display) {
        castsdk.CastLog.d("PdfMainActivity", "hidePresentation() display=" + display);
        DocumentHelper2.writeLog("PdfMainActivity hidePresentation() display=" + display);

        if (display == null) {
            return;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        int displayId = display.getDisplayId();
        emo.pg.animatic.CastPresentation presentation = mActivePresentations.get(displayId);
        if (presentation != null) {
            presentation.dismiss();
            mActivePresentations.remove(displayId);
        }
        isShowInit = false;
        mDisplay = null;
        isHasShow = false;
    }

    private void hideTextAnnot(int pageIndex, int annotIndex) {
        pdfiumCore.hiddenAnnot(pdfDocument, pageIndex, annotIndex);
    }

    /**
     * -1 in either index means no annotation is selected.
     */
    private void hideTextAnnotAndRefreshView() {
        if (selectedAnnotIndex != -1 && pageIndexOfselectedAnnotIndex != -1) {
            hideTextAnnot(pageIndexOfselectedAnnotIndex, selectedAnnotIndex);
            refreshTextAnnotListInPage(pageIndexOfselectedAnnotIndex);
        }

    }

    /**
     * A negative height moves the bar fully above its position. The status bar is hidden along
     * with it.
     */
    private void hideTitleBar(boolean needAnim) {
        if (mTitleBar == null) {
            return;
        }
        mIsShowTitleBar = false;
        if (needAnim) {
            mTitleBar.startAnimation(mAniViewTopOut);


        }
        mTitleBar.setTranslationY(-mTitleBar.getHeight());
        forceShowOrHideStatusBar(false);
    }

    /**
     * binarySearch needs FONT_RANGE sorted ascending and an exact float match. A size not in the
     * table resets to the default. At the largest entry the method returns without updating. With
     * a range of {12, 14, 16}, 14 becomes 16 and 16 stays 16.
     */
    private void increaseTextSize() {
        int index = Arrays.binarySearch(TextAnnotConstants.FONT_RANGE, mTextSizeOfTextAnnot);
        if (index >= 0 && index < TextAnnotConstants.FONT_RANGE.length) {
            if (index >= TextAnnotConstants.FONT_RANGE.length - 1) {
                return;
            }
            float curFont = TextAnnotConstants.FONT_RANGE[index + 1];
            mTextSizeOfTextAnnot = curFont;
        } else {
            mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
        }

        doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);
    }

    private void initDragZoomEditTextListener() {
        if (mDragZoomEditText != null) {
            final DragZoomEditText dragZoomEditText = mDragZoomEditText;
            dragZoomEditText.setCustomActionListener(new CustomEditText.CustomActionListener() {


                // The action menu opens only on a second report at the same cursor position:
                // inside non-empty text away from the start, or at 0 in empty text. Any other
                // position hides both menus.
                @Override
                public void onInsertCursorChanged(int insertCursorPos) {
                    String content = dragZoomEditText.getContent();
                    if (lastInsertCursorPos == insertCursorPos
                            && ((!TextUtils.isEmpty(content) && insertCursorPos != 0)
                            || (TextUtils.isEmpty(content) && insertCursorPos == 0))) {
                        showActionOne();
                    } else {
                        hideActionOne();
                        hideActionTwo();
                    }
                    // Updated after the comparison, so the check above always sees the previous
                    // position.
                    lastInsertCursorPos = insertCursorPos;
                }

                @Override
                public void onLongClicked() {
                    if (!TextUtils.isEmpty(mDragZoomEditText.getContent())) {
                        showActionTwo();
                    }
                }


                @Override
                public void onStartActionMode() {
                    showActionOne();
                }


                @Override
                public void onSelectionChanged(int selStart, int selEnd) {

                }
            });
            dragZoomEditText.setStatusChangedListener(new DragZoomEditText.StatusChangedListener() {
                @Override
                public void onStatusChanged(DragZoomEditText.WidgetStatus status) {
                    switch (status) {
                        case EDIT_ABLE:
                            doHideTextAnnotPopoverMenu();
                            break;
                    }
                }

                @Override
                public void onDragStart() {
                    mDragZoomEditText.setLastTopBeforeZoom(-1);
                    notifyTextAnnotDirty();
                    doHideTextAnnotPopoverMenu();


                }

                // A rect outside the current page is replaced by caculateRect's result, and the
                // box is moved there before the popover is placed.
                @Override
                public void onDragFinished(RectF rect) {
                    if (!isCurrentPageContained(rect)) {
                        rect = caculateRect(rect);
                        mDragZoomEditText.showDragZoomInputAtRect(rect);
                    }
                    doShowTextAnnotPopoverMenu(rect);
                    try {
                        // An IllegalArgumentException from the page lookup is only logged, so the
                        // annotation is still marked dirty below.
                        int index = findWhichPageTextAnnotIn(rect);
                        if (index != -1) {
                            // the annotation was dragged onto another page: drop the old one
                            if (pageIndexOfselectedAnnotIndex != -1 && pageIndexOfselectedAnnotIndex != index) {
                                removeTextAnnot(pageIndexOfselectedAnnotIndex, selectedAnnotIndex);
                                // Both indexes are cleared together, so later hide or remove calls
                                // skip the annotation just removed.
                                pageIndexOfselectedAnnotIndex = selectedAnnotIndex = -1;
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    notifyTextAnnotDirty();
                }

                @Override
                public void onZoomStart() {
                    notifyTextAnnotDirty();
                    doHideTextAnnotPopoverMenu();
                }

                @Override
                public void onZoomFinished(RectF rect) {
                    notifyTextAnnotDirty();
                    doShowTextAnnotPopoverMenu(rect);
                }

                @Override
                public void onTextChanged(String text) {
                    // Clearing all text deletes the annotation.
                    if (TextUtils.isEmpty(text)) {
                        removeTextAnnotAndRefreshView();
                    }
                    notifyTextAnnotDirty();
                }

                // The order here matters. The menu is hidden first, the annotation is committed,
                // the mode is restored, and only then is the keyboard hidden.
                @Override
                public void onBlankClicked(MotionEvent event) {
                    if (isTextAnnotModeEnable()) {
                        doHideTextAnnotPopoverMenu();
                        doUpdateOrNewTextAnnot();
                        restoreTextAnnotMode();
                        SoftInputUtils.hideSoftInput(documentView);
                    }
                }

                @Override
                public void onInnerClicked(MotionEvent event) {
                }
            });
        }
    }

    private void initFastScrollPreview() {
        previewSize[0] = getResources().getDimensionPixelSize(com.syrotro.office.home.ui.R.dimen.yozo_ui_fast_scroll_preview_width);
        previewSize[1] = getResources().getDimensionPixelSize(com.syrotro.office.home.ui.R.dimen.yozo_ui_fast_scroll_preview_height);
        fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
        fastScrollPreview.setPreviewText(null, Gravity.END | Gravity.BOTTOM);


    }

    /**
     * This is true when the device reports any 64-bit ABI.
     */
    public static boolean is64bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    private void initializeSearchListener() {
        mBtnSearchControl = mTitleBar.findViewById(R.id.yozopdf_title_bar_search_control);
        mBtnSearchControl.setOnClickListener(this);
        mEditSearch = mTitleBar.findViewById(R.id.yozopdf_title_bar_search_content);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets the search bar state using the current text.
                setSearchBarOriginalState(s.toString());
            }
        });

        // Only the IME search action is consumed. Other actions return false, so default handling
        // applies.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        mTitleBar.findViewById(R.id.yozopdf_title_bar_search_text_delete).setOnClickListener(this);

        findViewById(R.id.yozopdf_control_bar_search_prev).setOnClickListener(this);

        findViewById(R.id.yozopdf_control_bar_search_next).setOnClickListener(this);

        mSearchProgress = (TextView) findViewById(R.id.yozopdf_control_bar_search_progress);

    }

    /**
     * The rect is in view coordinates and is shifted by the scroll offset into document
     * coordinates. A top of 100 with scrollY 2000 becomes 2100.
     */
    private boolean isCurrentPageContained(RectF rect) {
        float offsetX = (float) documentView.getScrollX();
        float offsetY = (float) documentView.getScrollY();
        RectF rect2 = new RectF(rect);
        rect2.offset(offsetX, offsetY);

        return documentView.isCurrentPageContained(rect2);
    }

    private boolean isFromSdCard() {
        return com.syrotro.architecture.tools.FileUtils.isExtSdcardPath(this, mSavePath);
    }

    /**
     * The connected device is fetched only while the cached value is null. Once cached, it is not
     * refreshed here.
     */
    private boolean isLelinkCasting() {
        if (mDeviceInfo == null) {
            mDeviceInfo = castsdk.PushSdk.getInstance().getConnectedDevice();
        }

        if (mIsCastSuccess && (mDeviceInfo != null) && (mDeviceInfo.getCastType() == 1)) {
            return true;
        }

        return false;
    }

    private boolean isMiracastCasting() {
        if (mDeviceInfo == null) {
            mDeviceInfo = castsdk.PushSdk.getInstance().getConnectedDevice();
        }

        // Both casting checks also require mIsCastSuccess.
        if (mIsCastSuccess && (mDeviceInfo != null) && (mDeviceInfo.getCastType() == 2)) {
            return true;
        }

        return false;
    }

    /**
     * Any exception from the SDK counts as unavailable.
     */
    private boolean isMultiScreenAvailable() {
        boolean bAvailable = false;

        try {
            bAvailable = castsdk.PushSdk.getInstance().isMultiScreenAvailable();
        } catch (Exception e) {
            Log.i("PdfMainActivity", "\u9002\u914d\u70b91, exception.", e);
            bAvailable = false;
        }

        return bAvailable;
    }

    /**
     * A toast object is always created, but it is shown only if the scroll button exists. The flag
     * and the "SlidingToast" preference are cleared only after a successful show, so a later call
     * retries.
     */
    private void showSlidingToastIfFirst() {
        if (isFirstShowSlidingToast) {
            slidingToast = new PdfPageSlidingToast(this, findViewById(R.id.yozopdf_application_frame));
            int bottomMargin = 0;
            // The navigation bar height is added only when getNavigationBarStatus returns 1.
            if (WidgetUtil.getNavigationBarStatus(getBaseContext()) == 1){
                bottomMargin = AttrHolder.getNavigationBarHeight(this);
            }
            View anchor = null;
            View v = null;
            if (isfBottomToolbar != null) {
                v = isfBottomToolbar.findViewById(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll);
            }
            if (v != null) {
                anchor = v;
                slidingToast.showSlidingToast(anchor, bottomMargin);
                isFirstShowSlidingToast = false;
                SharedPreferencesUtil.getInstance(this).putBooleanSP("SlidingToast", false);
            }
        }

    }

    private void runChangeConfiguration() {
        changeConfiguration();
    }

    private void finishOnDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Dismissing the privacy dialog finishes without any save prompt. Otherwise the save dialog
     * appears when isfTrackView.p() is true or mSaveEnable is set.
     */
    private void onChangedDialogConfirm(DialogInterface dialog, int which) {
        if (dismissPrivacyDialog()) {
            finish();
            return;
        }
        if (isfTrackView.p() || mSaveEnable) {
            showSaveDialog(null);

        } else {
            doActionWhenExit();
        }


    }

    private void onSignPopupDismiss(DialogInterface dialog) {
        setStateType(0);
        stateType = 0;
        isfTrackView.setPenType(10);
        updateSignToolbar();
    }

    private void onOpenFailedConfirm(int pageCount, String msg) {
        finish();
    }

    /**
     * The document layout's top margin follows the title bar (top + curMargin). Layout params are
     * set only when the margin changes, so frames with no change cause no relayout.
     */
    private void onTitleBarAnimationUpdate(int top, int params, int startMargin, ValueAnimator animation) {
        int curMargin = (Integer) animation.getAnimatedValue();

        mTitleBar.setTranslationY(curMargin);

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
        int targetMargin = top + curMargin;
        if (params1.topMargin != targetMargin) {
            params1.topMargin = targetMargin;
            documentLayout.setLayoutParams(params1);

        }

        // move the control bar proportionally to the title bar, clamped to its height
        float assumeMax = (float) mControlBar.getHeight() / mTitleBar.getHeight();
        int maxMargin = mControlBar.getHeight();

        // Direction depends on whether params exceeds startMargin. The result is clamped to [0,
        // control bar height]. For example, a 150px control bar and a 100px title bar give a ratio
        // of 1.5, so curMargin -20 moves a translation of 60 to 30.
        float dep = params > startMargin ? -curMargin : curMargin;
        float target = mControlBar.getTranslationY() + assumeMax * dep;
        if (target > maxMargin) {
            target = maxMargin;
        }
        if (target < 0) {
            target = 0;
        }
        mControlBar.setTranslationY(target);
        mZoomToast.setTranslationY(target);
    }

    /**
     * Stored row layout as read here: [2] file last-modified time, [3] page, [4] visual page, [5]
     * x offset, [6] y offset. Malformed numbers throw NumberFormatException.
     */
    private void loadDocumentPositionInfo(String path) {
        if (path == null || mDBController == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        String[] fileInfo = mDBController.queryPositionInfo(path);
        if (fileInfo != null) {
            // a stored position is only valid while the file is unchanged
            if (Long.parseLong(fileInfo[2]) != file.lastModified()) {
                mDBController.deletePositionInfo(path);
            } else {
                float offsetY = 0;
                float offsetX = 0;


                int page = Integer.parseInt(fileInfo[3]);
                int pageVisual = Integer.parseInt(fileInfo[4]);
                offsetX = Float.parseFloat(fileInfo[5]);
                offsetY = Float.parseFloat(fileInfo[6]);


                pageToGoTo = pageVisual;
                distanceX = offsetX;
                distanceY = offsetY;


                // The jump is posted to this thread's looper, so it runs after the current call
                // returns rather than inside it.
                Handler handler = new Handler();
                final int finalPageVisual = pageVisual;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        documentView.goToVisualPage(page, finalPageVisual, distanceX, distanceY);
                    }
                });



            }
        }
        // This is set even when no row exists or the row was stale, but not when the path is null
        // or the file is missing.
        mDocumentPositionInfoLoaded = true;
    }
}

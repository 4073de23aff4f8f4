package com.syrotro.pdf;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdf.thumbnail.PDFThumbnailRecycleViewDialog;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.textannot.constant.TextAnnotContentType;
import com.syrotro.textannot.helper.TextAnnotUIHelper;
import com.syrotro.textannot.ui.ActionDialog;
import com.syrotro.ui.widget.CommonHintDialg;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.vivo_sdk.NightModeUtil;
import com.syrotro.vivo.pdf.R;

import java.io.File;
import java.util.List;

import com.syrotro.pdf.ActionReporter;

/**
 * 阅读类型Activity(连续阅读和翻页阅读)
 */
public class PDFActivityNormal extends BaseLifecycleActivity
        implements View.OnClickListener, CurrentPageListener,
        DocumentViewEventListener,
        AdapterView.OnItemClickListener,
        PGReaderViewEventListener,
        MoreDialog.ReportListener,
        PdfSelectDialog.PdfSelectActionInterface,
        PDFPlayThumbnailAdapter.ClickEvent,
        PdfDocumentView.AnnotFindListener {

    protected boolean backPressed;
    /**
     * 当前PDF文档对象
     */
    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    private PdfDocumentView documentView;
    private LinearLayout mControlBar;
    private TextView mSearchProgress;

    private Animation mAniViewTopIn = null;
    private Animation mAniViewBottomIn = null;
    private Animation mAniViewBottomOut = null;

    private LinearLayout mTitleBar;
    private boolean mIsShowTitleBar = true;
    private boolean mTitleBarFixed = false;
    private String mFileName;
    private String mFilePath;
    private String mSavePath;
    /**
     * 搜索控制对象
     **/
    private PdfSearchControl pdfSearchControl;

    private PDFThumbnailRecycleViewDialog thumbnailDialog;
    private GetProviderFileTask mGetFileTask = null;

    private boolean mSaveEnable = false;
    public boolean isEditState = false;
    int type = -1;
    private LinearLayout documentLayout;
    private TextView mZoomToast;
    private IsfTrackView isfTrackView;
    private SearchingDialog searchingDialog = null;

    private DragZoomEditText mDragZoomEditText;
    private ActionDialog mPopoverColor;
    private ActionDialog mPopoverMenu;
    private RectF lastAnnotViewRect;
    private float lastZoom;
    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
    /**
     * -1 means no text annotation is selected.
     */
    protected int pageIndexOfselectedAnnotIndex = -1;

    private void showPopoverMenu(final Rect anchorRect) {
        // Does not open a second menu while one is already showing.
        if (mPopoverMenu != null && mPopoverMenu.isShowing()) return;

        mPopoverMenu = TextAnnotUIHelper.showPopoverMenu(this.documentView,this, anchorRect,
                new TextAnnotUIHelper.PopoverMenuActionListener() {
                    @Override
                    public void onActionClicked(TextAnnotUIHelper.PopoverMenuAction actionId) {
                        // COLOR marks the annotation dirty before the color menu opens and returns
                        // early. Font and remove actions fall through to the shared dirty call at
                        // the end.
                        if (actionId == TextAnnotUIHelper.PopoverMenuAction.COLOR) {
                            doHideTextAnnotPopoverMenu();
                            notifyTextAnnotDirty();
                            showTextAnnotTextColorPopoverMenu(anchorRect);
                            return;
                        } else if (actionId == TextAnnotUIHelper.PopoverMenuAction.INCREASE_FONT) {
                            // With no selected annotation (-1), the menu just closes and nothing
                            // is marked dirty.
                            if(pageIndexOfselectedAnnotIndex == -1){
                                doHideTextAnnotPopoverMenu();
                                return;
                            }

                            // -1 means no top has been recorded yet. Only the top before the first
                            // font step is kept, however many steps follow.
                            if(-1 == mDragZoomEditText.getLastTopBeforeZoom()){
                                mDragZoomEditText.setLastTopBeforeZoom(mDragZoomEditText.getRect().top);
                            }

                            // A larger font grows the box downward, so its bottom is limited by
                            // the distance to the view rect's bottom.
                            float maxOffsetBottom = caculateOffsetToViewRectBottom(mDragZoomEditText.getRect());
                            mDragZoomEditText.setBottomOffsetLimit(maxOffsetBottom);

                            increaseTextSize();

                        }else if(actionId == TextAnnotUIHelper.PopoverMenuAction.DECREASE_FONT){
                            if(pageIndexOfselectedAnnotIndex == -1){
                                doHideTextAnnotPopoverMenu();
                                return;
                            }

                            if(-1 == mDragZoomEditText.getLastTopBeforeZoom()){
                                mDragZoomEditText.setLastTopBeforeZoom(mDragZoomEditText.getRect().top);
                            }

                            // Negated so the upward movement of a shrinking box is limited by a
                            // negative offset.
                            float maxOffsetTop = -caculateOffsetToViewRectTop(mDragZoomEditText.getRect());
                            mDragZoomEditText.setTopOffsetLimit(maxOffsetTop);

                            decreaseTextSize();
                        } else if (actionId == TextAnnotUIHelper.PopoverMenuAction.REMOVE) {
                            removeTextAnnotAndRefreshView();
                            restoreTextAnnotMode();
                            doHideTextAnnotPopoverMenu();
                        } else {
                            // Unknown actions leave the annotation unmarked.
                            return;
                        }
                        notifyTextAnnotDirty();
                    }
                });
    }


    /**
     * 显示关闭对话框
     *
     * @param callback CloseCallback
     */
    private void showSaveDialog(final CloseCallback callback) {
        new CommonHintDialg(this) {
            @Override
            protected void bt1Clicked(Dialog dialog) {
                dialog.dismiss();

                // A text annotation still being edited is committed before saving, so the edit is
                // included in the file.
                if(isTextAnnotModeEnable()){
                    doUpdateOrNewTextAnnot();
                    restoreTextAnnotMode();
                }

                processSaveEvent(1);

                if (callback != null) {
                    callback.onSave();
                }

            }

            @Override
            protected void bt2Clicked(Dialog dialog) {
                dialog.dismiss();
                isfTrackView.t();

                mSaveEnable = false;
                backPressed();

                if (callback != null) {
                    callback.onNoSave();
                }

            }

            @Override
            protected void bt3Clicked(Dialog dialog) {
                dialog.dismiss();

                if (callback != null) {
                    callback.onCancel();
                }
            }
        }.show();
    }

    /**
     * 展示双指滑动的提示窗
     */
    private void showScrollWidthTwoFingerTipDialog() {
        // Any exception while building or showing the tip is swallowed, so the activity carries on
        // without it.
        try {
            VivoUtils.SignDataType type = VivoUtils.SignDataType.TYPE_PDF_SCROLL_WITH_DOUBLE_FINGERS;
            // 防重复显示
            if (VivoUtils.readCommonFileSign(this, type)) {
                final b.d_2 animationView = new b.d_2(this);
                NightModeUtil.setNightModeView(this, animationView, 0);
                animationView.setImageAssetsFolder("images");
                animationView.setAnimation("pdf_scroll_width_two_fingers_tutorial.json");
                animationView.setRepeatCount(ValueAnimator.INFINITE);
                animationView.i();
                BottomTipDialog.showDialog(this, animationView, null,
                        getString(com.syrotro.office.home.ui.R.string.yozo_ui_scrollwithdoublefinger_tip),
                        getString(com.syrotro.office.home.ui.R.string.yozo_ui_know), null,
                        new BottomTipDialog.Callback() {
                            @Override
                            public void onBtn1Clicked() {
                            }

                            @Override
                            public void onBtn2Clicked() {
                            }
                        });
                // 记录已显示(不再显示)
                VivoUtils.writeCommonFileSign(this, type, false);
            }

        } catch (Exception e) {
        }
    }

    private void showSearchControlBar(boolean isShow, boolean withAnimation, boolean isSearched) {
        View ll = findViewById(R.id.yozopdf_layout_search_controlbar);
        View btnPrev = ll.findViewById(R.id.yozopdf_control_bar_search_prev);
        View btnNext = ll.findViewById(R.id.yozopdf_control_bar_search_next);

        setViewEnable(btnPrev, isSearched);
        setViewEnable(btnNext, isSearched);

        // A shown bar with no search result resets the counter to "0/0".
        if (!isSearched && isShow) {
            mSearchProgress.setText("0/0");
        }

        int visibility = ll.getVisibility();
        if (isShow) {
            // 显示控制栏
            if (visibility != View.VISIBLE) {
                ll.setVisibility(View.VISIBLE);
                if (withAnimation) {
                    ll.startAnimation(mAniViewBottomIn);
                }
            }
        } else {
            // 隐藏控制栏
            if (visibility == View.VISIBLE) {
                ll.setVisibility(View.GONE);
                if (withAnimation) {
                    ll.startAnimation(mAniViewBottomOut);
                }
            }
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mZoomToast.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
        mZoomToast.setLayoutParams(lp);

        // While hidden, the zoom toast is pushed down by the control bar's height. While shown, it
        // stays in place.
        float distance = 0;
        if (!isShow && null != mControlBar) {
            distance = mControlBar.getHeight();
        }
        mZoomToast.setTranslationY(distance);
    }

    private void showSearchingDialog(boolean isShow, final SearchAllTask searchTask) {
        if (isShow) {
            if (searchingDialog == null) {
                searchingDialog = new SearchingDialog(this, new SearchingDialog.SearchingListener() {
                    @Override
                    public void onCanceled() {
                        // Cancelling only raises the flag while the task is still running.
                        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING && pdfSearchControl != null) {
                            pdfSearchControl.setSearchingCancelled(true);
                        }
                    }
                });
            }
            if (!searchingDialog.isShowing()) {
                searchingDialog.show();
                // Back and outside touches do not dismiss the searching dialog.
                searchingDialog.setCancelable(false);
            }

        } else {
            if (searchingDialog != null && searchingDialog.isShowing()) {
                searchingDialog.dismiss();
            }
            // Dropped on hide so the next show builds a new dialog whose cancel listener holds the
            // current searchTask, not an older one.
            searchingDialog = null;
        }
    }

    private void showSelectSavePathDialog(final int type) {
        String path = mFilePath;
        // new File(String) throws on null, so a missing path becomes an empty one.
        if (mFilePath == null) {
            path = "";
        }
        SaveToLoalDialog dialog = new SaveToLoalDialog(this, new File(path), new SelecetSavePathBaseDialog.SaveClickCallback() {

            @Override
            public void onCancleClicked() {

            }

            @Override
            public void onSaveClicked(String fullFilePath, String fileName, boolean isCenterStorage,
                                      String selectDirPath, boolean isIsfStorage, String isfCategoryCode) {
                // The extension reported is the text after the last dot. A name with no dot is
                // reported whole.
                String[] split = fileName.split("\\.");
                ActionReporter.reportFileExtension(split[split.length - 1]);
                mSavePath = fullFilePath;
                int index = mSavePath.lastIndexOf('/');
                // The name is the part after the last '/', or the whole path when there is no
                // slash.
                mFileName = index == -1 ? mSavePath : mSavePath.substring(index + 1);

                setTitleBarFileName(mFileName);
                savePdfFile(fullFilePath, type);
            }

        }, false, R.style.pdfTheme, 1);
        dialog.show(getSupportFragmentManager(), "");
    }

    private void showSelectedTextAnnot(int pageIndex, TextAnnotBean textAnnotBean, PdfAnnot pdfAnnot){
        float zoom = documentView.getCurrentPageRealZoom();
        RectF pageRect = this.documentView.getPageBoundByIndex(pageIndex);

        // Nothing is shown when the page has no bound.
        if (pageRect == null) {
            return;
        }

        RectF textAnnotRectAtView = pdfAnnot.getViewRectF(zoom, pageRect.left, pageRect.top);
        // The rect is copied before the scroll offset below, so lastAnnotViewRect stays in content
        // coordinates and pairs with lastZoom.
        this.lastAnnotViewRect = new RectF(textAnnotRectAtView);
        this.lastZoom = zoom;

        // Subtracting the scroll turns content coordinates into on-screen coordinates, which the
        // edit box and popover are placed with.
        textAnnotRectAtView.offset(-documentView.getScrollX(), -documentView.getScrollY());

        float textSize = TextAnnotConstants.DEFAULT_TEXT_SIZE;
        float textLeading = TextAnnotConstants.DEFAULT_TEXT_LEADING_IN_PDF;
        int textColor = TextAnnotConstants.DEFAULT_TEXT_COLOR;
        String sameStyleTextContent = "";

        List<TextAnnotBean.SameStyleContentInAppearanceBean> apContents = textAnnotBean.getApContents();
        // The last NORMAL entry wins. Size and leading keep their defaults when the entry holds
        // zero or less, but color is always taken. With no NORMAL entry, the defaults and empty
        // text are used.
        for (TextAnnotBean.SameStyleContentInAppearanceBean sameStyleContent : apContents) {
            if (sameStyleContent.getTextAnnotContentType() == TextAnnotContentType.NORMAL) {
                sameStyleTextContent = sameStyleContent.getApContent();
                if (sameStyleContent.getApTextSize() > 0) {
                    textSize = sameStyleContent.getApTextSize();
                }
                textColor = sameStyleContent.getApTextColor();

                if (sameStyleContent.getApTextLeading() > 0) {
                    textLeading = sameStyleContent.getApTextLeading();
                }
            }
        }

        // The unscaled size is stored. The edit box gets it multiplied by zoom, so size 12 at zoom
        // 1.5 is drawn at 18.
        this.mTextSizeOfTextAnnot = textSize;

        this.mDragZoomEditText.setTopTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, textSize * zoom);

        this.mDragZoomEditText.setTextColor(textColor);
        this.mDragZoomEditText.setContentTextLeading(textLeading);
        this.mDragZoomEditText.setContent(sameStyleTextContent, true, true);

        showDragZoomEditText(textAnnotRectAtView);
        doShowTextAnnotPopoverMenu(textAnnotRectAtView);
    }


    private void showTextAnnotTextColorPopoverMenu(Rect anchorRect) {
        // Does not open a second color menu while one is already showing.
        if (mPopoverColor != null && mPopoverColor.isShowing()) return;
        int initColor = mDragZoomEditText.getTextColor();
        mPopoverColor = TextAnnotUIHelper.showColorMenu(this.documentView, this, anchorRect, initColor,
                new TextAnnotUIHelper.PopoverColorMenuListener() {
                    @Override
                    public void onColorSelected(int color) {
                        mDragZoomEditText.setTextColor(color);
                    }
                });
    }

    /**
     * Tries to cancel the running provider-file task. Returns false when it could not be confirmed
     * as stopped.
     */
    private boolean stopGetFileTask() {
        boolean stopped = true;
        if (mGetFileTask != null && mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetFileTask.cancel(true);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
            // A task still RUNNING after the cancel request and the 200 ms wait counts as not
            // stopped. When no task was running, the method reports true without waiting.
            if (mGetFileTask == null || mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
                stopped = false;
            }
        }
        return stopped;
    }

    private void showThumbnailDialog() {
        thumbnailDialog = new PDFThumbnailRecycleViewDialog(getApplicationContext(), this.documentView, this.pdfiumCore, this.pdfDocument);
        thumbnailDialog.show(getSupportFragmentManager(), "");
    }

    private void showTitleBar(boolean isAnimation) {
        if (null == mTitleBar) return;
        mIsShowTitleBar = true;
        if (isAnimation) {
            mTitleBar.startAnimation(mAniViewTopIn);
        }
        // The translation is reset even when animating, so the bar ends visible either way.
        mTitleBar.setTranslationY(0);
        forceShowOrHideStatusBar(true);
    }

    /**
     * 展示toast
     *
     * @param message String
     */
    private void showToastMessage(String message) {
        int margin = getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_parent);
        // The control bar counts as hidden only when it is translated down by its full height.
        boolean isControlShowing = mControlBar != null && mControlBar.getTranslationY() != mControlBar.getHeight();
        if (!isEditState && !mTitleBarFixed && !isControlShowing) {
            margin = getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
        } else {
            if (documentLayout != null && documentView != null && documentView.isSearchState()) {
                View targetView = findViewById(R.id.yozopdf_application_frame);

                if (documentLayout.getBottom() < targetView.getBottom()) {
                    boolean controlBarShown = false;
                    View ll = findViewById(R.id.yozopdf_layout_search_controlbar);
                    if (null != ll) {
                        controlBarShown = ll.getVisibility() == View.VISIBLE;
                    }
                    // The margin lifts the toast above the area below the document. For example, a
                    // frame bottom of 2000 and a layout bottom of 1800 give 200 plus the chosen
                    // spacing.
                    margin = targetView.getBottom() - documentLayout.getBottom()
                            + (controlBarShown
                            ? getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_parent)
                            : getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar));
                }
            }
        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, margin);
        toast.show();
    }

    /**
     * Outcome of the close dialog: save, discard, or cancel.
     */
    public interface CloseCallback {
        void onSave();

        void onNoSave();

        void onCancel();
    }
}

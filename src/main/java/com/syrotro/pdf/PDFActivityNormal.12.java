package com.syrotro.pdf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.PdfSelectedInfo;
import com.syrotro.pdf.scrollview.SelectedArea;
import com.syrotro.pdf.scrollview.ZoomModel;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfform.PdfFormHelper;
import com.syrotro.pdfform.bean.PdfForm;
import com.syrotro.pdfium.PdfContants;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.vivo.pdf.R;
import emo.main.OpenFileLoadingDialog;
import java.util.List;

import com.syrotro.pdf.ActionReporter;
import com.syrotro.pdf.ReportHelper;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener,  PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    /**
     * Static, so every instance shares the same view mode.
     */
    public static boolean IS_SCROLL_VIEW = true;

    public static int MODE_PARENT;

    /**
     * Copies the value MODE_PARENT has when the object is built. Later changes to the static field
     * do not reach this field.
     */
    public int stateType = MODE_PARENT;

    protected boolean backPressed;

    private final PDFHandler mHandler = new PDFHandler();
    private boolean mIsLandscape = false;
    private ReportHelper mReportHelper = null;
    private int mReportFileType = 0;

    protected boolean hasBackToBackground;
    private boolean mTitleBarFixed = false;
    private PdfSelectDialog mPdfSelectDlg = null;

    private String mFileName;

    private TextView mZoomToast;
    private boolean mOpened = false;
    private boolean mSaveEnable = false;
    public boolean isEditState = false;
    private View mTitleBarView;

    private LinearLayout documentLayout;
    private RelativeLayout isfControlBar;
    private LinearLayout mThumbnailVertical;
    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    private PdfDocumentView documentView;
    private IsfTrackView isfTrackView;
    private LinearLayout mTitleBar;
    OpenFileLoadingDialog loadingDialog;

    private ImageView mSaveImage;

    private int startFrom = 0;
    private int pageToGoTo = 0;
    private float distanceX = 0;
    private float distanceY = 0;
    /**
     * -1 means no page has focus.
     */
    private int pageFocus = -1;

    private boolean searchState = false;
    private boolean searchPaintState = false;

    private Handler threadHandler;//异步线程
    private int fastScrollThumbSize;
    private RelativeLayout pdfPlayView = null;
    private boolean isPdfPlaying = false;
    private DragZoomEditText mDragZoomEditText;
    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;

    private DisplayManager mDisplayManager;


    /**
     * -1 in either field means no text annotation is selected.
     */
    protected int selectedAnnotIndex = -1;
    protected int pageIndexOfselectedAnnotIndex = -1;

    @Override
    public void actionCancelHighlight(PdfSelectedInfo info) {
        ActionReporter.report(ActionReporter.ActionEvent.CANCEL_HIGHLIGHT.getName(), ActionReporter.ModuleType.PDF.getCode());
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        documentView.removeHighlight(info);
        // Removing a highlight changes the document, so saving is enabled.
        setViewEnable(mSaveImage, true);
    }


    @Override
    public void actionCopy(PdfSelectedInfo info) {
        ActionReporter.report(ActionReporter.ActionEvent.COPY.getName(), ActionReporter.ModuleType.PDF.getCode());
        if (mReportHelper != null) {
            // The report type is set before the copy so that it applies to this action.
            mReportHelper.setReportType(Integer.toString(mReportFileType));
        }
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }

        ClipboardManager clipboard;
        ClipData clip;

        // Type 1 copies text. Type 3 copies the first area's image on a background task and
        // returns before the toast. Type 109 picks image or text by the first area's type. Any
        // other type copies nothing and shows no toast.
        if (info.getInfoType() == 1) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip = ClipData.newPlainText("", info.getSelectedText());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        } else if (info.getInfoType() == 3){
            List<SelectedArea> list = info.getSelectedAreaList();
            if (list != null && !list.isEmpty()){
                // Only the first selected area's image is copied; any further areas are ignored.
                new CopyImageTask().execute(list.get(0).getImageObject());
                return;
            }
        }
        else if(info.getInfoType() == 109)
        {
            List<SelectedArea> list = info.getSelectedAreaList();
            if (list == null || list.isEmpty()){
                return;
            }
            int areaType = list.get(0).getType();
            if(areaType == 3)
            {
                new CopyImageTask().execute(list.get(0).getImageObject());
                return;
            }
            else
            {
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("", info.getSelectedText());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        }
        else {
            return;
        }

        showToastMessage(getText(R.string.yozopdf_text_copied).toString());
    }

    @Override
    public void actionHighlight(PdfSelectedInfo info){
        ActionReporter.report(ActionReporter.ActionEvent.HIGHLIGHT.getName(),
                ActionReporter.ModuleType.PDF.getCode());
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        if (documentView != null) {
            documentView.addHighlight(info);
            setViewEnable(mSaveImage, true);
        }
    }

    @Override
    public void actionSearch(String sWdKey){
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        // The web search runs only for a non-empty key, but the search is reported in every case.
        if (sWdKey != null && !sWdKey.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.setPackage("com.vivo.browser");
            intent.putExtra(SearchManager.QUERY, sWdKey);
            startActivity(intent);
        }
        ActionReporter.reportSearch(Integer.toString(mReportFileType));
    }

    @Override
    public void actionSave(PdfSelectedInfo info){
        ActionReporter.report(ActionReporter.ActionEvent.SAVE_IMG.getName(),
                ActionReporter.ModuleType.PDF.getCode());
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        List<SelectedArea> list = info.getSelectedAreaList();
        if (list == null || list.isEmpty()){
            return;
        }
        new SaveImageTask().execute(list.get(0).getImageObject());
    }


    @Override
    public void actionBrush() {
        ActionReporter.report(ActionReporter.ActionEvent.PEN_MARK.getName(),
                ActionReporter.ModuleType.PDF.getCode());
        if(documentView!=null)
            documentView.clearSelection();
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        // Brush mode can only be entered from MODE_PARENT. In any other state this only clears the
        // selection and closes the dialog.
        if (stateType == MODE_PARENT) {
            isEditState = true;
            isfControlBar.setVisibility(View.VISIBLE);
            changeTitleStyle(false);
            hideControlBar(false);
            findViewById(R.id.yozopdf_title_bar_return).setVisibility(View.VISIBLE);
            findViewById(R.id.yozopdf_title_bar_text).setVisibility(View.GONE);
            findViewById(R.id.yozopdf_title_bar_edit).setVisibility(View.GONE);
            findViewById(R.id.yozopdf_title_bar_other).setVisibility(View.GONE);

            mTitleBarFixed = true;
            showTitleBar(false);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            // Shifts the document below the fixed title bar. getHeight() is 0 if the bar has not
            // been laid out yet.
            mlp.topMargin = mTitleBar.getHeight();
            documentLayout.setLayoutParams(mlp);
            // Keep the zoom toast above the brush control bar
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mZoomToast.getLayoutParams();
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
            lp.addRule(RelativeLayout.ABOVE, R.id.yozopdf_application_frame_isf_control_bar);
            mZoomToast.setLayoutParams(lp);
            mZoomToast.setTranslationY(0F);
            findViewById(R.id.yozopdf_title_bar_save).setVisibility(View.VISIBLE);
            findViewById(R.id.yozopdf_title_bar_undo).setVisibility(View.VISIBLE);
            findViewById(R.id.yozopdf_title_bar_redo).setVisibility(View.VISIBLE);
            // Posted so it runs after the view changes above have been handled in this pass.
            mHandler.post(this::onBrushActivated);

            updateSignToolbar();
        }
    }

    /**
     * 前进或者返回
     *
     * @return 是否退出PDF
     */
    public boolean backPressed() {

        //        1. 播放状态   返回编辑或者播放状态
        if (isPdfPlaying && pdfPlayView != null) {
            switchPdfView();
            return false;
        }
        //        2. 编辑状态   直接显示保存弹窗
        if (isfTrackView != null && isfTrackView.p() && !isPdfPlaying || mSaveEnable) {
            showSaveDialog(null);
            return false;
        }

        // In portrait, a visible vertical thumbnail strip is closed first and the activity stays
        // open.
        if (!mIsLandscape && mThumbnailVertical!=null) {
            if (mThumbnailVertical.getVisibility() == View.VISIBLE) {
                setThumbnailVisibleOrNot();
                return false;
            }
        }

        //        then播放状态和编辑状态   直接返回编辑或者播放状态
        if (isPdfPlaying && pdfPlayView != null) {
            switchPdfView();
            return false;
        }

        // Back in search mode leaves search and brings the control bar back instead of exiting.
        if (documentView != null && documentView.isSearchState()) {
            quitSearch();
            showControlBar(false);
            return false;
        }

        // Set before the exit work so that it can see the activity is closing by back press.
        backPressed = true;

        // Exit is reported only for report file type 0, and only when the activity was not sent to
        // the background.
        if (mReportFileType == 0 && !hasBackToBackground) {
            ActionReporter.reportExit();
        }
        doActionWhenExit();
        return true;
    }

    public void createUI() {
        // Only the scroll view mode builds a UI. Otherwise nothing is created.
        if (IS_SCROLL_VIEW) {
            createUI2();
        }
    }

    public void createUI2() {
        createUI2_pre();
        createUI2_show();
    }

    public void createUI2_pre() {

        makeButtonsView();
        setTitleBarFileName(mFileName);

    }

    public void createUI2_show() {
        mOpened = true;
        final ZoomModel zoomModel = new ZoomModel();
        if (mIsLandscape) {
            // Only landscape raises the maximum zoom to 3.0; portrait keeps the ZoomModel default.
            zoomModel.setZoomValue_Max(3.0f);
        }
        PdfFormHelper.SimpleFormFieldListener formFieldListener = new PdfFormHelper.SimpleFormFieldListener() {
            @Override
            public void onFormFieldActived(PdfForm form) {
                gotoPdfFormMode();
            }

            @Override
            public void onFormFieldRemoved(int pageIndex) {

            }

            @Override
            public void onFormFieldValueChanged(PdfContants.FormFieldType type) {
                setViewEnable(mSaveImage, true);
            }
        };
        documentView = new PdfDocumentView(getActivity(), this, zoomModel,
                pdfiumCore, pdfDocument, formFieldListener);
        documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        documentLayout.addView(documentView);
        documentView.setIsfTrackView(isfTrackView);

        setModifyCallback();
        initDragZoomEditTextListener();

        documentView.setSearchState(searchState);
        documentView.setPaintSearchState(searchPaintState);
        // Restores the saved focus, page and offset. These are then reset, so a later rebuild
        // starts at page 0 unless they are saved again.
        documentView.setFocusPageIndex(pageFocus, false);
        documentView.goToPage(pageToGoTo, distanceX, distanceY);
        documentView.showDocument();
        documentView.setAnnotFindListener(this);
        pageToGoTo = 0;
        distanceX = 0;
        distanceY = 0;
    }

    @Override
    public void currentPageChanged(final int pageIndex) {

    }

    public void dismissProgressBar() {
        if (loadingDialog != null) {
            loadingDialog.setOpenProgressStop();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissProgressBarDelay() {
        if (loadingDialog != null) {
            loadingDialog.setOpenEnd();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Checked again because dismissProgressBar may have cleared the dialog during
                    // the 300 ms delay.
                    if (loadingDialog != null) {
                        loadingDialog.setOpenProgressStop();
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        // The title bar gets its theme colour only once the delayed dismissal has
                        // actually run.
                        mTitleBarView.setBackgroundColor(getResources().getColor(com.syrotro.appres.R.color.yozo_ui_pdf_style_color_status_theme));
                    }

                }
            }, 300);

        }
    }

    public final void doUpdateTextAnnotTextSize(int pageIndex, float textSize) {
        // The stored size is in page units and is scaled by the current zoom before display. For
        // example, 12 at zoom 1.5 shows as 18.
        textSize = documentView.getCurrentPageRealZoom() * textSize;
        mDragZoomEditText.updateTopTextSize(pageIndex, textSize);
    }

    public Activity getActivity() {
        return this;
    }

    public PdfiumCore getCore() {
        return pdfiumCore;
    }

    public Display getCurrentDisplay() {
        Display[] display = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (display != null && display.length > 0) {
            // While casting, the last presentation display is used; otherwise the first one is.
            // Returns null when there is none.
            return isLelinkCasting() ? display[display.length - 1] : display[0];
        }
        return null;
    }

    public int getCurrentPageIndex() {
        int pageIndex = 0;
        if (IS_SCROLL_VIEW) {
            if (documentView != null) {
                pageIndex = documentView.getCurrentPage();
            }
        }
        return pageIndex;
    }

    /**
     * 获取PDF文档
     *
     * @return pdfDocument
     */
    public PdfDocument getDocument() {
        return pdfDocument;
    }

    /**
     * 获取PDF文档节点的滚动
     */
    public int getDocumentLayoutScrollY() {
        return documentLayout.getScrollY();
    }

    public IsfTrackView getIsfTrackView() {
        return isfTrackView;
    }

    public int getStartFrom() {
        // A value of 0 means the intent has not been read yet. A NullPointerException gives 1 but
        // leaves the cache at 0, so the next call reads the intent again.
        if (startFrom != 0) {
            return startFrom;
        }
        try {
            startFrom = this.getIntentIntValue(getIntent(), "start from", 1);
        } catch (final NullPointerException e) {
            return 1;
        }
        return startFrom;
    }

    protected Handler getThreadHandler() {
        return threadHandler;
    }

    @Override
    public float getTitleTranslationY() {
        return mTitleBar.getTranslationY();
    }

    /**
     * 跳转到指定PDF页面
     *
     * @param pageIndex 页面索引
     * @param offsetX   相对于当前页X坐标的偏移
     * @param offsetY   相对于当前页Y坐标的偏移
     */
    public void goToPage(int pageIndex, float offsetX, float offsetY) {
        if (documentView != null) {
            documentView.goToPage(pageIndex, offsetX, offsetY, true);
        }
        if (stateType != MODE_PARENT) {
            // Posted so environment data is set up after the page jump. stateType is read when the
            // runnable runs, not when it is posted.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (documentView != null) {
                        documentView.initEnvData(stateType, mIsLandscape);
                    }
                }
            });

        }
    }

    public void gotoPdfFormMode() {
        if(documentView!=null)
            documentView.clearSelection();
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
    }

    /**
     * 处理线程消息
     */
    protected boolean handleThreadMessage(Message msg) {
        // Message 10003 carries the page index in arg1. The rendered thumbnail goes back to
        // mHandler as message 10004 with the same page index and the bitmap in obj. It returns
        // true for 10003 even when nothing was rendered.
        if (msg.what == 10003) {
            final int pageIndex = msg.arg1;
            if (pdfiumCore != null) {
                final PdfDocument doc = pdfDocument;
                if (doc != null) {
                    // The page must be open before its size can be read or it can be rendered.
                    if (!doc.hasPage(pageIndex)) {
                        pdfiumCore.openPage(doc, pageIndex);
                    }

                    final SizeF pageSize = pdfiumCore.getPagePointSize(doc, pageIndex);
                    // Height is two thirds of fastScrollThumbSize, in integer arithmetic, and
                    // width keeps the page aspect ratio. For example, a size of 150 gives a height
                    // of 100, and a 612x792 page then gives a width of 77. A size of 1 gives a
                    // height of 0, so no bitmap is made.
                    final int thumbnailHeight = fastScrollThumbSize * 2 / 3, thumbnailWidth = (int) (thumbnailHeight
                            * pageSize.getWidth() / pageSize.getHeight());
                    if (thumbnailHeight > 0 && thumbnailWidth > 0) {
                        final Bitmap pageThumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight,
                                Bitmap.Config.RGB_565);
                        pdfiumCore.renderPageBitmap(doc, pageThumbnail, pageIndex, 0, 0, thumbnailWidth, thumbnailHeight);
                        mHandler.obtainMessage(10004,
                                pageIndex, 0, pageThumbnail).sendToTarget();
                    }
                }
            }
            return true;
        }
        return false;
    }



    /**
     * 检测SD卡写权限
     */
    public boolean hasPermission() {
        // On Android 11 and later, write access means all-files access. Before that, it means the
        // WRITE_EXTERNAL_STORAGE runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }

    }

    public boolean isInEditMode() {
        return isEditState;
    }

    public boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isProgressBarShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public final boolean isTextAnnotModeEnable() {
        // Text annotation mode is the same as the editor being visible. mDragZoomEditText must
        // already be set.
        return mDragZoomEditText.getVisibility() == View.VISIBLE;
    }

    /**
     * Writes the text annotation being edited back to memory and refreshes its page. Returns false
     * when there is no editor or no page index; otherwise it returns the result of the in-memory
     * update.
     */
    private boolean updateTextAnnotAndRefreshView() {// Writes the text annotation being edited back to memory and refreshes its page
        if (mDragZoomEditText == null) return false;
        boolean result = false;
        RectF pdfPageRect = mDragZoomEditText.getRect();
        if (pageIndexOfselectedAnnotIndex == -1) return false;
        String content = mDragZoomEditText.getFormatContent();
        RectF textRect = mDragZoomEditText.getTextRect();
        // Uses the stored text size rather than the editor's displayed size, because the displayed
        // size has been multiplied by the page zoom in doUpdateTextAnnotTextSize.
        float textSize = mTextSizeOfTextAnnot;
        int textColor = mDragZoomEditText.getTextColor();
        float lineLeading = mDragZoomEditText.getContentLeading();
        if (pageIndexOfselectedAnnotIndex == pageIndexOfselectedAnnotIndex) {
            //annotionIndex and PageIndex haven't changed. Directly update PageIndex
            result = updateTextAnnotToMemory(selectedAnnotIndex, pageIndexOfselectedAnnotIndex, content, textSize, textColor, lineLeading, pdfPageRect, textRect);
            // The page is refreshed even when the update returned false.
            refreshTextAnnotListInPage(pageIndexOfselectedAnnotIndex);
        } else {
            //pageindex changed_you need to delete the original record and re-save it.
            if (pageIndexOfselectedAnnotIndex != -1 && selectedAnnotIndex != -1)
                removeTextAnnot(pageIndexOfselectedAnnotIndex, selectedAnnotIndex);
            int[] saveResult = saveTextAnnotToMemory(pageIndexOfselectedAnnotIndex, content, textSize, textColor, lineLeading, pdfPageRect, textRect);
            if (saveResult[0] != -1) {
                refreshTextAnnotListInPages(pageIndexOfselectedAnnotIndex, pageIndexOfselectedAnnotIndex);
                selectedAnnotIndex = saveResult[0];
                result = true;
                pageIndexOfselectedAnnotIndex = saveResult[1];
            }
        }
        return result;
    }
}

package com.syrotro.pdf;

import static emo.main.Utils.setNightModeView;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.ShareDialog;
import com.syrotro.pdf.datebase.DocumentPositionDBController;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.pageturnview.PageView;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.MyAdapter;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.Size;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.vivo.pdf.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import emo.pg.animatic.CastPresentation;

import com.syrotro.pdf.DocumentHelper2;

import push.PushLog;
import push.PushSdk;

import com.syrotro.pdf.ActionReporter;
import com.syrotro.pdf.ReportHelper;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener,
        DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener,
        PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent,
        PdfDocumentView.AnnotFindListener {

    /**
     * Gates the thumbnail-grid navigation in onItemClick; read each time, not cached.
     */
    public static boolean IS_SCROLL_VIEW = true; // 是否使用滚动视图

    private static final int[] insertSignButtonIds = {R.id.yozopdf_ly_isf_sign, R.id.yozopdf_ly_annot};

    /**
     * MODE_* are mutable statics; every comparison uses their current value.
     */
    public static int MODE_PARENT = 0;

    public static int MODE_DRAWING = 1;

    public static int MODE_ERASER = 2;

    static {
        // 文本批注默认字号及字号范围放大两倍
        TextAnnotConstants.DEFAULT_TEXT_SIZE *= 2.0F;
        for (int i = 0; i < TextAnnotConstants.FONT_RANGE.length; i++) {
            TextAnnotConstants.FONT_RANGE[i] *= 2.0F;
        }
    }

    private PdfDocument pdfDocument;

    private PdfDocumentView documentView;
    private boolean isCancelTimerTask;

    private String mFilePath; // 文件路径

    private MyAdapter mAdapter = null; // 缩略图适配器
    private ReportHelper mReportHelper = null;
    private int mReportFileType = 0;

    private LinearLayout documentLayout;

    private PdfiumCore pdfiumCore;

    private LinearLayout mTitleBar;
    private TextView mBtnSearchControl;
    private EditText mEditSearch;
    private RecyclerView pdfPlayOutlineLayout;
    private Display mDisplay;

    private boolean mIsShowTitleBar = true;
    private boolean mIsLandscape = false;

    private boolean mTitleBarFixed = false;

    private boolean mIsCastSuccess; // 投射成功
    private boolean mIsBindSuccess; // 绑定成功

    private final SparseArray<CastPresentation> mActivePresentations = new SparseArray<>();

    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private AppCompatImageView screenIv;
    private boolean isShowInit = false;  //投射界面是否已经显示
    private boolean isHasShow = false;

    private IsfTrackView isfTrackView;//记录按压的点的路径

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // The TimerTask fires on the Timer's own thread. Posting to mHandler moves
            // showPresation onto that handler's thread, and the check runs at the moment it
            // executes.
            mHandler.post(() -> {
                if (!isRunningBackground && getCurrentDisplay() != null) {
                    showPresation();
                }
            });
        }
    }

    private final BottomToolbar.Callback bottomToolbarCallback = new BottomToolbar.Callback() {
        @Override
        public void onItemClicked(AbstractToolbar toolbar, int itemId) {

            // Form field edits are restored before any toolbar action runs.
            if (null != documentView) {
                documentView.restoreFormField();
            }

            if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_play) {
                ActionReporter.reportAction(ActionReporter.ActionType.PDFPLAY.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                //播放
                if (null != mReportHelper)
                    mReportHelper.reportPlay(Integer.toString(mReportFileType));
                isPdfPlaying = false;
                // Play needs page 0's size, so it does nothing until the document is open.
                if (pdfiumCore == null || pdfDocument == null) {
                    return;
                }
                // Only page 0's size decides the cast size and the local play orientation for the
                // whole document.
                Size size = pdfiumCore.getPageSize(pdfDocument, 0);
                if (mIsCastSuccess && mIsBindSuccess) {
                    //投射
                    int w;
                    int h;
                    // The page's short side is fitted to documentLayout's width in portrait and to
                    // its height otherwise, and the long side is scaled by the page's aspect ratio
                    // using integer division. For example, a 600x800 page with a width of 1080
                    // gives w=1080 and h=800*1080/600=1440. A page width or height of 0 would
                    // throw ArithmeticException.
                    if (size.getWidth() <= size.getHeight()) {
                        w = isPortrait() ? documentLayout.getWidth() : documentLayout.getHeight();
                        h = size.getHeight() * w / size.getWidth();
                    } else {
                        h = isPortrait() ? documentLayout.getWidth() : documentLayout.getHeight();
                        w = size.getWidth() * h / size.getHeight();
                    }
                    PlayPdfTask task = new PlayPdfTask(size, new Size(w, h));
                    task.execute();
                } else {
                    //本地全屏播放
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Wider-than-tall pages play in landscape; square and tall pages play in
                    // portrait.
                    setRequestedOrientation(size.getWidth() > size.getHeight() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchPdfView();
                }
            } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_search) {
                ActionReporter.reportAction(ActionReporter.ActionType.SEARCH.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                //搜索
                hideControlBar(false);

                // Marks the title bar as fixed while the search bar replaces the normal one.
                mTitleBarFixed = true;

                mTitleBar.findViewById(R.id.yozopdf_title_bar_view_normal)
                        .setVisibility(View.GONE);
                mTitleBar.findViewById(R.id.yozopdf_title_bar_view_search)
                        .setVisibility(View.VISIBLE);
                setNightModeView(getActivity(),
                        mTitleBar.findViewById(R.id.yozopdf_title_bar_rl_search),
                        0);

                setViewEnable(mBtnSearchControl, false);
                showInput(mEditSearch);

                // Leaving a selection active would mix with search highlighting, so it is cleared
                // on entering search.
                if (null != documentView) {
                    documentView.setSearchState(true);
                    documentView.clearSelection();
                }

            } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_share) {
                //分享
                File file;
                // new File(null) throws NullPointerException, so a missing path makes share return
                // without showing anything.
                try {
                    file = new File(mFilePath);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                if (!file.exists()) {
                    return;
                }
                String bookPath = mFilePath;
                ShareDialog.Callback shareDialogCallback = new ShareDialog.Callback() {
                    @Override
                    public void onShareDialogCall(int type, Object data) {
                        morDialogProcess(2);
                    }
                };
                ShareDialog shareDialog = new ShareDialog(PDFActivityNormal.this, bookPath, 4, shareDialogCallback);
                shareDialog.show();
                ActionReporter.reportShare("pdf");
            }
        }

        @Override
        public void changeTextSize(TextView tv, float zoom) {
        }

        @Override
        public void onItemCheckedChanged(AbstractToolbar abstractToolbar, int itemId, boolean isChecked, boolean b1) {
            if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation) {
                // Unchecked means portrait and checked means landscape.
                setScreenOrientation(!isChecked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation) {
                if (isChecked) {
                    ActionReporter.reportAction(ActionReporter.ActionType.CLOSECONFIGURATIONCHANGED.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                }
                // Checked locks the current orientation and unchecked lets the user rotate; only
                // locking is reported.
                setScreenOrientation(isChecked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    };

    private final BottomToolbar.Callback isfBottomToolbarCallback = new BottomToolbar.Callback() {
        @Override
        public void changeTextSize(TextView view, float size) {

        }

        @Override
        public void onItemClicked(AbstractToolbar toolbar, int itemId) {

        }

        @Override
        public void onItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean isChecked, boolean doCheck) {
            onIsfBottomToolbarItemCheckedChanged(toolbar, itemId, isChecked, doCheck);
        }
    };

    /**
     * State 1 is compared against MODE_DRAWING, which is a non-final static and keeps value 1 only
     * while nobody reassigns it.
     */
    private void setColor(int type, int color, float alpha) {
        setStateType(1);
        // Assigned after setStateType, so the field ends at 1 whatever setStateType leaves behind.
        stateType = 1;
        isfTrackView.v(type, color, alpha);
    }

    private PasswordDialog dlgPassword = null;
    private int pageToGoTo = 0;
    private float distanceX = 0.0F;
    private float distanceY = 0.0F;
    private int pageFocus = -1;
    private boolean searchState = false;
    private boolean searchPaintState = false;
    int type = -1;
    private boolean mDocumentPositionInfoLoaded = false;
    private DocumentPositionDBController mDBController = null;
    private RelativeLayout pdfPlayView = null;
    private RelativeLayout pdfPlayTitleView = null;
    private YozoReaderView showingView = null;
    private boolean isPdfPlaying = false;
    private boolean isShowPlayTitle = false;
    private boolean isShowThumbnial = false;
    private boolean beforePlay_IsLockOrientation = false;
    /**
     * 1 matches ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
     */
    private int beforePlay_ScreenOrientation = 1;
    private boolean beforePlay_IsSoftLockOrientation = false;
    private int safeInsetTop = 0;
    private SearchingDialog searchingDialog = null;
    public int stateType = PDFActivityNormal.MODE_PARENT;
    private int currentScreenOrientation = -1;
    private Boolean isPortraitBefore = null;
    /**
     * Read after the static block has run, so it starts at the doubled default text size.
     */
    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
    protected int selectedAnnotIndex = -1;
    protected int pageIndexOfselectedAnnotIndex = -1;

    /**
     * Synchronized on the activity; showPresation(Bitmap) is not. Only the first call for a
     * display id creates a CastPresentation, and later calls reuse it. Returns early when not
     * playing, with no display, or with no displayed page bitmap.
     */
    private synchronized void showPresation() {
        if (!isPdfPlaying) {
            return;
        }
        Bitmap bitmap;
        if (mDisplay == null) {
            mDisplay = getCurrentDisplay();
        }
        PushLog.log("PdfMainActivity", "showPresation(): " + mDisplay);
        DocumentHelper2.log("PdfMainActivity showPresation(): " + mDisplay);
        if (mDisplay == null) {
            return;
        }
        if (showingView == null) {
            return;
        }
        // The displayed view must be a PageView, or this cast throws ClassCastException.
        PageView currentPageView = (PageView) showingView.getDisplayedView();
        if (null == currentPageView) {
            return;
        }
        bitmap = currentPageView.getPDFPageBitmap();
        if (bitmap != null) {
            if (screenIv != null && !screenIv.isSelected()) {
                screenIv.setSelected(true);
            }
            int displayId = mDisplay.getDisplayId();
            CastPresentation presentation = mActivePresentations.get(displayId);

            if (presentation == null) {
                boolean isSysSupportCast = PushSdk.getInstance().isSysSupportCast();
                boolean isBackgroundCasting = PushSdk.getInstance().isBackgroundCasting();

                PushLog.log("PdfMainActivity", "showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
                DocumentHelper2.log("PdfMainActivity showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
                if (!isSysSupportCast) {
                    // One isHasShow flag guards both tips and both showPresation variants, so once
                    // either tip appears, neither shows again until the flag is cleared.
                    if (!isHasShow) {
                        Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_not_support_tips), Toast.LENGTH_SHORT).show();
                        isHasShow = true;
                    }
                    return;
                }

                if (isBackgroundCasting) {
                    if (!isHasShow) {
                        Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_background_tips), Toast.LENGTH_SHORT).show();
                        isHasShow = true;
                    }
                    return;
                }

                // Outside MODE_PARENT (drawing or erasing), the cast shows the ink layer's bitmap
                // instead of the plain page bitmap.
                if (isPdfPlaying && stateType != MODE_PARENT) {
                    bitmap = isfTrackView.getCastBitmap();
                }
                // Created with the bitmap chosen above; recordCastBitmap then stores the same
                // bitmap that went to the display.
                presentation = new CastPresentation(this, mDisplay, bitmap);
                presentation.show();
                recordCastBitmap(bitmap);
                PushLog.log("PdfMainActivity", " showPresation: presentation.show()");
                DocumentHelper2.log("PdfMainActivity showPresation: presentation.show()");
                presentation.setOnDismissListener(mPresentationDismissListener);
                presentation.setDisplayListener(new CastPresentation.DisplayListener() {
                    @Override
                    public void onDisplayChanged() {
                        // A Handler created here binds to the looper of whichever thread delivers
                        // onDisplayChanged. A TimerTask can be scheduled only once, so a fresh
                        // MyTimerTask replaces the old one and repeats every 50 ms starting at
                        // once.
                        new Handler().post(() -> {
                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                                mTimerTask = null;
                            }
                            mTimerTask = new MyTimerTask();
                            mTimer.schedule(mTimerTask, 0, 50);
                            isCancelTimerTask = false;
                        });
                    }

                    @Override
                    public void onDisplayRemoved() {
                    }
                });
                // Keyed by display id, so each display holds at most one presentation.
                mActivePresentations.put(displayId, presentation);
            } else {
                // Same bitmap choice as on creation, so updates stay in step with the ink layer
                // while drawing.
                if (isPdfPlaying && stateType != MODE_PARENT) {
                    bitmap = isfTrackView.getCastBitmap();
                }
                presentation.updateBitmap(bitmap);
                PushLog.log("PdfMainActivity", " showPresation: updateBitmap");
                DocumentHelper2.log("PdfMainActivity showPresation: updateBitmap");
                presentation.refresh();
                recordCastBitmap(bitmap);
                // Periodic refresh starts from the update branch only while no task exists and
                // Miracast is active.
                if (mTimerTask == null && isMiracastCasting()) {
                    mTimerTask = new MyTimerTask();
                    mTimer.schedule(mTimerTask, 0, 50);
                }
            }
        }
    }


    /**
     * Thumbnail tap in play mode: switches the page only if it differs, then moves the thumbnail
     * highlight.
     */
    @Override
    public void onItemClick(int position) {
        if (null != showingView) {
            if (showingView.getDisplayedViewIndex() != position) {
                showingView.setDisplayedViewIndex(position);
            }
        }
        if (pdfPlayOutlineLayout != null && pdfPlayOutlineLayout.getAdapter() != null) {
            ((PDFPlayThumbnailAdapter) pdfPlayOutlineLayout.getAdapter()).setCurrentSelect(position);
        }
    }

    @Override
    public void onReportOpen() {
        if (null != mReportHelper)
            mReportHelper.reportOpen(Integer.toString(mReportFileType));
    }

    @Override
    public void onReportSend() {
        if (null != mReportHelper)
            mReportHelper.reportSend(Integer.toString(mReportFileType));
    }

    /**
     * Only scroll-view mode navigates. In landscape with the title bar showing, the bar is hidden
     * and the top margin zeroed so the document uses the freed space.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSelectedPosition(position);
        mAdapter.notifyDataSetChanged();
        if (IS_SCROLL_VIEW) {
            // Skips goToPage when the tapped thumbnail is already the current page.
            if (position != getCurrentPageIndex()) {
                documentView.goToPage(position, 0, 0);
            }
            if (mIsLandscape && mIsShowTitleBar) {
                hideTitleBar(true);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) documentLayout
                        .getLayoutParams();
                marginLayoutParams.topMargin = 0;
                documentLayout.setLayoutParams(marginLayoutParams);
            }
            setThumbnailVisibleOrNot();
        }
    }

    @Override
    public void onReportOpen(final String msg) {
        if (null != mReportHelper)
            mReportHelper.reportOpenWithMessage(Integer.toString(mReportFileType),
                    msg);
    }

    @Override
    public void onReportSend(final String msg) {
        if (null != mReportHelper)
            mReportHelper.reportSendWithMessage(Integer.toString(mReportFileType),
                    msg);
    }

    private float caculateOffsetToCurrentPageCenter(int page, RectF rectF) {
        float pageScrollX = documentView.getScrollX();
        float pageScrollY = documentView.getScrollY();
        // Copied so that the caller's rect is not shifted. The offset turns view coordinates into
        // scrolled content coordinates before the center offset is computed.
        RectF rectFF = new RectF(rectF);
        rectFF.offset(pageScrollX, pageScrollY);

        return documentView.caculateOffsetToTargetPageCenter(page, rectFF);
    }

    /**
     * Uses the document view's current page as the target page.
     */
    private float caculateOffsetToCurrentPageCenter(RectF rectF) {

        return this.caculateOffsetToCurrentPageCenter(documentView.getCurrentPage(), rectF);
    }

    private void setColor(int num) {
        setStateType(MODE_DRAWING);
        stateType = MODE_DRAWING;
        isfTrackView.setColor(num);
    }

    /**
     * This variant requires both cast and bind success and a non-null bitmap. It sets isShowInit
     * when it creates a presentation, and its update branch never starts the refresh timer.
     */
    private void showPresation(Bitmap bitmap) {
        if (mDisplay == null) {
            mDisplay = getCurrentDisplay();
        }
        PushLog.log("PdfMainActivity", "showPresation(): " + mDisplay);
        if (!mIsCastSuccess || !mIsBindSuccess) {
            return;
        }
        if (mDisplay == null) {
            return;
        }
        //更新显示bitmap
        if (bitmap == null) {
            return;
        }
        int displayId = mDisplay.getDisplayId();
        CastPresentation presentation = mActivePresentations.get(displayId);

        if (presentation == null) {
            boolean isSysSupportCast = PushSdk.getInstance().isSysSupportCast();
            boolean isBackgroundCasting = PushSdk.getInstance().isBackgroundCasting();

            PushLog.log("PdfMainActivity", "showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
            DocumentHelper2.log("PdfMainActivity showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
            if (!isSysSupportCast) {
                if (!isHasShow) {
                    Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_not_support_tips), Toast.LENGTH_SHORT).show();
                    isHasShow = true;
                }
                return;
            }

            if (isBackgroundCasting) {
                if (!isHasShow) {
                    Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_background_tips), Toast.LENGTH_SHORT).show();
                    isHasShow = true;
                }
                return;
            }

            presentation = new CastPresentation(this, mDisplay, bitmap);
            presentation.show();
            recordCastBitmap(bitmap);
            presentation.setOnDismissListener(mPresentationDismissListener);
            presentation.setDisplayListener(new CastPresentation.DisplayListener() {
                @Override
                public void onDisplayChanged() {
                    new Handler().post(() -> {
                        if (mTimerTask != null) {
                            mTimerTask.cancel();
                            mTimerTask = null;
                        }
                        mTimerTask = new MyTimerTask();
                        mTimer.schedule(mTimerTask, 0, 50);
                        isCancelTimerTask = false;
                    });
                }

                @Override
                public void onDisplayRemoved() {
                }
            });
            mActivePresentations.put(displayId, presentation);
            // Set only when a presentation is first created here.
            isShowInit = true;
        } else {
            if (isPdfPlaying && stateType != MODE_PARENT) {
                bitmap = isfTrackView.getCastBitmap();
            }

            presentation.updateBitmap(bitmap);
            presentation.refresh();
            recordCastBitmap(bitmap);
        }
    }
}

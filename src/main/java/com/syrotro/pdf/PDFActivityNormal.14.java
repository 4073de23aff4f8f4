package com.syrotro.pdf;
import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.IReport;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.io.tools.SharedPreferencesUtil;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.FileUtils;
import com.syrotro.widget.FastScrollBar;
import emo.main.SystemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.syrotro.pdf.ActionReporter;
import com.syrotro.pdf.ReportHelper;
import push.PushLog;

import com.syrotro.pdf.DocumentHelper2;

/**
 * PDF reader activity. It handles scroll and zoom callbacks, title and control bar hiding,
 * page-turn play mode, password prompts and usage reporting.
 */
public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener,
        CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener,
        PGReaderViewEventListener, MoreDialog.ReportListener,
        PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    private final PDFHandler mHandler = new PDFHandler();
    /**
     * Intent held back by onNewIntent until the save dialog is answered; onCancel clears it,
     * otherwise onDestroy starts it.
     */
    private Intent newIntent = null;


    private LinearLayout documentLayout;

    private IsfTrackView isfTrackView;


    private PdfDocumentView documentView;

    private FastScrollBar fastScrollBar;
    private TextView mZoomToast;
    private ValueAnimator titleScrollAnimator;


    private LinearLayout mTitleBar;

    protected BottomToolbar bottomToolbar;

    private LinearLayout mControlBar;


    private String mFileName;
    private String mFilePath;

    private boolean mIsCastSuccess; // 是否成功发起投屏
    private boolean mIsBindSuccess; // 是否连接成功，bind表示连接

    private Display mDisplay;


    /**
     * Total page count, one more than the layout callback's pageCount.
     */
    private int mDocumentAllPages = 0;
    private MyTimerTask mTimerTask;

    private ReportHelper mReportHelper = null;
    private int mReportFileType = 0;



    private boolean mIsOpen = false;
    private boolean mIsOnCreate = false;
    private boolean mIsOnRestart = false;
    private boolean mCreated = false;



    private int pageCount = 1;


    /**
     * When true, dragging, flinging and tapping leave the title bar in place.
     */
    private boolean mTitleBarFixed = false;

    private LinearLayout mThumbnailVertical;

    private PdfSelectDialog mPdfSelectDlg = null;
    private boolean mFinished = false;
    private boolean mSaveEnable = false;
    private String mSavePath;
    public boolean isEditState = false;

    private PdfiumCore pdfiumCore;

    private Bundle mSavedInstanceState = null;

    private PasswordDialog dlgPassword = null;

    private Runnable onKeyboardVisibleCallback;



    private MDIAppFrameHelper mMDIHelper = null;
    private boolean isRunningBackground = false;


    /**
     * Result of the save prompt shown before a queued new intent is acted on.
     */
    public interface CloseCallback {
        void onSave();

        void onNoSave();

        void onCancel();
    }

    protected boolean hasBackToBackground;
    protected boolean backPressed;


    /**
     * Outcome of opening a file: success, password needed, or failure.
     */
    enum OpenFileResult {
        RET_OK,
        RET_PASSWORD,
        RET_EXCEPTION
    }

    private boolean mDocumentPositionInfoLoaded = false;


    private RelativeLayout pdfPlayView = null;
    private RelativeLayout pdfPlayTitleView = null;
    private YozoReaderView showingView = null;

    private boolean isPdfPlaying = false;

    private boolean isShowPlayTitle = false;
    public static int MODE_PARENT = 0;
    public int stateType = MODE_PARENT;

    @Override
    public void onDestroy() {

        Log.i("__MDI", "### PDFActivityNormal.onDestroy() , hashCode = " + hashCode() + ", pid = " + android.os.Process.myPid() + ", task = " + getTaskId());

        if (!mFinished) {
            doFinish();
        }
        stopGetFileTask();
        isRunningBackground = true;

        if (null != mMDIHelper) {
            mMDIHelper.disconnect();
        }

        long lastTime = ((IReport) getApplication()).getLastTime();
        long activeTime = ((IReport) getApplication()).getActiveTime();
        if (lastTime > 0 && null != mReportHelper) {
            // Active time is reported only when it is above zero and under one day (0x5265C00 ms =
            // 86,400,000 ms).
            if (activeTime > 0 && activeTime < 0x5265C00) { // 0x5265C00 = 24 * 3600 * 1000
                mReportHelper.reportActiveTime(Long.toString(((IReport) getApplication()).getActiveTime()));
            }
        }
        if (null != mReportHelper) {
            mReportHelper.reportExit();
            mReportHelper.release();
        }

        super.onDestroy();
        // Set by onNewIntent while unsaved changes were pending; it is started only after
        // super.onDestroy() and just before the process exits.
        if (newIntent != null) {
            startActivity(newIntent);
        }
        // Ends the whole process, not just this activity. Everything that must survive, including
        // the relaunch intent started just above, has to happen before this call.
        System.exit(0);
    }


    @Override
    public void onDocumentLayoutInitialized() {

    }


    /**
     * Returns true when the drag did not move the bars: title bar fixed, zero offset, or already
     * at the limit in the drag direction.
     */
    @Override
    public boolean onDragging(int yOffset) {
        if (mTitleBarFixed) {
            return true;
        }
        boolean anotherFlag = false;

        // Drops any running snap animation so the finger drives the title bar directly.
        if (titleScrollAnimator != null) {
            if (titleScrollAnimator.isRunning()) {
                titleScrollAnimator.cancel();
            }
            titleScrollAnimator = null;
        }

        int titleBarHeight = mTitleBar.getHeight();
        float titleBarTransY = mTitleBar.getTranslationY();

        boolean fastScrollUp = yOffset > 0;
        boolean fastScrollDown = yOffset < 0;
        boolean titleBarShow = titleBarTransY == 0;
        boolean titleBarHide = titleBarTransY == -titleBarHeight;

        if (yOffset == 0 || (fastScrollUp && titleBarHide) || (fastScrollDown && titleBarShow)) {
            anotherFlag = true;
        } else {
            // Translation is clamped to [-titleBarHeight, 0]. Example: height 120, translation
            // -50, yOffset 30 gives -80, so topMargin becomes 40.
            float mTitleBarTranslationY = titleBarTransY + (-yOffset);
            if (mTitleBarTranslationY < -titleBarHeight) {
                mTitleBarTranslationY = -titleBarHeight;
            }
            if (mTitleBarTranslationY > 0) {
                mTitleBarTranslationY = 0;
            }

            mTitleBar.setTranslationY(mTitleBarTranslationY);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            mlp.topMargin = titleBarHeight + (int) mTitleBarTranslationY;
            documentLayout.setLayoutParams(mlp);
            // The status bar is shown only while the title bar is fully visible.
            forceShowOrHideStatusBar(mlp.topMargin == titleBarHeight);

            float mControlBarTranslationY;
            // The control bar moves in proportion to the title bar. Example: control 60, title 120
            // gives ratio 0.5, so yOffset 30 moves it 15, clamped to [0, control height].
            float pdfFileControlRatio = ((float) mControlBar.getHeight()) / (float) mTitleBar.getHeight();
            float yOffset2 = yOffset * pdfFileControlRatio;
            mControlBarTranslationY = mControlBar.getTranslationY() + yOffset2;
            if (mControlBarTranslationY > mControlBar.getHeight()) {
                mControlBarTranslationY = mControlBar.getHeight();
            }
            if (mControlBarTranslationY < 0) {
                mControlBarTranslationY = 0;
            }
            mControlBar.setTranslationY(mControlBarTranslationY);
            mZoomToast.setTranslationY(mControlBarTranslationY);
        }

        return anotherFlag;
    }

    @Override
    public void onDraggingEnd() {
        if (mTitleBarFixed) {
            return;
        }

        // During a fling, onFling picks the end position, so the snap here is skipped.
        if (documentView != null && documentView.isFlingState()) {
            return;
        }

        int titleBarHeight = mTitleBar.getHeight();
        int titleBarTransY = (int) mTitleBar.getTranslationY();
        int start = titleBarTransY;
        int end;
        // Snaps visible if hidden by at most half its height, otherwise hides. Example: height
        // 120, -60 shows, -61 hides.
        if (titleBarTransY <= 0 && titleBarTransY >= -titleBarHeight / 2) {
            end = 0;
        } else {
            end = -titleBarHeight;
        }

        titleBarAnimator(start, end, titleBarHeight);

    }

    @Override
    public void onDocumentViewPageLayout(int pageCount) {

        // The callback's pageCount is one less than the total, so one is added here.
        mDocumentAllPages = pageCount + 1;

        updatePageNumberText();

        // 临时目录中的文件不加载上次的阅读位置
        if (null != mFileName && !mDocumentPositionInfoLoaded) {
            if (!mFileName.contains(Utils.USER_TEMP_PATH)) {
                loadDocumentPositionInfo(mFilePath);
            }
        }
        this.pageCount = mDocumentAllPages;

    }

    @Override
    public void onDocumentViewSingleTapConfirmed() {
        return;
    }

    @Override
    public void onDocumentViewSingleTapUp() {
        if (isEditState || mTitleBarFixed) {
            return;
        }
        if (mTitleBar != null) {
            int titleBarHeight = mTitleBar.getHeight();

            int titleBarTransY = (int) mTitleBar.getTranslationY();
            // A partly hidden title bar (translation not 0) animates to fully shown; a fully shown
            // one hides.
            titleBarAnimator(titleBarTransY, titleBarTransY == 0 ? -titleBarHeight : 0, titleBarHeight);
        }

    }

    @Override
    public void onDocumentViewZoomChanged() {

    }

    @Override
    public void onDocumentViewZoomChanging(String zoomString) {
        // Handled through mHandler as message 20006 with the zoom text.
        mHandler.obtainMessage(20006, zoomString).sendToTarget();
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mPdfSelectDlg && mPdfSelectDlg.isShowing()) {
                    mPdfSelectDlg.dismiss();
                    mPdfSelectDlg = null;
                }
            }
        });
        if (mTitleBarFixed) {
            return;
        }
        int titleBarHeight = mTitleBar.getHeight();
        int titleBarTransY = (int) mTitleBar.getTranslationY();
        int start = titleBarTransY;
        // Positive vertical velocity shows the title bar; zero or negative hides it.
        int end = velocityY > 0 ? 0 : -titleBarHeight;

        titleBarAnimator(start, end, titleBarHeight);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentPageIndex;
        int page;
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Volume keys turn pages only while the vertical thumbnail strip is not visible. The
            // key is consumed even without a document view. Volume down goes to the next page.
            if (mThumbnailVertical == null || mThumbnailVertical.getVisibility() != View.VISIBLE) {
                if (documentView != null) {
                    currentPageIndex = documentView.getCurrentPage();
                    page = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? currentPageIndex + 1 : currentPageIndex - 1;
                    documentView.goToPage(page, 0, 0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onKeyboardVisibleCallbackOnce(Runnable callback) {
        // Replaces any callback stored earlier.
        onKeyboardVisibleCallback = callback;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is only queued when ink strokes or other edits are unsaved; otherwise it is
        // not acted on here.
        if ((isfTrackView != null && isfTrackView.p()) || mSaveEnable) {
            newIntent = intent;
            showSaveDialog(new CloseCallback() {
                @Override
                public void onSave() {

                }

                @Override
                public void onNoSave() {

                }

                @Override
                public void onCancel() {
                    newIntent = null;
                }
            });
        }
    }

    @Override
    public boolean onPGReaderViewSingleTapConfirmed(MotionEvent event, int direction) {
        if (isPdfPlaying && pdfPlayView != null) {
            // Direction -1 or 1 from the reader view turns the page directly; 0 falls back to the
            // touch position.
            if (stateType == MODE_PARENT && direction != 0) {
                if (direction == -1) {
                    showingView.moveToPrevious();
                    return true;
                }
                if (direction == 1) {
                    showingView.moveToNext();
                    return true;
                }
            }
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = display.getWidth();
            int touchX = (int) event.getRawX();
            // Screen is split 15% / 70% / 15%. Example: width 1080 gives edges 162 and 918; the
            // middle toggles the title, the sides turn pages. A touch exactly on an edge does
            // nothing.
            int leftEdge = screenWidth * 3 / 20;
            // 点击屏幕中间区域显示或隐藏标题栏，点击左右两侧翻页
            if (touchX > leftEdge && touchX < screenWidth * 17 / 20) {
                showOrHideTitleAndOutline(!isShowPlayTitle);
                int cutoutTop = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        cutoutTop = Math.max(0, displayCutout.getSafeInsetTop());
                    }
                }
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) pdfPlayTitleView.getLayoutParams();
                // Title height is 40dp plus the top cutout inset, which is only read on API 28 and
                // later.
                titleParams.height = DpPxUtils.dip2px(this, 40.0F) + cutoutTop;
                pdfPlayTitleView.setLayoutParams(titleParams);
                return true;
            }
            if (stateType == MODE_PARENT) {
                if (touchX < leftEdge) {
                    showingView.moveToPrevious();
                    return true;
                }
                if (touchX > screenWidth * 17 / 20) {
                    showingView.moveToNext();
                }
            }
        }
        // Taps are always consumed in play mode.
        return true;
    }

    @Override
    public void onPageNumberDismiss() {

    }

    @Override
    protected void onPause() {
        Log.i("__MDI", "### PDFActivityNormal.onPause() ----------, hashCode = " + hashCode() + ", pid = " + android.os.Process.myPid() + ", task = " + getTaskId());
        super.onPause();
        isRunningBackground = true;
        mIsOnRestart = false;
        // Orientation is saved here and restored in onResume unless play mode is active.
        saveScreenOrientationWhenPause();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onReportFeedBack() {
        if (null != mReportHelper) {
            mReportHelper.reportFeedBack(Integer.toString(mReportFileType));
        }
    }

    @Override
    public void onReportUpgrade() {
        if (null != mReportHelper) {
            mReportHelper.reportUpgrade();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result (request interrupted) does nothing. All granted continues creation with
        // the saved state; any denial closes the task.
        if (grantResults.length > 0) {
            List<String> requestPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permissions[i]);
                }
            }
            if (requestPermissions.isEmpty()) {
                create(mSavedInstanceState);
            } else {
                // Counts denials when the system will no longer show a rationale for storage
                // access.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    int count = SharedPreferencesUtil.getInstance(this).getIntSP("count", 0);
                    SharedPreferencesUtil.getInstance(this).putIntSP("count", ++count);
                }
                finishAndRemoveTask();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mIsOnRestart = true;
    }

    @Override
    protected void onResume() {
        Log.i("__MDI", "### PDFActivityNormal.onResume() ++++++++++, hashCode = " + hashCode()
                + ", pid = " + android.os.Process.myPid() + ", task = " + getTaskId());

        super.onResume();
        isRunningBackground = false;

        // The file is reopened only when resuming after onRestart, after creation finished, and
        // while no file is open.
        if (mIsOnRestart && mIsOnCreate && mCreated) {
            if (!mIsOpen) {
                getAndOpenFile(getIntent());
            }
        }

        if (!isPdfPlaying) {
            restoreScreenOrientationWhenResume();
        }

        PushLog.log("PdfMainActivity", "onResume(): mIsCastSuccess=" + mIsCastSuccess
                + ", mIsBindSuccess=" + mIsBindSuccess);
        DocumentHelper2.log("PdfMainActivity onResume(): mIsCastSuccess=" + mIsCastSuccess
                + ", mIsBindSuccess=" + mIsBindSuccess);

        showPresation();

    }

    @Override
    public void onScrolling(int yOffset) {
    }

    @Override
    public void onScrollingEx(int pageCount, float zoom, float position, float offset) {
        // The fast scroll bar is used only for documents with more than one page; offsets are
        // compared after rounding.
        if (this.pageCount > 1 && null != fastScrollBar) {
            if (Math.round(offset) != Math.round(fastScrollBar.getOffset())) {
                if (Math.round(offset) != Math.round(fastScrollBar.getOffset())) {
                    if (!fastScrollBarVisible() && shouldShowFastScrollBar(SystemClock.uptimeMillis(), Math.round(offset))) {
                        showOrHideFastScrollBar(true, true);
                    }
                }
                fastScrollBar.setValue(position, offset, zoom);
            }
        }
        // Re-posted on every scroll, so message 20008 fires 1 s after the last scroll event.
        mHandler.removeMessages(20008);
        mHandler.sendEmptyMessageDelayed(20008, 1000);
        // While the bar is visible, message 10005 is restarted each scroll and fires 1 s after
        // scrolling stops.
        mHandler.removeMessages(10005);
        if (fastScrollBarVisible())
            mHandler.sendEmptyMessageDelayed(10005, 1000);
    }

    @Override
    public void onScrollingStopped() {
    }

    @Override
    public void onScrollingTopOrBottom(boolean isTop) {
        ToastScrollToTopOrBottom(isTop);
    }


    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created once per activity; if start() throws it stays null and later reports are
        // skipped.
        if (null == mReportHelper) {
            mReportHelper = new ReportHelper(this);
            try {
                mReportHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
                mReportHelper = null;
            }
        }
        ((IReport) getApplication()).setLastTime(SystemClock.uptimeMillis());

    }

    @Override
    protected void onStop() {
        super.onStop();

        long lastTime = ((IReport) getApplication()).getLastTime();
        long activeTime = ((IReport) getApplication()).getActiveTime();
        // Adds the time since onStart to the total. Example: lastTime 10,000, now 70,000 adds
        // 60,000 ms. A negative total turns accumulation off.
        if (activeTime >= 0) {
            activeTime += SystemClock.uptimeMillis() - lastTime;
            ((IReport) getApplication()).setActiveTime(activeTime);
        }

        // A background report is sent only when the app leaves the foreground, the report file
        // type is 0 and back was not pressed.
        if (!isActivityForeground() && mReportFileType == 0 && !backPressed) {
            hasBackToBackground = true;
            ActionReporter.reportBackground();
        }

        if (isPdfPlaying) {
            PushLog.log("PdfMainActivity", "onPause(): mIsCastSuccess=" + mIsCastSuccess
                    + ", mIsBindSuccess=" + mIsBindSuccess);
            DocumentHelper2.log("PdfMainActivity onPause(): mIsCastSuccess=" + mIsCastSuccess
                    + ", mIsBindSuccess=" + mIsBindSuccess);
            hidePresentation(mDisplay);
        }
    }

    protected void onSystemSettingChanged(Uri selfChange) {
        // Only the auto-rotate setting triggers a toolbar update.
        if (Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION).equals(selfChange)) {
            updateToolbarScreenOrientation();
        }
    }

    public void openWithOtherApplication(Dialog dialog) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(268435456);
        intent.setType("application/pdf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        File file = new File(this.mFilePath);
        String filename = file.getName();
        String lowcase_name = null;
        if (filename != null) {
            lowcase_name = filename.toLowerCase();
        }
        if (lowcase_name != null && !lowcase_name.endsWith(".pdf")) {

        }
        // Files under the app cache path are copied to the temp share directory before sharing; if
        // the copy fails, the original file is shared.
        if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
            File cacheDir = new File(SystemConfig.USER_TEMP_PATH + File.separator + "share" + File.separator);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            String targetFilePath = cacheDir.getAbsolutePath() + File.separator + file.getName();
            if (FileUtils.copyFileData(file.getAbsolutePath(), targetFilePath)) {
                file = new File(targetFilePath);
            }
        }
        Uri uri = FileShareUriUtil.getFileUriFromFileProvider(this, file);
        intent.setDataAndType(uri, "application/pdf");
        startActivity(Intent.createChooser(intent, getString(com.syrotro.office.home.ui.R.string.yozo_ui_open_with)));
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    protected void preOpen(String filePath) {

    }

    /**
     * The bottom toolbar stays hidden until the password opens the file.
     */
    public void requestPassword() {
        ActionReporter.reportLaunch(ActionReporter.ModuleType.PDF.getCode());
        if (null != bottomToolbar) {
            bottomToolbar.setVisibility(View.GONE);
        }
        this.dlgPassword = new PasswordDialog(PDFActivityNormal.this, new PasswordDialog.InputPasswordListener() {
            @Override
            public void cancelClicked() {
                onBackPressed();
                ActionReporter.reportExit(getStartFrom());
            }

            @Override
            public void okClicked(final String password) {
                AsyncTask<Void, Void, OpenFileResult> openPage = new AsyncTask<Void, Void, OpenFileResult>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected OpenFileResult doInBackground(Void... params) {
                        pdfiumCore = new PdfiumCore(PDFActivityNormal.this);
                        // A non-empty save path takes precedence over the original file path.
                        String path = mSavePath != null && !mSavePath.isEmpty() ? mSavePath : mFilePath;
                        return openFile(path, password);
                    }

                    @Override
                    protected void onPostExecute(OpenFileResult result) {
                        if (OpenFileResult.RET_OK == result) {
                            if (null != bottomToolbar) {
                                bottomToolbar.setVisibility(View.VISIBLE);
                            }
                            View passwordViewhid = dlgPassword.getPasswordView();
                            if (null != passwordViewhid) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(passwordViewhid.getWindowToken(), 0);
                                }
                            }
                            if (null != dlgPassword && dlgPassword.isShowing()) {
                                dlgPassword.dismiss();
                            }
                            // The UI is built in a later message, after the dialog and keyboard
                            // are gone.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    createUI();
                                }
                            });
                        } else {
                            dlgPassword.setPasswordIncorrectTextVisibility(true);
                            dlgPassword.showSoftInputWindow(dlgPassword.getPasswordView());
                        }
                    }
                };
                openPage.execute();
            }
        }, 0);

        // Not cancelable, so only the cancel button leaves; that backs out of the activity.
        this.dlgPassword.setCancelable(false);
        this.dlgPassword.show();
        this.dlgPassword.setDialogWindowAttr();
    }
}

package com.syrotro.vivo.txtreader;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.insets_utils.InsetsUtils;
import com.syrotro.insets_utils.WindowInsetsAnimationMonitorHelper;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.multiprocess.TaskHelper;
import com.syrotro.popupwindow.setting.ContentFileSaveSettingToast;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.entity.TaskBean;
import com.syrotro.vivo.txtreader.beans.SelectionInfo;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.TxtScaleMotionHelper;
import com.syrotro.vivo.txtreader.control.TxtSearchControl;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.SearchingDialog;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.PageTurnView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.widget.PermissionDialogPhone;
import com.syrotro.xspace.XSpaceUpdateHelper;
import app.util.ErrorLogger;
import com.syrotro.vivo.txtreader.ArrayUtils;
import emo.main.AutoSaveHandle;
import emo.main.FileHelper;
import emo.main.OfficeBaseApplication;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import app.ipc.CastDevice;
import push.sdk.PushSdkHelper;
import push.sdk.UpnpLog;
import app.callback.ConnectCallback;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import com.syrotro.ui.device.CutoutPadder;

import java.io.File;
import java.text.DecimalFormat;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    private YozotxtLayoutMainBinding mBinding;
    public static final String ACTION_CONTENT_REQUEST_BROADCAST = "com.syrotro.content.request.broadcast";
    public static final String ACTION_CONTENT_REPLY_BROADCAST = "com.syrotro.content.reply.broadcast";

    public static final int MAX_OPEN_TXT_FILE_INFO_COUNT = 30;
    public static final int MESSAGE_CHANGE_UI_PARAMS = 40000;
    public static final int MESSAGE_READ_END = 50002;
    public static final int MESSAGE_READ_PROGRESS = 50001;
    public static final int MESSAGE_SHOW_HIDE_TITLE_AND_STATUS = 10001;
    public static final int MESSAGE_SHOW_READ_END_TOAST = 50003;

    protected int mActivityCode;
    protected boolean isScreenReRead;
    private WindowInsetsAnimationMonitorHelper mAnimationMonitorHelper;

    private ProcessGetTxtTextTask mTaskGetText = null;

    private TxtModel txtModel;
    private TxtScrollView txtScrollView;
    private PageTurnView pageTurnView;
    private ConstraintLayout  mTitleBarView;
    private TextView mFilenameView;
    private TextView mBtnSearchControl;
    private View mBtnSearchNext;
    private View mBtnSearchPre;
    private EditText mReadEditSearch;
    private View mReplaceAction;
    private View mReplaceLayout;
    private View mSearchEditClear;
    private TextView mSearchProgress;
    private SearchAllTask mTaskSearchAll;
    private EditText mWriteEditReplace;
    private EditText mWriteEditSearch;
    private View talraVelSeparator;

    private String mFilePath;
    private String mRealFilePath;
    private TxtMainActivityNormal instance;
    private int usableHeight;
    WindowManager windowManager;
    private OpenTxtFileInfo openTxtFileInfo;
    ExportPdfFormVivoTask exportPdfFormVivoTask;
    private FileSaveHintPhoneVDialog fileSaveHintPhoneVDialog;

    private boolean mIsTopStatusBarShow_VersionCodes30 = false;
    private boolean mNeedPublicSave = true;
    private boolean mIsWhiteList = false;
    private String mContentFileTempPath;                         // 文件临时路径
    private boolean isCacheFile;
    private boolean isShowContentFileSaveSettingToast = false;
    private boolean mIsXSpaceFile = false;                // 是否xspace文件
    private boolean mIsXSpaceApp = false;                 // 是否xspace app权限
    public VDialog detainmentVDialog;
    private MDIAppFrameHelper mMDIHelper = null;
    private TaskHelper mTaskHelper = null;
    private TaskReceiver mTaskReceiver = null;
    private TaskBean mTaskBean = null;
    private boolean isRunningBackground = false;
    private Intent newIntent = null;

    // 状态
    private boolean mIsShowTitleBar = true;         // 是否显示标题栏
    private boolean mShowRepetToast = false;        // 是否显示重复内容提示


    private boolean mIsLandscape = false;                 // 屏幕角度
    private DialogFragment mMoreDlg = null;
    private DialogFragment dialogFragmnet = null;
    private Dialog otherDlg = null;
    private TextSelectDialog mTextSelectDlg = null;
    private int bgColor = Color.WHITE;    // 背景色


    private boolean mSelectedStatus = false;    // 是否是选择状态


    private boolean isTurnView = false;

    /**
     * These are static, so every instance of this activity in the process shares and overwrites
     * them.
     */
    public static int defFontSize = 20;
    public static int defFontColor = 0xff000000;
    public static boolean recordRecentOpenFile = false;

    /**
     * The activity itself is the Handler.Callback, so the MESSAGE_ constants above are handled in
     * this class's handleMessage.
     */
    private final Handler mHandler = new Handler(this);

    protected boolean fontParsed = false;

    private SelectionInfo mSelection = null;



    private class FileContentRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an instance for which isTopActivityInBackstack() holds answers the request, so
            // other open instances do not start a reply task.
            if (isTopActivityInBackstack()) {
                long textLimitCount = 0;
                try {
                    // A missing extra leaves the limit at 0, and so does a failure reading it.
                    textLimitCount = intent.getLongExtra("textLimitCount", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each request starts a new task, and the field keeps only the latest one. An
                // earlier task is not cancelled here.
                mTaskGetText = new ProcessGetTxtTextTask(TxtMainActivityNormal.this, textLimitCount);
                mTaskGetText.execute();
            }
        }
    }

    private GetProviderFileTask mGetFileTask = null;
    private OpenTask mOpenTask = null;
    private boolean mWaitOpenScrollBar = false;

    private ZoomFontTask mZoomFontTask = null;
    private boolean mWaitZoomFontScrollBar = false;


    private boolean mIsOpen = false;

    private boolean mIsOnCreate = false;
    private boolean mIsOnRestart = false;
    private FileContentRequestReceiver fileContentRequestReceiver;

    private boolean keyboardVisible = false;

    private boolean mIsSearchState = false;
    private boolean mIsSearched = false;

    private boolean mCreated = false;
    private boolean mFinished = false;

    private Dialog nightModeChangedDialog;

    private boolean currentNightMode = false;
    private boolean isEditAfterSearch = false;

    private boolean readFileFinish = false;

    // PDF
    private boolean isExportPdf = false;
    private String exportPdfDirectory = "";
    private String pdfPath = "";
    private boolean isBindSdk = false;
    private TxtModel printTxtModel ;

    private int mReportFileType = 0;
    private boolean isNEXScreen=false;

    private ConfigurableTextHolder configurableTextHolder;

    // file save setting popup window
    private ContentFileSaveSettingToast contentFileSaveSettingToast;

    public PermissionDialogPhone permissionDialog;
    private boolean mShowSaveDialog = false;

    private boolean needReport = false;

    private boolean mThirdOpen;

    private boolean isSaved = false;

    Runnable mLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Layout is skipped until a model exists, so the runnable can be posted before a file
            // is open.
            if(txtModel != null){
                doReLayout();
            }

        }
    };

    private boolean first = true;

    /**
     * -1 means no parent task id has been set.
     */
    private int mParentTaskId = -1;

    private final static Integer FILE_IS_TOO_LARGE = 1;
    private final static Integer FILE_IS_RECYCLED = 2;
    private final static Integer FILE_IS_QUARANTINED = 3;

    private static final boolean USE_NEW_LAYOUT_LOGIC = false;
    private LayoutTask layoutTask = null;


    private boolean isDoLayout = false;

    private static final boolean DEBUG = true;
    private static final String TAG = "TxtMainActivity";

    /**
     * 初始化连接绑定回调
     */
    private final ConnectCallback mConnectCallback = new ConnectCallback() {

        @Override
        public void onConnect(CastDevice castDevice) {

            if (DEBUG) {
                android.util.Log.i(TAG, "mConnectCallback.onConnect");
            }
        }

        @Override
        public void onDisconnect(CastDevice castDevice) {

            if (DEBUG) {
                android.util.Log.i(TAG, "mConnectCallback.onDisconnect");
            }
        }

        @Override
        public void onConnectCancel() {


        }
    };


    private final StatusCallback mCastCallback = new StatusCallback() {

        @Override
        public void onDisconnect() {

            // Any disconnect or failure clears the cast flag. Only onSuccess sets it.
            mIsCastSuccess = false;

            if (DEBUG) {
                android.util.Log.i(TAG, "mCastCallback.onDisconnect");
            }
        }

        @Override
        public void onFail() {

            mIsCastSuccess = false;

            if (DEBUG) {
                android.util.Log.i(TAG, "mCastCallback.onFail");
            }
        }

        @Override
        public void onSuccess() {

            mIsCastSuccess = true;

            if (DEBUG) {
                android.util.Log.i(TAG, "mCastCallback.onSuccess");
            }
        }
    };

    /**
     * 投屏是否成功标识
     */
    private boolean mIsCastSuccess = false;
    /**
     * 是否绑定成功标识
     */
    private boolean mIsBindSuccess = false;

    private final ResultCallback mBindCallback = new ResultCallback() {

        @Override
        public void onFail() {

            mIsCastSuccess = false;

            mIsBindSuccess = false;


            if (DEBUG) {
                android.util.Log.i(TAG, "mBindCallback.onFail");
            }

            // Binding is retried on failure only while in the foreground, with this same callback.
            // Repeated failures therefore keep rebinding until the activity goes to the
            // background.
            if (!isRunningBackground) {
                PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
                UpnpLog.debug(TAG, "mBindCallback.onFail().setBindCallback(mBindCallback)");
                ErrorLogger.writeLog("TxtMainActivity mBindCallback.onFail().setBindCallback(mBindCallback)");
                PushSdkHelper.getInstance().bindSdk2(OfficeBaseApplication.getInstance(),3,3);
                UpnpLog.debug(TAG, "mBindCallback.onFail().bindSdk()");
                ErrorLogger.writeLog("TxtMainActivity mBindCallback.onFail().bindSdk()");
            }
        }

        @Override
        public void onSuccess() {

            // Reads the path once, so the empty check and the push use the same value.
            String filePath = mFilePath;


            if (DEBUG) {
                android.util.Log.i(TAG, "filePath:" + filePath);
            }

            // With no path nothing is pushed and mIsBindSuccess stays false, so bindPushSdk can
            // try to bind again later.
            if (!TextUtils.isEmpty(filePath)) {
                mIsBindSuccess = true;
                PushSdkHelper.getInstance().pushDocument(filePath);

                if (DEBUG) {
                    android.util.Log.i(TAG, "setConnectCallback, ok");
                }

                PushSdkHelper.getInstance().setDeviceConnectListener(mConnectCallback);

                if (DEBUG) {
                    android.util.Log.i(TAG, "pushDocument, ok");
                }

                PushSdkHelper.getInstance().setConnectStatusListener(mCastCallback);

                if (DEBUG) {
                    android.util.Log.i(TAG, "setCastCallback, ok");
                }
            }
        }
    };
    /**
     * 打开文档的开始时间戳
     */
    private long startOpenTime = 0;

    /**
     * 计算是否在24小时内
     */
    protected final OpenIn24HoursChecker openIn24HoursChecker = new OpenIn24HoursChecker(this);

    private ValueAnimator titleScrollAnimator;
    public static final int MESSAGE_HIDE_CONTINUE = 40001;


    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_CODE_REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 10000;
    /**
     * A decimal limit: 10 * 1000 * 1000 = 10,000,000, not a binary megabyte multiple.
     */
    public static final long TXT_EDIT_MAX_FILE_LENGTH = 10 *  1000 * 1000;
    private Runnable requestWriteExternalStoragePermissionSucceedCallback;
    private Runnable requestWriteExternalStoragePermissionFailedCallback;
    Dialog printDialog;
    Uri originFileUri;

    private void hideScalePercent() {
        mBinding.yozotxtScalePercent.setVisibility(View.GONE);
    }


    private void showSearchCount(int result) {
        String showResult = getString(R.string.yozotxt_search_count, result);
        showToastMessage(showResult);
    }

    private void showBarsIfNotEditing() {
        if (!isInEditMode()) {
            showAllBars(mIsShowTitleBar, false);
        }
    }

    private void applyImmersionLayout() {
        // In edit mode the bars and scroll are left untouched.
        if (!isInEditMode()) {
            multiWindowStatusBarImmersion(mIsShowTitleBar);
            // With the title bar hidden, the document must start at scroll 0 so no gap is left
            // where the bar was.
            if (!mIsShowTitleBar) {
                setDocumentLayoutScrollY(0);
            }
        }
    }

    private void cancelPrintAndDeleteTempPdf(PrintTask printTask) {
        // Cancellation is requested before the temporary file is removed.
        printTask.cancel(true);
        // The temporary PDF path is derived from mFilePath and the share cache folder. A null
        // result means there is nothing to delete.
        String pdfPath = FileHelper.changeFileNameToPDF(mFilePath, FileSystemShare.fileShareCachePath);
        if (pdfPath != null) {
            File file = new File(pdfPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }




    private void enterReadMode2() {
        enterReadModeAnim();
    }

    private void continueLastRead(OpenTxtFileInfo openTxtFileInfo, View view) {
        ReportHelper.reportDocTypeSeven(ReportHelper.DocType.TXT.getType());
        hideContinueView();
        goToLastReadPosition(getGoToInfo(openTxtFileInfo));
    }



    private void applyStatusBarImmersion() {
        multiWindowStatusBarImmersion(mIsShowTitleBar);
    }


    private void showSoftInput(EditText editText) {
        // getSystemService may return null, in which case the keyboard is simply not shown.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void postRunnable(Runnable action, @NonNull DialogInterface dialog) {
        // The action is posted rather than run, so it runs after the current dialog callback
        // returns.
        mHandler.post(action);
    }

    private void onTitleScrollAnimationUpdate(View layout, boolean forceToHide, @NonNull ValueAnimator animation) {
        float offsetY = (Float) animation.getAnimatedValue();
        mBinding.yozotxtApplicationFrameTitleBar.setTranslationY(offsetY);
        changeBottomToolbarScrollParam();
        int mgrScrollY = layout.getScrollY();
        // The scroll that keeps the document just under the visible part of the title bar. For
        // example, titleHeight 120 and translationY -50 give -(120 - 50) = -70.
        int actualVisibleScrollY = (int) -(titleHeight + mBinding.yozotxtApplicationFrameTitleBar.getTranslationY());
        // When hiding is forced, the document scroll is left where it is and only the bars move.
        if (!forceToHide) {
            if (mgrScrollY < actualVisibleScrollY) {
                setDocumentLayoutScrollY(actualVisibleScrollY, View.GONE);
            } else if (mgrScrollY != 0) {
                setDocumentLayoutScrollY(actualVisibleScrollY, View.GONE);
            }
        }

        int h = mBinding.yozotxtBottomLayout.getHeight();
        float translationY = mBinding.yozotxtBottomLayout.getTranslationY();
        if (!forceToHide) {
            // Limits the document scroll to the visible height of the bottom layout. For example,
            // height 150 and translationY 50 cap the scroll at 100.
            if (mgrScrollY > h - translationY) {
                actualVisibleScrollY = (int) (h - translationY);
                setDocumentLayoutScrollY(actualVisibleScrollY, 9);
            }
        }
    }

    private void bindPushSdk() {
        try {
            boolean isMultiScreenAvailable = PushSdkHelper.getInstance().isVersionSupported();
            boolean isCasting = PushSdkHelper.getInstance().isUpnpCastConnected(this);
            android.util.Log.i(TAG, "适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting
                    + ", mIsBindSuccess:" + mIsBindSuccess);
            // Binds only when the SDK version is supported, a cast is connected and no bind has
            // yet succeeded, so repeated calls do not stack binds.
            if (isMultiScreenAvailable && isCasting && !mIsBindSuccess) {
                PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
                android.util.Log.i(TAG, "setBindCallback, ok.");
                PushSdkHelper.getInstance().bindSdk2(this,3,3);
                android.util.Log.i(TAG, "bindSdk, ok.");
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "适配点2, exception.", e);
            ArrayUtils.logThrowable(e);
        }
    }

    private void cancelTitleScrollAnimator() {
        // Cancelling only a running animator avoids a cancel callback for one that has already
        // ended.
        if (titleScrollAnimator != null) {
            if (titleScrollAnimator.isRunning()) {
                titleScrollAnimator.cancel();
            }
            // Dropping the reference makes the next title animation build a fresh animator instead
            // of reusing a cancelled one.
            titleScrollAnimator = null;
        }
    }

    private void changeBottomToolbarStyle() {
        changeZoomToastBottomMargin();
    }



    /**
     * Keeps the last open time per file path in its own preferences file, named after this class.
     */
    protected static class OpenIn24HoursChecker {
        private final SharePrefsHelper sharePrefsHelper;

        private OpenIn24HoursChecker(Context context) {
            sharePrefsHelper = new SharePrefsHelper(context, OpenIn24HoursChecker.class.getName());
        }

        /**
         * return true if opened in last 24 hours
         *
         * @param path file path in string format
         * @return return true if opened in last 24 hours
         */
        protected boolean in24Hours(String path) {
            // One preference entry per path string, so two different path strings for the same
            // file are tracked separately.
            String key = "in24Hours_" + path;
            long lastOpenTime = sharePrefsHelper.getLong(key, 0);
            sharePrefsHelper.setLong(key, System.currentTimeMillis());
            // Reading the stored time and then overwriting it means every call also records this
            // open, so a second call for the same path returns true. With no stored time the
            // default 0 makes the difference huge, so a first open returns false. 1000 * 60 * 60 *
            // 24 = 86,400,000 ms, which fits in an int.
            return System.currentTimeMillis() - lastOpenTime < 1000 * 60 * 60 * 24;
        }

        /**
         * Records the current time without checking the old value. Use it where the open should be
         * stamped but no answer is needed.
         */
        protected void update(String path) {
            String key = "in24Hours_" + path;
            sharePrefsHelper.setLong(key, System.currentTimeMillis());
        }
    }

    private final int dismissTime = 3500;
    private final int dismissTime2 = 5000;
    private final int dismissTime3 = 3000;
    private final int dismissTimeTalkBack = 5000;

    private SearchingDialog searchingDialog = null;

    private XSpaceUpdateHelper mXSpaceUpdateHelper = null;

    private final AbstractToolbar.Callback titleToolbarCallback = new AbstractToolbar.Callback() {

        @Override
        public boolean onItemClicked(AbstractToolbar toolbar, int position) {
            // While the More dialog is visible, a toolbar tap only closes it and is consumed. The
            // item's own action does not run.
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
                return true;
            }
            onTitleToolbarItemClicked(toolbar, position);
            return true;
        }

        @Override
        public boolean onItemCheckedChanged(AbstractToolbar toolbar, int position, boolean isChecked, boolean fromUser) {
            onTitleToolbarItemCheckedChanged(toolbar, position, isChecked);
            // Keeps the checked state of the same item in step on both toolbars. The check skips
            // items that only the title toolbar has.
            if (mBinding.yozotxtBottomToolBar.containsItem(position)) {
                mBinding.yozotxtBottomToolBar.setItemChecked(position, isChecked);
            }
            return true;
        }
    };

    private final BottomToolbar.Callback bottomToolbarCallback = new BottomToolbar.Callback() {
        @Override
        public boolean onItemClicked(AbstractToolbar toolbar, int position) {
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
                return true;
            }
            onBottomToolbarItemClicked(toolbar, position);
            return true;
        }

        @Override
        public boolean onItemCheckedChanged(AbstractToolbar toolbar, int position, boolean isChecked, boolean fromUser) {
            onBottomToolbarItemCheckedChanged(toolbar, position, isChecked);
            // Mirrors a bottom toolbar check onto the title toolbar, but only for items the title
            // toolbar also has.
            if (mBinding.yozotxtTitleToolbar.containsItem(position)) {
                mBinding.yozotxtTitleToolbar.setItemChecked(position, isChecked);
            }
            return true;
        }

        @Override
        public void changeTextSize(TextView tv, float size) {
        }
    };

    private Toast toast = null;

    /**
     * -1 means no orientation has been recorded yet.
     */
    private int currentScreenOrientation = -1;
    /**
     * null means the earlier orientation is not yet known, as distinct from true or false.
     */
    private Boolean isPortraitBefore = null;

    private TxtScaleMotionHelper txtScaleMotionHelper;

    private TxtSearchControl txtSearchControl;

    private int titleHeight;
    private String mFileName;
    private String mFileUriTag;
    String docId = "";
    String docTitle = "";

    private ProgressDialog dlg = null;
    boolean isReadModeBeforeRead = true;
    boolean readFromCurrentPage = false;

    boolean isContentEmpty = false;

    private Runnable onKeyboardVisibleCallback;
    protected int mScreenHeight;
    protected int mScreenWidth;
    private AutoSaveHandle mAutoSaveHandle;
    private OrientationEventListener orientationEventListener;
    private CutoutPadder matchDisplayCutoutModeHelper;
    private ActivityMultiWindowHelper multiWindowHelper;
    private ContentObserver contentObserver;
    private Snackbar favoriteCompleteSnackbar;
    private VTipsPopupWindow favoriteGuideToast;
    private VTipsPopupWindow multiTaskToast;
    private boolean isFirstShowFavoriteToast = false;

    private final Runnable forceRefreshWindowRunnable = new Runnable() {
        private void refreshWindow() {
            InsetsUtils.forceRefreshWindow(getWindow());
        }

        @Override
        public void run() {
            // Posts the refresh instead of running it inline, so it runs on a later pass of the
            // handler's message loop.
            mHandler.post(this::refreshWindow);
        }
    };

    private boolean isActivityVisible = true;

    /**
     * One decimal place with at least one integer digit. For example, 12 gives "12.0" and 0.5
     * gives "0.5".
     */
    private final DecimalFormat df = new DecimalFormat("#0.0");


    boolean isMaxMin = false;

    TalraVelHelper talraVelHelper;

}

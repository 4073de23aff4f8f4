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
import com.syrotro.talraVel.TalraVelHelper;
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
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.TransactionTooLargeException;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import androidx.databinding.DataBindingUtil;
import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.txtreader.tool.StringUtil;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.fragment.MDFileFragment;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.txtreader.view.PageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.txtreader.view.Paragraph;
import com.syrotro.widget.ContentFileSettingDialog;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.syrotro.ui.device.WindowInsetListener;
import app.util.DialogFactory;
import com.google.gson.Gson;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.dialog.ExportPdfProgressDialog;
import com.syrotro.dialog.PrintLoadingDialog;
import com.syrotro.utils.BlockUtil;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.FontFileParseHelper;
import com.syrotro.xspace.XSpaceNotifyHelper;
import com.syrotro.xspace.XSpaceUpdateListener;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.utils.FileOpenHelper;
import java.io.FileInputStream;
import java.util.Comparator;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.dao.FileFavoriteInfo;
import com.syrotro.favorite.FavoriteNotifyHelper;
import app.util.AwManager;
import emo.commonkit.image.ImageToFile;
import org.litepal.LitePal;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.animation.PathInterpolator;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import emo.main.OpenFileLoadingDialog;
import android.graphics.Insets;
import android.view.animation.AnimationUtils;
import com.syrotro.utils.ContentProviderFileUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.utils.ClipboardUtil;
import com.syrotro.vivo.setting.UpgradeActivity;
import com.syrotro.vivo.txtreader.undo.TxtUndoManager;
import java.io.IOException;
import java.io.Closeable;
import java.io.RandomAccessFile;
import java.util.Vector;
import android.graphics.PointF;
import android.os.Message;
import androidx.annotation.Nullable;
import emo.commonkit.Units;
import android.app.Activity;
import android.util.AttributeSet;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import com.syrotro.AppFrameViewFactory;
import com.syrotro.dialog.UserAgreementDialog;
import com.syrotro.widget.PermissionDetainmentDialog;
import com.syrotro.widget.PermissionUseDirecte;
import emo.main.ExportPdfLoadingVDialog;
import androidx.core.app.ActivityCompat;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.ui.widget.FIleInfoBottomDialog;
import android.os.Vibrator;
import android.widget.AdapterView;
import android.widget.ListView;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.VivoComponent;
import com.syrotro.ui.entity.AutoSaveEntity;
import com.syrotro.vivo.txtreader.ui.adapter.ListAdapter;
import com.syrotro.vivo.txtreader.ui.dialog.CommonListDialog;
import emo.doors.info.DoorsInfoAccessor;
import android.graphics.RectF;
import android.widget.ProgressBar;
import androidx.appcompat.widget.AppCompatTextView;
import com.syrotro.ui.device.ProgressBarStyler;
import com.syrotro.vivo.txtreader.beans.TextSelectedInfo;
import com.syrotro.vivo.txtreader.model.TxtContentRequestHandle;
import com.syrotro.vivo.txtreader.ui.widget.TxtScaleOperateView;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import android.os.RecoverySystem;
import com.syrotro.PrintHelper;
import com.syrotro.dialog.ExportPdfResultPhoneDialog;
import com.syrotro.dialog.FileSaveCompletePhoneVDialog;
import app.util.StoragePaths;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import android.text.format.DateUtils;
import com.syrotro.vivo.txtreader.ui.dialog.MessageDialog;
import com.report.OS3_1Parameter;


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

    private String mFilePath = null;
    private String mRealFilePath = null;
    private TxtMainActivityNormal instance;
    private int usableHeight;
    WindowManager windowManager;
    private OpenTxtFileInfo openTxtFileInfo;
    ExportPdfFormVivoTask exportPdfFormVivoTask;
    private FileSaveHintPhoneVDialog fileSaveHintPhoneVDialog;

    private boolean mIsTopStatusBarShow_VersionCodes30 = false;
    private boolean mNeedPublicSave = true;
    private boolean mIsWhiteList = false;
    private String mContentFileTempPath;

    private boolean isCacheFile = false;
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
    public static int defFontColor = Color.BLACK;
    public static boolean recordRecentOpenFile = false;
    private final Handler mHandler = new Handler(TxtMainActivityNormal.this);

    protected boolean fontParsed = false;

    private SelectionInfo mSelection = null;



    private class FileContentRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isTopActivityInBackstack()) return;
            long textLimitCount = 0;
            try {
                textLimitCount = intent.getLongExtra("textLimitCount", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTaskGetText = new ProcessGetTxtTextTask(TxtMainActivityNormal.this, textLimitCount);
            mTaskGetText.execute(); // 在新的线程中获取内容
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
    private boolean mThirdOpen = false;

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
                PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(),3,3);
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
    private long startOpenTime = 0L;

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
                PushSdkHelper.getInstance().bindSdk(this,3,3);
                android.util.Log.i(TAG, "bindSdk, ok.");
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "适配点2, exception.", e);
            ErrorLogger.writeException(e);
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
         * The current time is written before the comparison, so every call restarts the 24-hour
         * window. The result is true if the previous call was less than a day ago. The first call
         * sees 0 and returns false.
         */
        protected boolean in24Hours(String dialogTypeName) {
            String preferencesKey = "in24Hours_" + dialogTypeName;
            long lastTime = sharePrefsHelper.getLong(preferencesKey, 0);
            sharePrefsHelper.setLong(preferencesKey, System.currentTimeMillis());
            return System.currentTimeMillis() - lastTime < DateUtils.DAY_IN_MILLIS;
        }

        /**
         * Records the current time without checking the previous one.
         */
        protected void update(String dialogTypeName) {
            String preferencesKey = "in24Hours_" + dialogTypeName;
            sharePrefsHelper.setLong(preferencesKey, System.currentTimeMillis());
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
    private String mFileName = null;
    private String mFileUriTag;

    String docId;
    String docTitle = "";

    private ProgressDialog dlg = null;
    boolean isReadModeBeforeRead = true;
    boolean readFromCurrentPage;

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
        @Override
        public void run() {
            mHandler.post(this::refreshWindow);
        }

        private void refreshWindow() {
            InsetsUtils.forceRefreshWindow(TxtMainActivityNormal.this.getWindow());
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

    private void changeEditMode(boolean edit) {
        final AbstractToolbar yozotxtTitleToolbar = mBinding.yozotxtTitleToolbar;
        ContentDescriptionUtils.setTextViewType(yozotxtTitleToolbar);
        // The two toolbar item sets are swapped: read-mode items show only outside edit mode, and
        // edit-mode items only inside it.
        yozotxtTitleToolbar.setItemVisible(getTitleToolbarVisibleItem(true), !edit);
        yozotxtTitleToolbar.setItemVisible(getTitleToolbarVisibleItem(false), edit);

        mBinding.yozotxtBottomToolLayout.setVisibility(edit ? View.GONE : View.VISIBLE);
        changeBottomToolbarStyle();
        if (edit) {
            // Entering edit mode also hides the font zoom box, so it cannot stay open over the
            // editor.
            showZoomFontLayout(false);
        }

        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getResources().getConfiguration());
    }

    private void changeTitleIconMargin(boolean isSingleScreen, boolean isFullScreen) {
        final View returnView = mBinding.yozotxtTitleBarReturn;
        final View toolBarMenu = mBinding.yozotxtTitleToolbar;

        // The margins in dp are: single screen 30/30, otherwise wide screen 40/40, otherwise 19 at
        // the start and 20 at the end. Single screen takes precedence over wide screen.
        int startPadding = Utils.dip2px(this, isSingleScreen ? 30 : (isFullScreen ? 40 : 19));
        int endPadding = Utils.dip2px(this, isSingleScreen ? 30 : (isFullScreen ? 40 : 20));

        ViewGroup.MarginLayoutParams returnLayoutParams = (ViewGroup.MarginLayoutParams) returnView.getLayoutParams();
        // Layout params are reassigned only when the value changed, which avoids a relayout on
        // every call.
        if (returnLayoutParams.getMarginStart() != startPadding) {
            returnLayoutParams.setMarginStart(startPadding);
            returnView.setLayoutParams(returnLayoutParams);
        }

        ViewGroup.MarginLayoutParams toolBarMenuLayoutParams =
                (ViewGroup.MarginLayoutParams) toolBarMenu.getLayoutParams();
        if (toolBarMenuLayoutParams.getMarginEnd() != endPadding) {
            toolBarMenuLayoutParams.setMarginEnd(endPadding);
            toolBarMenu.setLayoutParams(toolBarMenuLayoutParams);
        }

        // The bottom toolbar gets 40dp side padding only on a wide screen; otherwise the padding
        // is reset to 0.
        final int padding = Utils.dip2px(this, isFullScreen ? 40 : 0);
        final View bottomToolBar = mBinding.yozotxtBottomToolLayout;
        bottomToolBar.setPadding(padding, bottomToolBar.getPaddingTop(), padding, bottomToolBar.getPaddingBottom());
    }

    private void changeTitleStyle(boolean read) {
        final Resources resources = getResources();
        final ImageView imageView = this.mBinding.yozotxtTitleBarReturn;
        final TextView textView = this.mBinding.yozotxtTitleBarText;
        final View titleBar = this.mBinding.yozotxtApplicationFrameTitleBar;
        final ConstraintLayout container = this.mBinding.yozotxtTitleBar;
        // Read mode passes false and edit mode passes true to both status bar helpers, matching
        // each mode's title bar background.
        if (read) {
            titleBar.setBackgroundResource(R.color.yozo_ui_txt_style_color_status_theme);
            imageView.setImageResource(R.drawable.yozo_ui_phone_toolbar_item_icon_back);
            textView.setTextColor(resources.getColor(R.color.yozo_ui_read_mode_title_text_color));

            StatusBarUtil.setStatusBarDarkTheme(this.getWindow(), false);
            ActivityStatusBarUtil.updateStatusBarStyle(this, false);
        } else {
            titleBar.setBackgroundResource(R.color.yozo_ui_edit_mode_style_color);
            imageView.setImageResource(R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark);
            textView.setTextColor(resources.getColor(R.color.yozo_ui_edit_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(this.getWindow(), true);
            ActivityStatusBarUtil.updateStatusBarStyle(this, true);
        }
    }

    private void changeZoomToastBottomMargin() {
        // The toast margin depends on whether the bottom tool bar is visible, so this must run
        // after that visibility changes.
        boolean isControlBarVisible = mBinding.yozotxtBottomToolBar.getVisibility() == View.VISIBLE;
        final int marginBottom = getResources()
                .getDimensionPixelSize(isControlBarVisible ? R.dimen.yozotxt_toast_margin_bottom_distance_controlbar : R.dimen.yozotxt_toast_margin_bottom_distance_without_controlbar);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBinding.yozotxtScalePercent.getLayoutParams();
        lp.bottomMargin = marginBottom;
        mBinding.yozotxtScalePercent.setLayoutParams(lp);
    }

    /**
     * Returns true only when the clipboard accepted the text.
     */
    private boolean copyText(String text) {
        boolean result = false;
        try {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("", text));
            result = true;
        } catch (RuntimeException e) { // 由于text可能过大，可能导致TransactionTooLargeException
            if (e.getCause() instanceof TransactionTooLargeException) {
                showToastMessage(getText(R.string.yozotxt_text_copy_too_large).toString());
            } else {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void create() {
        VivoUtils.dynamicSetTaskDescription(this);

        mIsXSpaceFile = VivoUtils.isXSpaceFile(getIntent());
        if (mIsXSpaceFile) {
            SystemConfig.NEED_AUTOSAVE = false;
        }
        try {
            mIsXSpaceApp = getIntent().getBooleanExtra("isXSpaceApp", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isYozoSetting = VivoUtils.readCommonFileSign(this,
                VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE);
        boolean isContentfileSetting = VivoUtils.readCommonFileSign(this,
                VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING);
        // Public save needs the public-save sign set and the content-file setting cleared. It is
        // then forced off below for a whitelisted caller, an XSpace file or an XSpace app.
        mNeedPublicSave = isYozoSetting && !isContentfileSetting;

        String openPackageName = "";
        try {
            // If the extra is absent this yields null rather than the empty default, and that null
            // is what reaches isWhiteListCalling.
            openPackageName = getIntent().getStringExtra("openPackageName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsWhiteList = VivoUtils.isWhiteListCalling(openPackageName);
        if (mIsWhiteList || mIsXSpaceFile || mIsXSpaceApp) {
            mNeedPublicSave = false;
        }
        mBinding = DataBindingUtil.setContentView(this, R.layout.yozotxt_layout_main);

        ActivityStatusBarUtil.setupStatusBarStyle2(this, new int[]{}
                , false);
        ActivityStatusBarUtil.setStatusBarShowOrHide(this, !UiUtil.isLandscape(this));

        TouchFeedback.AlphaLimit alphaLimit = new TouchFeedback.AlphaLimit() {
            @Override
            public float getViewAlphaMax(View v) {
                float alpha = 1.0f;
                // Only the two font buttons are capped. When disabled, touch feedback cannot raise
                // them above 0.4 alpha, so they keep looking disabled.
                if (v == mBinding.yozotxtFontReduce || v == mBinding.yozotxtFontPlus) {
                    final boolean enable = v.isEnabled();
                    alpha = enable ? 1.0f : 0.4f;
                }
                return alpha;
            }
        };
        TouchFeedback.attachAlphaFeedbackWithLimit(this, mBinding.yozotxtFontReduce, alphaLimit);
        TouchFeedback.attachAlphaFeedbackWithLimit(this, mBinding.yozotxtFontPlus, alphaLimit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.g0(false);
            immersionBar.N(R.color.yozo_ui_bottom_toolbar_bg_color);
            immersionBar.D();

            // Android 8.0 设置为明亮的导航栏模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                View decorView = window.getDecorView();
                // The current flags are read and OR-ed so the flags set by ImmersionBar above stay
                // in place.
                int ui = decorView.getSystemUiVisibility();
                ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                decorView.setSystemUiVisibility(ui);
            }
        }

        // In landscape the status bar is hidden; in portrait it is shown.
        forceStatusBarShowOrHide(!UiUtil.isLandscape(this));

        KeyboardCheckManager.assistActivity(this, this);

        int color = getResources().getColor(R.color.yozotxt_main_bg);
        bgColor = color;
        mBinding.yozotxtApplicationFrameContainer.setBackgroundColor(color);
        instance = this;
        initView();
        mBinding.yozotxtApplicationFrameTitleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                titleHeight = mBinding.yozotxtApplicationFrameTitleBar.getHeight();
                // The document is moved only when the title bar's height actually changed, so that
                // its top sits just under the title range.
                if (oldBottom - oldTop != bottom - top) {
                    setDocumentLayoutScrollY(-getTitleScrollRange(), Integer.valueOf(0));
                }

                // The listener removes itself, so titleHeight is captured and the document
                // re-offset only on the first layout pass after creation.
                mBinding.yozotxtApplicationFrameTitleBar.removeOnLayoutChangeListener(this);
            }
        });

        // mCreated is set before the file is opened, so code running during getAndOpenFile already
        // sees the activity as created.
        mCreated = true;

        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getResources().getConfiguration());

        // The open timer starts right before the file is requested, so layout and view setup above
        // are not counted.
        startOpenTime = System.currentTimeMillis();
        getAndOpenFile(getIntent());
    }

    private boolean checkScreenOrientation(int horizontal) {
        return horizontal == currentScreenOrientation;
    }

    private String checkTaskNum() {
        // Returns an empty string when there is no MDI helper.
        if (mMDIHelper != null) {
            return mMDIHelper.checkoutNum();
        }
        return "";
    }

    private void closeApp() {
        saveThumbnailToCache();
        String uri = mFileUriTag;
        // The quit tutorial is considered only for a real, non-cached, non-XSpace file with a URI.
        // Every other case closes the task at once.
        if (!mIsXSpaceFile && !isCacheFile() && uri != null && !uri.isEmpty()) {
            VivoUtils.SignDataType signDataType = VivoUtils.SignDataType.TYPE_QUIT_HINT;
            if (VivoUtils.readCommonFileSign(this, signDataType)) {
                LottieAnimationView animationView = new LottieAnimationView(this);
                NightModeHelper.setViewNightMode(this, animationView, 0);
                String language = Locale.getDefault()
                        .getLanguage();
                // Any language other than Chinese falls back to the English assets.
                animationView.setImageAssetsFolder(language.equals("zh") ? "first_quit_images" : "first_quit_images_en");
                animationView.setAnimation(language.equals("zh") ? "first_quit_tutorial.json" : "first_quit_tutorial_en.json");
                animationView.setRepeatCount(ValueAnimator.INFINITE);
                animationView.playAnimation();

                BottomTipDialog.showDialog(this, animationView, null, this.getResources()
                                .getString(R.string.yozo_ui_quit_hint), this.getResources()
                                .getString(R.string.yozo_ui_check_immediately), this.getResources()
                                .getString(R.string.yozo_ui_know),
                        new BottomTipDialog.Callback() {
                            @Override
                            public void onBtn1Clicked() {
                                VivoUtils.skipVivoFileManager(TxtMainActivityNormal.this, mFilePath, true);
                                mParentTaskId = -1;
                                finishAndRemoveTask();
                            }

                            @Override
                            public void onBtn2Clicked() {
                                finishAndRemoveTask();
                            }
                        });
                // The sign is cleared as soon as the dialog is shown, so the tutorial appears at
                // most once, whichever button is pressed.
                VivoUtils.writeCommonFileSign(this, signDataType, false);
            } else {
                finishAndRemoveTask();
            }
        } else {
            finishAndRemoveTask();
        }
    }

    private void closeMultiTaskToast() {
        if (multiTaskToast != null && multiTaskToast.isShowing()) {
            multiTaskToast.dismiss();
            // The reference is dropped only when the toast was showing; a hidden toast stays
            // referenced.
            multiTaskToast = null;
        }
    }

    private void contentFileSave(String filePath, Runnable callback) {
        mFilePath = filePath;
        // The real path is updated too, so later saves go to the newly chosen location.
        mRealFilePath = mFilePath;
        int index = mFilePath.lastIndexOf('/');
        // The name is the part after the last '/', e.g. "/sdcard/a/b.txt" gives "b.txt". A path
        // with no '/' is used whole.
        mFileName = index == -1 ? mFilePath : mFilePath.substring(index + 1);
        mFilenameView.setText(StringUtil.getNameWithoutDot(mFileName));
        txtModel.setFilePath(mFilePath);
        new SaveTask(null, callback).execute();
    }

    private void createScrollView() {
        mBinding.yozotxtBottomToolLayout.setVisibility(View.VISIBLE);
        try {
            txtScrollView = new TxtScrollView(this, txtModel, this, mScreenWidth, mScreenHeight);
            txtScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // -1, -1 adds the view as MATCH_PARENT in both dimensions.
            mBinding.yozotxtApplicationFrameContainer.addView(txtScrollView, -1, -1);
            setupScaleMotionProxy(mBinding.yozotxtApplicationFrameContainer, txtScrollView, true);
            updateSeekBarValue();
            txtScrollView.goToPage(0, 0, 0);
            txtScrollView.showDocument();
            txtModel.setMarkOffset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mFileUriTag != null &&!mFileUriTag.isEmpty()){
            firstShowSlidingToast();
        }
        showTaskBubble();
        processFavorite(0);
    }

    private void createTurnView() {
        try {
            pageTurnView = new PageTurnView(this, txtModel, this, mScreenWidth, mScreenHeight);
            mBinding.yozotxtApplicationFrameContainer.addView(pageTurnView);
            updateSeekBarValue();
            SharedPreferences pr = getPreferences(MODE_PRIVATE);
            long oldLength = pr.getLong(mFileName + "Length", 0);
            long fileLength = txtModel.getFileLength();
            // A saved position is restored only when the stored length equals the current file
            // length. A missing entry reads as 0, which matches only an empty file, and then
            // restores paragraph 0 and mark 0.
            if (oldLength == fileLength) {
                int firstPara = pr.getInt(mFileName + "FirstPara", 0);
                long markOffset = pr.getLong(mFileName + "MarkOffset", 0);
                txtModel.setFirstParaAndMark(firstPara, markOffset);
                int pagePosition = txtModel.getPageIndexByParaIndex();
                // The page image flag is reset before jumping, so the restored page is drawn fresh
                // rather than taken from an earlier image.
                pageTurnView.resetPageImageFlag();
                pageTurnView.gotoPage(pagePosition);
            } else {
                pageTurnView.gotoPage(0);
                txtModel.setMarkOffset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐私声明dismiss
     */
    private boolean dismissPrivacyDialog() {
        // Returns true only if a visible dialog was actually dismissed, so callers can tell
        // whether the event was consumed.
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            return true;
        }
        return false;
    }

    private void dispose() {
        if (txtModel != null) {
            txtModel.dispose();
        }

        if (pageTurnView != null) {
            pageTurnView.dispose();
        }

        // MainTool is always disposed, even when no model or page view was created.
        MainTool.dispose();
    }

    private void changeTitleBackButtonUIParams(View yozotxtTitleBarReturn, boolean isSingleScreen) {
        if (yozotxtTitleBarReturn != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) yozotxtTitleBarReturn.getLayoutParams();
            layoutParams.setMarginStart(getResources().getDimensionPixelSize(isSingleScreen ? R.dimen.yozo_title_tool_item_margin_start_land : R.dimen.yozo_title_tool_item_margin_start));
            // The back button is kept square: width and height come from the same dimension.
            layoutParams.height = layoutParams.width = getResources().getDimensionPixelSize(isSingleScreen ? R.dimen.yozo_title_tool_item_size_land : R.dimen.yozo_title_tool_item_size);
            yozotxtTitleBarReturn.requestLayout();
        }
    }

    private void changeUIParams(int configuration) {
        if (mBinding == null) {
            return;
        }

        // The title height follows the passed configuration, while the icon margins and item sizes
        // below follow the activity's current landscape state.
        final boolean single = UiUtil.isLandscapeOrientation(this, configuration);

        int titleHeight = getResources().getDimensionPixelSize(single ? R.dimen.yozo_ui_toolbar_height_land : R.dimen.yozo_ui_toolbar_height);
        final int paddingTop = getTitleWrapPaddingTop();
        titleHeight += paddingTop;

        ViewGroup.MarginLayoutParams titleBarLayoutParams = (ViewGroup.MarginLayoutParams) mBinding.yozotxtApplicationFrameTitleBar.getLayoutParams();
        // Both the layout height and the titleHeight field get the toolbar height plus the top
        // padding.
        titleBarLayoutParams.height = this.titleHeight = titleHeight;
        View titleBar = mBinding.yozotxtApplicationFrameTitleBar;
        titleBar.setPadding(titleBar.getPaddingLeft(), paddingTop, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBar.setLayoutParams(titleBarLayoutParams);

        final boolean isSingleScreen = UiUtil.isLandscape(this);
        changeTitleIconMargin(isSingleScreen, UiUtil.isLargeScreen(this));

        changeTitleToolbarItemUIParams(isSingleScreen);

        changeBottomToolbarStyle();
    }

    private void changeTitleToolbarItemUIParams(boolean single) {
        final int size = getResources().getDimensionPixelSize(single ? R.dimen.yozo_title_tool_item_size_land : R.dimen.yozo_title_tool_item_size);
        ViewGroup.MarginLayoutParams returnLayoutParams =
                (ViewGroup.MarginLayoutParams) mBinding.yozotxtTitleBarReturn.getLayoutParams();
        returnLayoutParams.width = size;
        returnLayoutParams.height = size;
        TypedArray items = getResources().obtainTypedArray(R.array.yozo_ui_title_toolbar_items);
        // Each toolbar entry takes five array slots, and only the first slot of each group holds
        // the view id.
        for (int i = 0, length = items.length(); i < length; i += 5) {
            int id = items.getResourceId(i, 0);
            // A slot with no resource reads as 0 and is skipped, as is an id with no matching view
            // in the title bar.
            if (id > 0) {
                View child = mBinding.yozotxtApplicationFrameTitleBar.findViewById(id);
                if (child != null) {
                    ViewGroup.MarginLayoutParams childLayoutParams =
                            (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    childLayoutParams.width = size;
                    childLayoutParams.height = size;
                }
            }
        }

        // The TypedArray must be recycled after use; the items read above are not used past this
        // point.
        items.recycle();
    }

    /**
     * 控制显示/隐藏 缩放框
     */
    private void changeZoomLayoutVisibility(boolean show) {
        if (show) {
            // Showing the zoom layout needs a Boolean true tag; any other tag, or none, blocks it.
            // Hiding is always allowed.
            if (!(mBinding.yozotxtZoomFontLayout.getTag() instanceof Boolean)
                    || !(Boolean) mBinding.yozotxtZoomFontLayout.getTag()) {
                return;
            }
        }
        showZoomFontLayout(show);
    }

    /**
     * 用其他应用打开当前文件.
     */
    private class OtherOpenRunnable implements Runnable {
        @Override
        public void run() {
            // Nothing is opened when no file path is known, either null or empty.
            if (mFilePath != null && !mFilePath.equals("")) {
                MDFileFragment.otherAppOpen(TxtMainActivityNormal.this,
                        "text/plain", mFilePath);
            }
        }
    }

    /**
     * 通过系统分享当前文件.
     */
    private class FileSharingRunnable implements Runnable {
        @Override
        public void run() {
            ArrayList<String> paths = new ArrayList<>();
            // Only the current document is shared.
            paths.add(mFilePath);
            FileSystemShare.shareChooseSystemFiles(mIsXSpaceFile, mFilePath,paths, TxtMainActivityNormal.this);
        }
    }

    /**
     * 进行搜索操作.
     *
     * @param query 搜索内容
     */
    private void doSearch(String query) {
        if (query.length() > 0) {
            // Any previous search is quit before the new one starts, so results do not pile up.
            // Empty input only shows a toast and leaves mIsSearched unchanged.
            searchQuit();
            View viewById = findViewById(R.id.yozo_vivo_title_bar_view_search);
            if (viewById != null) {
                viewById.requestFocus();
            }
            searchStart(query);
            // 标志已经进行过一次搜索了.
            mIsSearched = true;
        } else {
            showToastMessage(getResources().getString(R.string.yozo_ui_search_input_find_content));
        }
    }

    private void doCheckReRead(Intent intent) {
        isScreenReRead = false;
        try {
            // isScreenReRead stays false if the extra cannot be read.
            isScreenReRead = intent.getBooleanExtra("key_update_re_read", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (talraVelHelper != null) {
            talraVelHelper.setIsScreenReRead(isScreenReRead);
        }

        if (isScreenReRead) {
            connectTalraVel(false);
        }
    }

    private void doFinish() {
        // The read offset is saved first, then the observer is dropped. Nulling it keeps a second
        // call from unregistering it again.
        saveReadOffset();
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        dispose();
        if (recordRecentOpenFile && mFilePath != null && !mFilePath.isEmpty()) {
            WriteFilePath(this, mFilePath, true);
        }
        // Set last, once cleanup and the recent-file record are done.
        mFinished = true;
    }

    private void doOpen(boolean trimSpace) {
        mOpenTask = new OpenTask(trimSpace);
        mOpenTask.execute();
        // Set as soon as the task is queued, before it finishes opening.
        mIsOpen = true;
    }

    private void doOtherOpen() {
        morDialogProcess(R.string.yozo_ui_save_message_open, R.string.yozopdf_more_other_dialog_open,
                new OtherOpenRunnable());
    }

    private void doShare() {
        ReportHelper.reportButtonClick(ReportHelper.BtnName.SHARE.getName(), ReportHelper.DocType.TXT.getType(), null, null, null);
        morDialogProcess(R.string.yozo_ui_save_message_open, R.string.yozo_ui_share, new FileSharingRunnable());
    }

    private void enterEditMode(boolean showSoft, boolean clearSelection) {
        if (txtScrollView != null) {
            txtScrollView.changeTxtMode(false, showSoft, clearSelection);
            changeEditMode(true);
            changeTitleStyle(false);
            ReportHelper.reportEnterEditMode(5);
            // Save is enabled only while the model reports unsaved changes.
            mBinding.yozotxtTitleToolbar.setItemEnabled(R.id.yozo_ui_toolbar_button_save, txtModel.mustSave());
            updateToolBarStatus();
        }
        changeTalraVelFabVisibility(true);
    }

    private void enterEditModeAnim() {
        enterEditModeAnim(false, true);
    }

    private void enterEditModeAnim(boolean showSoft, boolean clearSelection) {
        Runnable runnable = () -> {
            enterEditMode(showSoft, clearSelection);
            showEditModeInAnim(null);
        };
        // With the title bar shown, the read-mode bars animate out first, and edit mode is entered
        // once that ends. Otherwise it switches at once.
        if (mIsShowTitleBar) {
            showZoomFontLayout(false, true);
            showReadModeOutAnim(runnable);
        } else {
            runnable.run();
        }
        changeTalraVelFabVisibility(true);
    }

    private void enterReadMode() {
        txtScrollView.changeTxtMode(!txtScrollView.isReadMode());
        changeEditMode(false);
        changeTitleStyle(true);
        changeTalraVelFabVisibility(false);
        // The report takes the text after the last dot, e.g. "a.b.txt" gives "txt". A name with no
        // dot is sent whole.
        String[] ss = mFileName.split("\\.");
        ReportHelper.reportEnterReadMode(ss[ss.length - 1], "2");
    }

    private void enterReadModeAnim() {
        showEditModeOutAnim(() -> {
            enterReadMode();
            showReadModeInAnim(null);
        });
        changeTalraVelFabVisibility(false);
    }

    private void enterTalraVelMode() {
        Log.d("TxtMainActivity",
                "----------------------enterTalraVelMode----------------------" + readFromCurrentPage);
        originFileUri = TalraVelHelper.getOriginFileUri(this, getIntent(), mRealFilePath);
        docId = TalraVelHelper.getFileId(mFilePath);
        docTitle = StringUtil.getNameWithoutDot(mFileName);
        // Saving as txt starts even when the helper then declines to enter read-aloud mode.
        talraVelHelper.startSaveAsTxt();
        if (!talraVelHelper.isNeedEnterReadMode()) {
            return;
        }
        TalraVelHelper.isInTalraVelMode = true;
        exitSearchForTalraVel();
        txtScrollView.clearSelection();
        changeTalraVelSeparatorVisibility();
        showZoomFontLayout(false);
        // 朗读只在阅读模式下进行,记录进入前的模式以便退出时恢复
        isReadModeBeforeRead = !isInEditMode();
        if (!isReadModeBeforeRead) {
            enterReadMode();
        }
        if (mBinding.yozotxtApplicationFrameTitleBar.getDisplayedChild() != 2) {
            mBinding.yozotxtApplicationFrameTitleBar.setDisplayedChild(2);
            mBinding.yozotxtBottomToolLayout.setVisibility(View.GONE);
        }
        changeTalraVelFabVisibility(true);
        mBinding.yozotxtApplicationFrameTitleBar.setBackgroundColor(Color.WHITE);
        StatusBarUtil.setStatusBarDarkTheme(getWindow(), true);
        mBinding.yozotxtApplicationFrameTitleBar.findViewById(R.id.yozotxt_screen_mode_exit)
                .setOnClickListener(view -> onTalraVelExitClicked(view));
        txtScrollView.setTalraVelLimitTopY(talraVelHelper.getLimitTopY());
        // When not reading from the current page, the view goes back to the top, offset by the
        // title height when the title bar is shown.
        if (!readFromCurrentPage) {
            if (mIsShowTitleBar) {
                setDocumentLayoutScrollY(-titleHeight);
            }
            txtScrollView.fastScrollTo(0);
        }
        changeTalraVelSeparatorVisibility();
    }

    private void enterSearch() {
        ReportHelper.reportButtonClick(ReportHelper.BtnName.SEARCH.getName(), ReportHelper.DocType.TXT.getType(), null, null, null);
        mIsSearched = false;
        mIsSearchState = true;
        mBinding.yozotxtApplicationFrameTitleBar.setDisplayedChild(1);
        AnimationUtil.bottomToolbarSlideOutHide(mBinding.yozotxtBottomToolLayout, null);
        onKeyboardVisibleCallbackOnce(() ->
                AnimationUtil.showOrHideNoAnimation(mBinding.yozotxtBottomToolLayout, false));
        showInputNow(mReadEditSearch);
        showZoomFontLayout(false);
        changeFindOrientationLayout();
    }

    private void exitTalraVelMode() {
        exitTalraVelMode("");
    }

    private void exitTalraVelMode(String s) {
        Log.d("TxtMainActivity", "----------------------exitTalraVelMode----------------------");
        TalraVelHelper.isInTalraVelMode = false;
        // 重新朗读时不恢复界面
        boolean reRead = s != null && s.equals("reRead");
        if (!reRead) {
            mBinding.yozotxtApplicationFrameTitleBar.setDisplayedChild(0);
            StatusBarUtil.setStatusBarDarkTheme(getWindow(), false);
            showTaskBubble();
        }
        changeTalraVelFabVisibility(false);
        txtScrollView.clearSelection();
        txtScrollView.postInvalidate();
        // If read-aloud was entered from edit mode, edit mode is entered again. Otherwise the
        // read-mode bars are shown.
        if (isReadModeBeforeRead) {
            if (!reRead) {
                changeEditMode(false);
                showTitleView();
                showAllBars(true, true);
            }
        } else if (!reRead) {
            enterEditModeAnim();
            showAllBars(true, true);
        }
        txtScrollView.resetTalraVelSelection();
    }

    private GoToInfo getGoToInfo(OpenTxtFileInfo openTxtFileInfo) {
        int pageIndex = 0;
        float yDistance = 0F;

        long readOffset = openTxtFileInfo.getReadOffset();
        // The mark is set from the saved offset before getMarkOffsetPageAndLine is read as {page,
        // line}.
        txtModel.setMark(readOffset);
        int[] markOffsetPageAndLine = getMarkOffsetPageAndLine();
        pageIndex = markOffsetPageAndLine[0];
        int lineNum = markOffsetPageAndLine[1];
        Loger.d("open readOffset = " + readOffset + ", lineNum = " + lineNum);
        PageView pageView = txtModel.getPage(pageIndex);
        yDistance = pageView != null ? ((lineNum * 1.0f) / (pageView.getMaxLine())) : 0;
        return new GoToInfo(pageIndex, yDistance);

    }

    static class GoToInfo {
        final int pageIndex;
        final float yDistance;

        GoToInfo(int pageIndex, float yDistance) {
            this.pageIndex = pageIndex;
            this.yDistance = yDistance;
        }

        public boolean shouldShow(View txtScrollLayout) {
            if (pageIndex <= 0) {
                return false;
            }
            if (pageIndex == 1) {
                Rect rect = new Rect();
                txtScrollLayout.getDrawingRect(rect);
                int height = rect.height();
                // A zero height means the view has not been measured yet, so the jump is offered
                // without the half-height test.
                if (height == 0) {
                    return true;
                }
                // On page 1 the jump is offered only when yDistance, scaled by the drawing height,
                // is at least half that height, e.g. height 800 gives a threshold of 400. Page 0 or
                // less is never offered.
                return !(yDistance * height < height >> 1);
            }
            return true;
        }
    }

    private void exitSearchForTalraVel() {
        // Does nothing outside search state. Otherwise clears every search and replace field
        // before hiding the keyboard.
        if (!mIsSearchState) {
            return;
        }

        searchQuit();
        mBinding.yozotxtApplicationFrameTitleBar.setDisplayedChild(0);
        mBinding.yozotxtSearchResult.setVisibility(View.GONE);
        mReadEditSearch.setText("");
        mSearchProgress.setText("");
        mWriteEditSearch.setText("");
        mWriteEditReplace.setText("");
        mIsSearchState = false;

        hideInput();
    }

    private void firstShowSlidingToast() {
        if (!isFirstShowFavoriteToast) {
            return;
        }

        // The favorite guide appears after a 500 ms delay, and only when isFirstShowFavoriteToast
        // is set.
        mHandler.postDelayed(() -> {
            showFavoriteGuideToast();
        }, 500L);
    }

    private String getFilePathToReport() {
        if (mFilePath == null) {
            try {
                String dataString = getIntent().getStringExtra("data");
                if (dataString != null && dataString.startsWith("content://")) {
                    mFilePath = FileUtil.getRealPath(this, Uri.parse(dataString));
                    return mFilePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFilePath;
    }

    private String getFindText() {
        // The read-mode field is used while it is visible. Otherwise the write-mode field is used.
        return mReadEditSearch != null && mReadEditSearch.isShown() ? mReadEditSearch.getEditableText().toString()
                : String.valueOf(mWriteEditSearch.getText());
    }

    private void getAndOpenFile(Intent intent) {
        // A local path is its own real path and needs no public save. Otherwise the file is
        // treated as a third-party open and read through its provider.
        if (getFilePath(intent)) {
            mRealFilePath = mFilePath;
            mNeedPublicSave = false;
            mThirdOpen = false;
            open(intent);
            WriteActionLog.onEvent(this, "OPEN_FILE", intent.toString());
        } else {
            WriteActionLog.onEvent(this, "OPEN_CONTENT_FILE", intent.toString());
            mThirdOpen = true;
            getProviderFile(intent);
        }
    }

    private boolean getFilePath(Intent intent) {
        try {
            String filePath = intent.getStringExtra("File_Path");
            // Sources are tried in order: a File_Path extra only if the file exists, then
            // File_Path_Extra on N and later without an existence check, then the decoded intent
            // data. Any exception yields false.
            if (filePath != null && new File(filePath).exists()) {
                mFilePath = filePath;
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String filePathExtra = intent.getStringExtra("File_Path_Extra");
                if (filePathExtra != null && filePathExtra.length() > 0) {
                    mFilePath = filePathExtra;
                    return true;
                }
            }
            String dataString = Uri.decode(intent.getDataString());
            if (dataString != null) {
                if (dataString.startsWith("file:")) {
                    int index = dataString.indexOf("file:");
                    if (index >= 0) {
                        // 跳过 "file://" 前缀
                        index += 7;
                        mFilePath = dataString.substring(index);
                        return true;
                    }
                } else if (new File(dataString).exists()) {
                    mFilePath = dataString;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getFileName(String path) {
        String decoded = Uri.decode(path);
        // The name is the decoded text after the last '/', e.g. "/sdcard/a%20b.txt" gives "a
        // b.txt". A non-empty XSpace name replaces it.
        String name = decoded.substring(decoded.lastIndexOf("/") + 1);
        Intent intent = getIntent();
        if (VivoUtils.isXSpaceFile(intent)) {
            String xSpaceFileName = VivoUtils.getXSpaceFileName(intent);
            if (!TextUtils.isEmpty(xSpaceFileName)) {
                name = xSpaceFileName;
            }
        }
        return FileUtil.checkValidFileName(name);
    }

    /**
     * 获取可以打开纯文本文件的其他应用.
     */
    @SuppressLint("WrongConstant")
    private List<Map<String, Object>> getAppInfo() {
        List<Map<String, Object>> list = new ArrayList<>();
        new ArrayList<>();
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // A sample text/plain file URI is used only to ask which activities can view plain
            // text.
            String path = Environment.getExternalStorageDirectory() + File.separator + "example.txt";
            Uri uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, "text/plain");
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
            for (ResolveInfo info : resolveInfos) {
                Map<String, Object> map = new HashMap<>();
                ActivityInfo activityInfo = info.activityInfo;
                // This app, the two browser packages and one QQ activity are left out of the list.
                if (activityInfo.packageName.equals("com.syrotro.vivo.txtreader")
                        || activityInfo.packageName.equals("com.vivo.browser")
                        || activityInfo.packageName.equals("com.vivo.minibrowser")
                        || "com.tencent.mobileqq.activity.JumpActivity".equals(activityInfo.name)) {
                    continue;
                }
                map.put("app_name", info.loadLabel(packageManager).toString());
                Intent openIntent = new Intent("android.intent.action.VIEW");
                openIntent.addFlags(541065216);
                openIntent.setDataAndType(uri, "text/plain");
                openIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                map.put("packageName", activityInfo.packageName);
                map.put("className", activityInfo.name);
                map.put("app_type", "text/plain");
                map.put("appIcon", activityInfo.loadIcon(packageManager));
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private int[] getBottomToolbarVisibleItem() {
        boolean orientationChangeable = UiUtil.isOrientationChangeable(this);
        boolean xSpaceFile = VivoUtils.isXSpaceFile(getIntent());
        boolean favoriteSupport = VivoUtils.isFavoriteSupport(this);
        // Favorite is offered only for non-XSpace files when favorites are supported. The first
        // slot is change-orientation or lock-orientation.
        if (!xSpaceFile && favoriteSupport) {
            return new int[]{orientationChangeable ? R.id.yozo_ui_bottom_toolbar_screen_change_orientation
                    : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, R.id.yozo_ui_bottom_toolbar_font_size,
                    R.id.yozo_ui_bottom_toolbar_share, R.id.yozo_ui_bottom_toolbar_favorite,
                    R.id.yozo_ui_bottom_toolbar_search};
        }
        return new int[]{orientationChangeable ? R.id.yozo_ui_bottom_toolbar_screen_change_orientation
                : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, R.id.yozo_ui_bottom_toolbar_font_size,
                R.id.yozo_ui_bottom_toolbar_share, R.id.yozo_ui_bottom_toolbar_search};
    }

    private void docChanged() {
        if (talraVelHelper != null && TalraVelHelper.isInTalraVelMode) {
            multiWindowHelper.getWindowingMode();
        }
    }

    private void doReLayout() {
        // No relayout while the open task has not finished, or while a previous layout is still in
        // progress.
        if (mOpenTask != null && mOpenTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        if (layoutTask != null && isDoLayout) {
            return;
        }

        isDoLayout = true;

        // The model is resized before the layout task is created. The task takes the keyboard
        // state as it is at this moment.
        txtModel.resetSize(mScreenWidth, mScreenHeight, UiUtil.isLandscapeWindowed(this));
        layoutTask = new LayoutTask(keyboardVisible);
        layoutTask.execute();
    }

    private int[] getMarkOffsetPageAndLine() {
        long markOffset = txtModel.getMarkOffset();
        //半页或全页的页码
        int mPage = 0;
        //行数
        int mLine = 0;

        //本段段落
        List<Paragraph> allParagraphs = txtModel.getAllParagraphs();

        //找到段落及段内行号
        int ipara = 0;
        int iline = 0;
        boolean paraFound = false;
        for (; ipara < allParagraphs.size(); ipara++) {
            Paragraph p = allParagraphs.get(ipara);
            if (p.getStartOffset() > markOffset || markOffset > p.getEndOffset()) {
                //不在本段
                continue;
            }

            if (markOffset == p.getEndOffset() && ipara < allParagraphs.size() - 1) {
                //markOffset为上段的终点且不是末段
                continue;
            }

            if (!p.breakTextOk()) {
                p.breakText(txtModel.getPaint(), txtModel.getVisibleWidth());
            }
            long startOffset = p.getStartOffset();
            List mLines = p.mLines;
            for (int i = 0; i < mLines.size(); i++) {
                int[] seg = (int[]) mLines.get(i);
                long segMarkStart = seg[0] + startOffset;
                long segMarkEnd = seg[1] + startOffset;
                if (segMarkStart <= markOffset && markOffset < segMarkEnd) {
                    iline = i;
                    break;
                }
            }
            paraFound = true;
            break;
        }
        if (!paraFound) {
            ipara = 0;
            iline = 0;
        }

        //找页码
        int rPage = 0;
        int rseg = 0;

        List<PageView> allPages = txtModel.getAllPages();
        for (int i = 0; i < allPages.size(); i++) {
            PageView view = allPages.get(i);
            int startParaIndex = view.getStartParaIndex();
            int endParaIndex = view.getEndParaIndex();
            if (startParaIndex > ipara || ipara > endParaIndex) {
                continue;
            }
            if (startParaIndex == endParaIndex) {//半页的情况，在本页找到的行
                int limit1 = view.getStartLineIndex_startPara();
                int limit2 = view.getEndLineIndex_endPara();
                if (limit1 <= iline && iline <= limit2) {
                    rPage = i;
                    rseg = iline - limit1;
                    break;
                }
                continue;
            }
            boolean pageFound = false;
            int lineCount = 0;
            for (int j = startParaIndex; j <= endParaIndex; j++) {
                if (j < ipara) {
                    //累计本页中前面段落的行数
                    Paragraph paragraph = txtModel.getParagraph(j);
                    lineCount += (j == startParaIndex ? (paragraph.getLineCount() - view.getStartLineIndex_startPara()) : paragraph.getLineCount());
                    continue;
                }
                if (ipara == endParaIndex && view.getEndLineIndex_endPara() < iline) {
                    //该行不在本页
                    break;
                }
                rseg = lineCount + iline;
                rPage = i;
                pageFound = true;
                break;
            }
            if (pageFound) {
                break;
            }
        }

        mPage = rPage;
        mLine = rseg;
        return new int[]{mPage, mLine};
    }

    private String getPdfExportPath(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return "";
        }
        File file = new File(filePath);
        if (file.getParentFile() == null) {
            return "";
        }
        File parentDir = new File(file.getParentFile().getAbsolutePath());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex >= 0) {
            name = name.substring(0, dotIndex);
        }
        String separator = File.separator;
        String exportPath = parentDir.getAbsolutePath() + separator + name + ".pdf";
        //临时文件或外置SD卡文件导出到内部存储的文档目录
        if (filePath.startsWith(FileUtil.USER_TEMP_CONTENT_PATH) || FileUtils.isExtSdcardPath(this, filePath)) {
            String dirName = getResources().getString(R.string.yozo_export_pdf_vivo_document_dir);
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + separator + dirName;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            exportPath = dirPath + separator + name + ".pdf";
        }
        return exportPath;
    }

    /**
     * 打开content uri或隔离文件
     *
     * @return 是否已处理
     */
    private boolean getProviderFile(Intent intent) {
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        try {
            String data = intent.getStringExtra("data");
            if (data == null) {
                data = intent.getDataString();
            }
            if (data != null && data.startsWith("content://")) {
                String realPath = FileUtil.getRealPath(this, Uri.parse(data));
                File file = realPath != null ? new File(realPath) : null;
                if (file != null && file.exists() && file.canRead()) {
                    mNeedPublicSave = false;
                    mRealFilePath = realPath;
                    processOpenFile(realPath);
                    WriteActionLog.onEvent(this, "OPEN_CONTENT_FILE", intent.toString());
                    return true;
                }
                if (VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING)
                        && !mIsWhiteList && !mIsXSpaceApp && !VivoUtils.isXSpaceFile(intent)) {
                    final String finalData = data;
                    new ContentFileSettingDialog(new ContentFileSettingDialog.ContentFileSettingCallback() {
                        @Override
                        public void doOpenFile(boolean isPublicSave, boolean dontAskAgain) {
                            mNeedPublicSave = isPublicSave;
                            VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this,
                                    VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE, isPublicSave);
                            VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this,
                                    VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING, !dontAskAgain);
                            syncDownloadAndOpenContentFile(finalData);
                        }

                        @Override
                        public void quit() {
                            finishAndRemoveTask();
                        }
                    }, 5, getFileName(data)).show(getSupportFragmentManager(), "");
                    ReportHelper.reportEvent(ReportHelper.createFileNameEvent(getFileName(data)));
                    return true;
                }
                syncDownloadAndOpenContentFile(data);
                return true;
            }
            Bundle quarantineBundle = getXSpaceQuarantineBundle();
            if (quarantineBundle == null) {
                return false;
            }
            ParcelFileDescriptor fileDescriptor = (ParcelFileDescriptor) quarantineBundle.getParcelable("xspace_hide_file_fd");
            String fileName = quarantineBundle.getString("xspace_hide_file_name");
            if (fileDescriptor != null && !fileName.isEmpty()) {
                new GetQuarantineFileTask(this, fileDescriptor, fileName).execute();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getTitleWrapPaddingTop() {
        int padding = 0;
        boolean isLandscape = UiUtil.isLandscapeWindowed(this);
        boolean isFreeForm = UiUtil.isFreeFormWindow(this);
        int INSTANCE = StatusBarUtil.getStatusBarHeight(this);
        if (!isLandscape) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(this, windowInfo)) {
                if (windowInfo.windowMode != 7) {
                    int position = windowInfo.position;
                    if (position == 1 || position == 2) {
                        if (DeviceInfo2.isFolded(this)) {
                            padding += INSTANCE;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (mIsTopStatusBarShow_VersionCodes30) {
                                padding += INSTANCE;
                            }
                        }
                    } else {
                        padding += INSTANCE;
                    }
                }
            } else {
                padding += INSTANCE;
            }
        }
        if (isFreeForm) {
            padding += INSTANCE;
        }
        return padding;
    }

    private int[] getTitleToolbarVisibleItem(boolean isEditable) {
        if (isEditable) {
            return new int[]{
                    R.id.yozo_ui_toolbar_button_edit,
                    R.id.yozo_ui_toolbar_button_task,
                    R.id.yozo_ui_toolbar_button_more
            };
        } else {
            return new int[]{
                    R.id.yozo_ui_toolbar_button_task_edit,
                    R.id.yozo_ui_toolbar_button_undo,
                    R.id.yozo_ui_toolbar_button_redo,
                    R.id.yozo_ui_toolbar_button_save
            };
        }
    }

    private OpenTxtFileInfo getTxtOpenInfo() {
        return FileDataSourceImpl.getInstance().getOpenedTxtFileInfo(mFilePath);
    }

    /**
     * 从隐私空间的provider获取隔离文件信息
     */
    private Bundle getXSpaceQuarantineBundle() {
        Bundle bundle = null;
        try {
            Intent intent = getIntent();
            if ("com.vivo.xspace.open_hide_file".equals(intent.getStringExtra("from"))) {
                String provider = intent.getStringExtra("provider");
                String method = intent.getStringExtra("method");
                // Only a provider of the XSpace app itself is called with this app's identity
                ProviderInfo info = getPackageManager().resolveContentProvider(Uri.parse(provider).getAuthority(), 0);
                if (info != null && com.syrotro.vivo.file.door.multiprocess.utils.Utils.isXSpaceApp(this, info.packageName)) {
                    bundle = getContentResolver().call(Uri.parse(provider), method, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    private void hideTitleBar(Runnable end, boolean animate) {
        if (mIsShowTitleBar || end == null) {
            mIsShowTitleBar = false;
            if (animate) {
                cancelTitleScrollAnimator();
                startTitleScrollAnimator(mIsShowTitleBar, end);
            } else {
                mBinding.yozotxtApplicationFrameTitleBar.setTranslationY(-titleHeight);
                setDocumentLayoutScrollY(0);
                changeBottomToolbarScrollParam();
                changeZoomLayoutVisibility(false);
                forceStatusBarShowOrHide(false);
            }
        } else {
            end.run();
        }
    }

    private void goParent() {
        if (mParentTaskId != -1) {
            ActivityManager.AppTask taskInfo = mTaskHelper.getTaskInfo(mParentTaskId);
            if (taskInfo != null) {
                taskInfo.moveToFront();
            }
        }
    }

    private boolean goToAppSetting(int requestCode) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 隐藏继续阅读提示
     */
    private void hideContinueView() {
        if (mBinding.yozoUiTxtContinueFromLastPosition.getVisibility() == View.VISIBLE) {
            mBinding.yozoUiTxtContinueFromLastPosition.setVisibility(View.GONE);
        }
    }

    private void hideInput() {
        hideInput(getCurrentFocus());
    }

    private void hideInput(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    private void initView() {
        mFilenameView = findViewById(R.id.yozotxt_title_bar_text);
        mFilenameView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.setVisibility(canEdit() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mTitleBarView = findViewById(R.id.yozotxt_title_bar);
        mBinding.yozotxtTitleBarReturn.setOnClickListener(this);

        //字体缩小按钮
        mBinding.yozotxtFontReduce.setOnClickListener(this);

        //字体放大按钮
        mBinding.yozotxtFontPlus.setOnClickListener(this);

        //定制搜索布局的监听事件
        initializeSearchListener();

        //定制搜索布局的背景
        Utils.setNightModeView(
                this, mBinding.yozotxtSearchBar.findViewById(R.id.yozo_ui_txt_rl_search), 0);

        TitleToolbar titleToolbar = mBinding.yozotxtTitleToolbar;
        ContentDescriptionUtils.setTextViewType(titleToolbar);
        titleToolbar.setIgnoreNightMode(true);
        titleToolbar.setData(R.array.yozo_ui_title_toolbar_items);
        titleToolbar.setCallback(titleToolbarCallback);
        titleToolbar.setVisibleItem(getTitleToolbarVisibleItem(true));

        BottomToolbar toolbar = mBinding.yozotxtBottomToolBar;
        toolbar.setData(R.array.yozo_ui_bottom_toolbar_items);
        toolbar.setCallback(bottomToolbarCallback);
        toolbar.setVisibleItem(getBottomToolbarVisibleItem());

        updateToolbarScreenOrientation(false);


        if (contentObserver == null) {
            contentObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    onSystemSettingChanged(uri);
                }
            };
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false,
                    contentObserver
            );
        }

        if (VivoUtils.isRecycled(getIntent())) {
            titleToolbar.setItemAlpha(R.id.yozo_ui_toolbar_button_edit, true);
            titleToolbar.setTag(R.id.yozo_ui_toolbar_button_edit, FILE_IS_RECYCLED);
        } else if (VivoUtils.isQuarantineFile(getIntent())) {
            titleToolbar.setItemAlpha(R.id.yozo_ui_toolbar_button_edit, true);
            titleToolbar.setTag(R.id.yozo_ui_toolbar_button_edit, FILE_IS_QUARANTINED);
        }

        boolean xSpaceUpdateSupport = VivoUtils.isXSpaceUpdateSupport(this);
        if (mIsXSpaceFile && !xSpaceUpdateSupport) {
            titleToolbar.setItemEnabled(R.id.yozo_ui_toolbar_button_edit, false);
        }

        changeUIParams(getResources().getConfiguration().orientation);

        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> handleWindowInsets(v, insets));

        if (mAnimationMonitorHelper == null || mAnimationMonitorHelper.getWindow() != getWindow()) {
            mAnimationMonitorHelper = new WindowInsetsAnimationMonitorHelper(getWindow(),
                    new WindowInsetsAnimationMonitorHelper.SpecialInsetsEventListener() {
                        @Override
                        public void specialInsetsEvent(int type) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && type == WindowInsets.Type.statusBars()) {
                                mHandler.removeCallbacks(forceRefreshWindowRunnable);
                                mHandler.postDelayed(forceRefreshWindowRunnable, 50);
                            }
                        }
                    });
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBinding.yozoUiTxtContinueFromLastPosition.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_last_read_position_margin_top) - mBinding.yozoUiTxtContinueFromLastPosition.getPaddingTop();
        mBinding.yozoUiTxtContinueFromLastPosition.setLayoutParams(layoutParams);

        mBinding.yozotxtTalraVelFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectTalraVel(false);
            }
        });
    }

    /**
     * 初始化搜索监听 .
     */
    private void initializeSearchListener() {
        mBtnSearchControl = mBinding.yozotxtSearchBar.findViewById(R.id.read_tv_search);
        mBtnSearchControl.setOnClickListener(this);
        // The search button starts disabled and dimmed until afterTextChanged updates the bar
        // state.
        mBtnSearchControl.setEnabled(false);
        mBtnSearchControl.setAlpha(0.7f);
        mBinding.yozotxtSearchBar.findViewById(R.id.read_iv_back).setOnClickListener(this);

        mReadEditSearch = (EditText) mBinding.yozotxtSearchBar.findViewById(R.id.read_et_content);
        mReadEditSearch.setOnFocusChangeListener((v, hasFocus) -> onReadSearchFocusChanged(v, hasFocus));
        mReadEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int before, int start, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSearchBarOriginalState(s.toString());
            }
        });
        // One listener serves both the read and the write search fields; only the IME search
        // action runs a search, and other actions return false so the default handling applies.
        TextView.OnEditorActionListener next = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        };
        mReadEditSearch.setOnEditorActionListener(next);

        mSearchEditClear = mBinding.yozotxtSearchBar.findViewById(R.id.read_iv_clear);
        mSearchEditClear.setOnClickListener(this);

        mBtnSearchPre = mBinding.yozotxtSearchResult.findViewById(R.id.iv_find_previous);
        mBtnSearchPre.setOnClickListener(this);

        mBtnSearchNext = mBinding.yozotxtSearchResult.findViewById(R.id.iv_find_next);
        mBtnSearchNext.setOnClickListener(this);

        mSearchProgress = mBinding.yozotxtSearchResult.findViewById(R.id.tv_result);

        //可写文档搜索
        mBinding.yozotxtSearchBar.findViewById(R.id.yozo_ui_iv_back).setOnClickListener(this);
        mBinding.yozotxtSearchBar.findViewById(R.id.yozo_ui_iv_find_replace_switch).setOnClickListener(this);
        mBinding.yozotxtSearchBar.findViewById(R.id.yozo_ui_iv_icon_search).setOnClickListener(this);
        mBinding.yozotxtSearchResult.findViewById(R.id.yozo_ui_tv_replace_all).setOnClickListener(this);
        mBinding.yozotxtSearchResult.findViewById(R.id.yozo_ui_tv_replace_one).setOnClickListener(this);

        mReplaceLayout = mBinding.yozotxtSearchBar.findViewById(R.id.yozo_ui_rl_replace_layout);
        mReplaceAction = mBinding.yozotxtSearchResult.findViewById(R.id.layout_replace_action);

        mWriteEditSearch = mBinding.yozotxtSearchBar.findViewById(R.id.yozo_ui_et_find_content);
        mWriteEditReplace = mBinding.yozotxtSearchBar.findViewById(R.id.yozo_ui_et_replace_content);

        mWriteEditSearch.setOnEditorActionListener(next);

    }

    /**
     * 文件来源是否为sd卡
     */
    private boolean isFromSdCard() {
        return FileUtils.isExtSdcardPath(this, mFilePath);
    }

    private boolean isTopActivityInBackstack() {
        String taskJson = checkTaskNum();
        // Null or empty task data counts as not on top.
        if (TextUtils.isEmpty(taskJson)) {
            return false;
        }

        TaskBean taskBean = new Gson().fromJson(taskJson, TaskBean.class);
        if (taskBean != null) {
            if (taskBean.getResult() != null && taskBean.getResult().size() > 0) {
                Collections.sort(taskBean.getResult(), new Comparator<TaskBean.ResultBean>() {
                    @Override
                    public int compare(TaskBean.ResultBean resultBean, TaskBean.ResultBean resultBean2) {
                        long diff = resultBean2.getTime() - resultBean.getTime();
                        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                    }
                });

                // True only when the first entry after sorting belongs to this activity's task.
                if (taskBean.getResult().get(0).getTaskId() == getTaskId()) {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    private void dismissExportDialogAndExit() {
        // The export dialog is closed before the task is finished and removed.
        ProgressDialogUtil.Instance().dismissExportPdfDlg();
        finishAndRemoveTask();
    }

    private void onTalraVelExitClicked(View view) {
        // The exit event is sent while still connected, then the connection is closed.
        talraVelHelper.sendExitTalraVelEvent(docId);
        talraVelHelper.disConnect();
        exitTalraVelMode();
    }

    private void confirmExportPdfOverwrite(String path, DialogInterface dialog, int which) {
        // The dialog and button arguments are not used; export always starts with a new progress
        // dialog.
        ExportPdfProgressDialog dialog1 = new ExportPdfProgressDialog(TxtMainActivityNormal.this);
        new ExportPdfTask(dialog1, path).execute();
    }

    private void nightModeChanged() {
        boolean nightMode = getResources().getString(R.string.yozo_ui_night_mode_value).equals("1");
        // Only a real change updates the permission dialog and shows the change dialog; the dialog
        // is updated before the stored mode changes.
        if (currentNightMode != nightMode) {
            setPermissionDialogNightMode();
            currentNightMode = nightMode;
            showChangedDialog();
        }
    }

    private void notifyGoToAppSetting(final int requestCode, int appName, int permissionResid, Runnable cancelCallback) {
        VDialogBuilder builder = new VDialogBuilder(this, -2);
        builder.setTitle(R.string.yozo_ui_permission_text_tetainment_apply);
        builder.setMessage(permissionResid);
        builder.setPositiveButton(com.syrotro.office.home.ui.R.string.yozo_ui_permission_text_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancelCallback runs when settings cannot be opened as well as on cancel.
                if (!goToAppSetting(requestCode)) {
                    if (cancelCallback != null) {
                        cancelCallback.run();
                    }
                }
            }
        });
        builder.setNegativeButton(com.syrotro.office.home.ui.R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelCallback != null) {
                    cancelCallback.run();
                }
            }
        });
        detainmentVDialog = builder.create();
        detainmentVDialog.setAutoTitleScrollable();
        // Not cancelable and not closed by touch outside, so the user must press one of the two
        // buttons.
        detainmentVDialog.setCancelable(false);
        detainmentVDialog.setCanceledOnTouchOutside(false);
        detainmentVDialog.show();
    }

    private void notifyXSpaceFile(int type, boolean fromClip) {
        new XSpaceNotifyHelper(this, type, fromClip, new XSpaceUpdateListener() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void onUpdateSuccess() {
            }

            @Override
            public void onUpdateError(int msg) {
            }
        }).startNotify();
    }

    /**
     * 显示搜索结果数量
     *
     * @param count 搜索结果数量
     */
    private void onSearchAllFinished(int count) {
        // A -20 dp bottom margin is set every time results are shown, whatever the count.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBinding.yozotxtSearchResult.getLayoutParams();
        params.bottomMargin = DpPxUtils.dip2px(this, -20.0f);
        mBinding.yozotxtSearchResult.setLayoutParams(params);
        if (count > 0) {
            mBinding.yozotxtSearchResult.setVisibility(View.VISIBLE);
            // The count is set in a post so it runs after the result bar has become visible.
            mBinding.yozotxtSearchResult.post(() -> showSearchCount(count));
            mBtnSearchPre.setEnabled(true);
            mBtnSearchPre.setAlpha(1f);
            mBtnSearchNext.setEnabled(true);
            mBtnSearchNext.setAlpha(1f);

        } else {
            mBinding.yozotxtSearchResult.setVisibility(View.VISIBLE);
            mBtnSearchPre.setEnabled(false);
            mBtnSearchPre.setAlpha(0.7f);
            mBtnSearchNext.setEnabled(false);
            mBtnSearchNext.setAlpha(0.7f);
            // With no hits the progress reads "0/0" and both arrows stay disabled.
            onSearchProgress(new int[]{0, -1});
        }

        // Replace actions appear only in edit mode and only while the replace input row is
        // visible.
        if (!txtScrollView.isReadMode()) {
            mReplaceAction.setVisibility(mReplaceLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            mReplaceAction.setVisibility(View.GONE);
        }
    }

    private void onSearchProgress(int[] result) {
        int size = result[0];
        // Concatenation runs left to right, so result[1] + 1 is added as numbers before the text
        // is joined: {5, 2} shows "3/5", and {0, -1} shows "0/0".
        String progress = result[1] + 1 + "/" + size;
        mSearchProgress.setText(progress);

        boolean enable = size > 0;
        mBtnSearchPre.setEnabled(enable);
        mBtnSearchPre.setAlpha(enable ? 1.0f : 0.7f);
        mBtnSearchNext.setEnabled(enable);
        mBtnSearchNext.setAlpha(enable ? 1.0f : 0.7f);
    }

    private void onSearchToast(int type) {
        String text;
        switch (type) {
            case 0:
                text = getString(R.string.yozotxt_search_count, 0);
                break;
            case 1:
                text = getString(R.string.yozotxt_search_to_first_item);
                break;
            case 2:
                text = getString(R.string.yozotxt_search_to_last_item);
                break;
            // Unknown types fall back to the same zero-count message as type 0.
            default:
                text = getString(R.string.yozotxt_search_count, 0);
                break;
        }
        showToastMessage(text);
    }

    private void onStartForTalraVel() {
        // Without a screen-read helper the visibility events are skipped.
        if (talraVelHelper != null) {
            talraVelHelper.sendDocVisibleEvent(docId);
        }
    }

    private void onStopForTalraVel() {
        if (talraVelHelper != null) {
            talraVelHelper.sendDocInvisibleEvent(docId);
        }
    }

    private void onTaskMoveToFront(Intent intent) {
        int taskId = -1;
        try {
            // If the extra is missing or reading it fails, -1 is compared with this task's id.
            taskId = intent.getIntExtra("task_id", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same task re-checks the content; any other id is treated as a document change.
        if (taskId == getTaskId()) {
            doCheckReRead(intent);
        } else {
            docChanged();
        }

    }

    private void open(Intent intent) {
        FileOpenHelper.onOpen(this, mFilePath);
        preOpen(mFilePath);
        YozoApplication.getInstance().setOpenFilePath(mFilePath);
        try {
            boolean resumeAutosaveFile = false;
            String autosavePath = null;
            if (intent != null) {
                autosavePath = intent.getStringExtra("AutoSavePath");
            }
            // The autosave copy is used only when the intent names a path and that file exists.
            if ((autosavePath != null) && new File(autosavePath).exists()) {// 列表打开有autosave文件则打开autosave文件
                resumeAutosaveFile = true;
            }

            // The original file is deleted first, then filled from the autosave copy, and the
            // autosave file is removed; any exception is only logged and opening goes on.
            if (resumeAutosaveFile) {
                try {
                    File file = new File(mFilePath);
                    file.delete();
                    File autoSaveFile = new File(autosavePath);
                    FileInputStream fis = new FileInputStream(autoSaveFile);
                    FileHelper.createFile(fis, file);
                    autoSaveFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 显示标题栏文件名称
            int index = mFilePath.lastIndexOf('/');
            mFileName = index == -1 ? mFilePath: mFilePath.substring(index + 1);
            // Without a title view nothing is loaded and no loading dialog is shown.
            if (mFilenameView == null) {
                return;
            }

            mFilenameView.setText(StringUtil.getNameWithoutDot(mFileName));
            showLoadingDialog();
            // resumeAutosaveFile is reassigned above, so the anonymous Runnable needs this
            // effectively final copy.
            boolean finalResumeAutosaveFile = resumeAutosaveFile;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The frame size is read inside the runnable that runs 50 ms later, not at the
                    // time open() is called.
                    mScreenWidth = mBinding.yozotxtApplicationFrame.getWidth();
                    mScreenHeight = mBinding.yozotxtApplicationFrame.getHeight();

                    // Fonts are parsed at most once per activity; later opens skip
                    // FontFileParseHelper and load directly.
                    if (fontParsed) {
                        openLocalFile(finalResumeAutosaveFile);
                    } else {
                        FontFileParseHelper parseHelper = new FontFileParseHelper(TxtMainActivityNormal.this, new FontFileParseHelper.Callback() {
                            @Override
                            public void onFinished() {
                                fontParsed = true;
                                openLocalFile(finalResumeAutosaveFile);
                            }
                        });
                        parseHelper.start();
                    }
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开本地文件
     * @param finalResumeAutosaveFile 是否打开autosaved文件
     */
    private void openLocalFile(boolean finalResumeAutosaveFile) {
        openTxtFileInfo = FileDataSourceImpl.getInstance().getOpenedTxtFileInfo(mFilePath);

        if (openTxtFileInfo != null) {
            // defFontSize is static, so when no record exists for this path the size left by the
            // previous file is kept.
            defFontSize = openTxtFileInfo.getFontSize();
            // Limits the stored size to 12..28, for example 30 becomes 28 and 8 becomes 12.
            defFontSize = Math.min(defFontSize, 28);
            defFontSize = Math.max(defFontSize, 12);
        }

        txtModel = TxtModel.notPage(instance, TxtMainActivityNormal.this
                , mFilePath, mScreenWidth, mScreenHeight, defFontSize, defFontColor, isTurnView,
                UiUtil.isLandscapeWindowed(TxtMainActivityNormal.this));
        txtModel.setBgColor(bgColor);
        if (isExportPdf) {
            exportToPdfFormVivo(exportPdfDirectory);
        } else {
            doOpen(finalResumeAutosaveFile);
        }
    }

    /**
     * 方向变化
     *
     * @param newConfig new configuration
     */
    private void orientationChanged(Configuration newConfig) {
        if (!isActivityVisible) {
            return;
        }

        final boolean newScreenOrientationLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        final boolean newNEXScreen = DeviceInfo2.isFolded(this);
        // Configuration sizes are in dp and are converted to pixels to compare with mScreenWidth.
        final int screenWidth = com.syrotro.vivo.txtreader.tool.Utils.dip2px(this, newConfig.screenWidthDp);
        final int screenHeight = com.syrotro.vivo.txtreader.tool.Utils.dip2px(this, newConfig.screenHeightDp);

        // Pending scaling is released before the early return, so it happens even when the layout
        // does not change.
        if (txtScaleMotionHelper != null) {
            txtScaleMotionHelper.tryReleaseScaling();
        }

        // Returns when orientation, fold state and width all match; a change in height alone does
        // not relayout.
        if (mIsLandscape == newScreenOrientationLandscape && isNEXScreen == newNEXScreen && mScreenWidth == screenWidth) {
            return;
        }
        isNEXScreen = newNEXScreen;
        mIsLandscape = newScreenOrientationLandscape;


        if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
            mTextSelectDlg.dismiss();
        }

        if (mMoreDlg != null && mMoreDlg.isVisible()) {
            mMoreDlg.dismiss();
        }

        if (otherDlg != null && otherDlg.isShowing()) {
            otherDlg.dismiss();
        }
        if (dialogFragmnet != null && dialogFragmnet.isVisible()) {
            dialogFragmnet.dismiss();
        }

        // Stores the visible scroll rate before the sizes change, so the model keeps the reading
        // position for the relayout.
        if (!isTurnView && txtScrollView != null) {
            txtScrollView.stopScroller();
            float offset = txtScrollView.getCurrentViewVisibleRate();
            txtModel.setMarkOffset(offset);
        }
        // The page-turn view is disposed and set to null, so later code must not use the old
        // instance.
        if (isTurnView && pageTurnView != null) {
            pageTurnView.dispose();
            pageTurnView = null;
        }


        changeUIParams(newConfig.orientation);
        if (txtScrollView == null) {
            forceStatusBarShowOrHide(!UiUtil.isLandscapeWindowed(this));

        } else if (!txtScrollView.isReadMode()) {
            showAllBars(isPortrait() || !keyboardVisible, false);
        }

        // The new sizes must be stored before doReLayout, which runs only once a model exists.
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        if (null != txtModel) {
            doReLayout();
        }

        Dialog newDialog = ProgressDialogUtil.Instance().getNewDialog();
        if (newDialog instanceof WindowInsetListener && newDialog.isShowing()) {
            ((WindowInsetListener) newDialog).onDialogOrientationChanged();
        }

        // Posted so they run after the relayout work already done in this call.
        mHandler.post(() -> showBarsIfNotEditing());
        mHandler.post(() -> applyImmersionLayout());
    }

    private void exportPdfWithExistingCheck(String path, DialogInterface dialog, int which) {
        String exportPdfPath = getPdfExportPath(path);
        //目标路径是否存在同名文件（是否重复覆盖）
        if (exportPdfPath != null && new File(exportPdfPath).exists()) {
            //目标路径已存在同名文件，提示是否覆盖
            String message = getString(R.string._string_0116);
            DialogInterface.OnClickListener listener = (overwritedialog, overwriteId) ->
                    confirmExportPdfOverwrite(path, overwritedialog, overwriteId);
            AlertDialog overwriteDialog = DialogFactory.createTwoButtonDialogFromResIds(this, null, message,
                    R.string.yozo_ui_replace, R.string.key_cancel, listener, null);
            // The prompt is not shown while the activity is finishing, which would fail for lack
            // of a window.
            if (!isFinishing()) {
                overwriteDialog.show();
            }
        } else {
            ExportPdfProgressDialog dialog1 = new ExportPdfProgressDialog(this);
            new ExportPdfTask(dialog1, path).execute();
        }
    }


    private void pdfPrint() {
        // Does nothing while BlockUtil reports the activity as blocked.
        if (BlockUtil.isBlocked(this)) {
            return;
        }
        PrintLoadingDialog dialog = new PrintLoadingDialog(this);
        final PrintTask task = new PrintTask(dialog);
        task.execute();
        // The cancel listener is attached after execute, so cancellation acts on this same task.
        dialog.setCancelClickedListener(() -> cancelPrintAndDeleteTempPdf(task));
    }

    public interface CloseCallback {
        void onCancel();

        void onNoSave();

        void onSave();
    }
    private class CloseAppRunnable implements Runnable {
        @Override
        public void run() {
            TxtMainActivityNormal.this.closeApp();
        }
    }

    private synchronized void processFavorite(int type) {

        String filePath = mFilePath;
        new FavoriteNotifyHelper(this, filePath, type, new FavoriteNotifyHelper.IFavoriteNotifyResult() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onReply(boolean favorite) {
                if (1 == type) {
                    if (favorite) {
                        List<FileFavoriteInfo> list = null;
                        try {
                            list = LitePal.where("path = ?", filePath).find(FileFavoriteInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list == null || list.size() == 0) {
                            FileFavoriteInfo fileFavoriteInfo = new FileFavoriteInfo(filePath);
                            fileFavoriteInfo.save();
                            if (!TextUtils.isEmpty(TxtMainActivityNormal.this.mFileUriTag) && VivoUtils.readCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT)) {
                                LottieAnimationView animationView = new LottieAnimationView(TxtMainActivityNormal.this);
                                NightModeHelper.setViewNightMode(TxtMainActivityNormal.this, animationView, 0);
                                String language = Locale.getDefault().getLanguage();
                                animationView.setImageAssetsFolder(language.equals("zh") ? "first_favorite_images" : "first_favorite_images_en");
                                animationView.setAnimation(language.equals("zh") ? "first_favorite_tutorial.json" : "first_favorite_tutorial_en.json");
                                animationView.setRepeatCount(LottieDrawable.INFINITE);
                                animationView.playAnimation();
                                BottomTipDialog.showDialog(TxtMainActivityNormal.this, animationView, getResources().getString(R.string.yozo_ui_favorite_msg), null,
                                        getResources().getString(R.string.yozo_ui_check_immediately), getResources().getString(R.string.yozo_ui_know), new BottomTipDialog.Callback() {
                                            @Override
                                            public void onBtn1Clicked() {
                                                VivoUtils.skipVivoFileManagerFavorite(TxtMainActivityNormal.this);
                                            }
                                            @Override
                                            public void onBtn2Clicked() {
                                            }
                                        });
                                VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT, false);
                                return;
                            }
                            favoriteCompleteSnackbar = Snackbar.make(findViewById(R.id.yozotxt_application_frame), "", Snackbar.LENGTH_INDEFINITE);
                            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) favoriteCompleteSnackbar.getView();
                            snackbarLayout.setPadding(0, 0, 0, 0);
                            snackbarLayout.setBackgroundColor(TxtMainActivityNormal.this.getResources().getColor(android.R.color.transparent));

                            View rootView = LayoutInflater.from(TxtMainActivityNormal.this).inflate(R.layout.yozo_ui_snackbar_layout, null);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            snackbarLayout.addView(rootView, params);

                            TextView text = rootView.findViewById(R.id.snackbar_text);
                            text.setText(getResources().getString(R.string.yozo_ui_favorite_msg));
                            TextView action = rootView.findViewById(R.id.snackbar_action);
                            action.setText(getResources().getString(R.string.yozo_ui_favorite_action_check));

                            SnackbarContentLayout contentLayout = (SnackbarContentLayout) snackbarLayout.getChildAt(0);
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                            layoutParams.bottomMargin = DpPxUtils.dip2px(TxtMainActivityNormal.this, 100);
                            contentLayout.setLayoutParams(layoutParams);

                            // 只消费落在提示条内容区域内的触摸
                            snackbarLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    View snackbar_layout = v.findViewById(R.id.snackbar_layout);
                                    if (event.getX() < snackbar_layout.getLeft()) {
                                        return false;
                                    }
                                    if (event.getX() > snackbar_layout.getRight()) {
                                        return false;
                                    }
                                    if (event.getY() < snackbar_layout.getTop()) {
                                        return false;
                                    }
                                    if (event.getY() > snackbar_layout.getBottom()) {
                                        return false;
                                    }
                                    return true;
                                }
                            });

                            rootView.findViewById(R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VivoUtils.skipVivoFileManagerFavorite(TxtMainActivityNormal.this);
                                    favoriteCompleteSnackbar.dismiss();
                                }
                            });

                            favoriteCompleteSnackbar.show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (favoriteCompleteSnackbar != null && favoriteCompleteSnackbar.isShown()) {
                                        favoriteCompleteSnackbar.dismiss();
                                    }
                                }
                            }, 2000);
                        }
                    }
                } else if (2 == type) {
                    if (favoriteCompleteSnackbar != null && favoriteCompleteSnackbar.isShown()) {
                        favoriteCompleteSnackbar.dismiss();
                    }
                } else if (0 == type) {
                    mBinding.yozotxtBottomToolBar.setItemChecked(R.id.yozo_ui_bottom_toolbar_favorite, favorite);
                }
            }
        }).connect();
    }

    private void processOpenFile(String filePath) {
        Log.i("OpenProcess", "processOpenFile, filePath = " + filePath);
        mFilePath = filePath;
        open(null);
    }

    private void processTask(String taskMessage) {
        if (taskMessage != null && taskMessage.length() > 0) {
            mTaskBean = new Gson().fromJson(taskMessage, TaskBean.class);
            mTaskHelper.setTaskBean(mTaskBean);
            if (mTaskBean != null) {
                mBinding.yozotxtTitleToolbar.setTitleToolBarData(String.valueOf(R.id.yozo_ui_toolbar_button_task), String.valueOf(mTaskBean.getTaskCount()));
            } else {
                Loger.d("failed", "TxtMainActivity");
            }
        }
    }

    private void showFavoriteGuideToast() {
        if (mBinding.yozotxtBottomToolBar.getVisibility() == View.VISIBLE) {
            View favoriteButton = mBinding.yozotxtBottomToolBar.findViewById(R.id.yozo_ui_bottom_toolbar_favorite);
            if (favoriteButton == null || favoriteButton.getVisibility() != View.VISIBLE) {
                return;
            }
            boolean checked = mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_favorite);
            if (checked) {
                return;
            }
            favoriteGuideToast = new VTipsPopupWindow(this);
            favoriteGuideToast.setHelpTips(getResources().getString(R.string.yozo_ui_favorite_guide_toast_text));
            favoriteGuideToast.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
            favoriteGuideToast.setFollowSystemColor(false);

            favoriteGuideToast.showPointTo(favoriteButton, 0, 0 - com.syrotro.vivo.txtreader.tool.Utils.dip2px(OfficeBaseApplication.getInstance(), 10));

            isFirstShowFavoriteToast = false;
            VivoUtils.writeCommonFileSign(this, VivoUtils.SignDataType.TYPE_FAVORITE_HINT, false);
        }
    }

    private void registerFileContentRequestReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrotro.content.request.broadcast");
        fileContentRequestReceiver = new FileContentRequestReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(fileContentRequestReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fileContentRequestReceiver, intentFilter);
        }
    }

    private void replaceAll(String searchContent, String replaceContent) {
        txtScrollView.replaceAll(txtSearchControl, searchContent, replaceContent);

        //清空搜索数据
        txtSearchControl.reset();

        // 清除定位符
        txtScrollView.clearCursor();
        hideInput();
        txtScrollView.searchQuit();
    }

    private void replaceContent(int state, String replaceTag, String replaceContent) {
        String searchContent = replaceTag;
        if (searchContent.equals("")) {
            showToastMessage(getString(R.string.yozo_ui_search_input_find_content));
            return;
        } else {
            hideInput();
            if (state == 0) { // 查找替换
                replaceNext(searchContent, replaceContent);
            } else if (state == 1) { // 全部替换
                replaceAll(searchContent, replaceContent);
            }
            onSearchProgress(new int[] { txtSearchControl.getSearchCounts(), txtSearchControl.getSearchIndex()});
        }
    }

    private void replaceNext(String searchContent, String replaceContent) {
        txtScrollView.replace(replaceContent);
        if (txtSearchControl.doReplaceThenSearchNext(searchContent, replaceContent) != null) {
            // 清除定位符
            txtScrollView.clearCursor();
            hideInput();
            // 设置数据
            txtScrollView.setAllFindData(txtSearchControl.getAllOffsetData(), searchContent);
            // 根据索引定位当前查找数据
            txtScrollView.search(txtSearchControl.getSearchIndex());
        }
    }

    private void rotateScreen() {
        int curOriet = getResources().getConfiguration().orientation;
        if (curOriet == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏旋转为竖屏,切换到正序竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            //竖屏切换到横屏,切换到正向横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void save(Runnable callback) {
        hideInput();

        if (isFromSdCard()) {
            showConfirmSdCardDialog(callback);
            return;
        }

        if (mFilePath.startsWith(FileUtil.USER_TEMP_CONTENT_PATH)) {
            String docPath = VivoUtils.getVivoDocumentsDirectory(this);
            if (docPath != null) {
                int i = mFilePath.lastIndexOf("/");
                String finalPath = docPath + "/" + mFilePath.substring(i + 1);

                File file = new File(finalPath);
                if (file.exists()) {
                    AwManager.showErrorWithListener(this, "ww0116",
                            new AwManager.OnChooseListener() {
                                @Override
                                public void onChoose(int which) {
                                    if (-1 == which) {
                                        contentFileSave(finalPath, callback);
                                    } else if(-3 == which) {
                                        String newPath = FileUtil.createOrRenameFile(new File(finalPath));
                                        contentFileSave(newPath, callback);
                                    }
                                }
                            });
                } else {
                    contentFileSave(finalPath, callback);
                }
            }
        } else {
            Void[] voids = {};
            new SaveTask(null, callback).execute(voids);
        }
    }

    private void save(String basePath, boolean isSaveAs, Runnable callback) {
        Void[] voids = {};
        SaveTask saveTask = new SaveTask(basePath, isSaveAs, callback);
        saveTask.execute(voids);
    }

    private void save(String basePath, boolean isSaveAs, boolean newVersion, Runnable callback) {
        Void[] voids = {};
        SaveTask saveTask = new SaveTask(basePath, isSaveAs, newVersion, callback);
        saveTask.execute(voids);
    }

    private void saveOrClose() {
        if (txtModel.mustSave()) {
            saveThenClose(null);
        } else {
            closeApp();
        }
    }

    /**
     * 显示提示保存dialog,ok or cancel
     */
    private void saveThenClose(final CloseCallback callback) {
        fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(this, new FileSaveHintPhoneVDialog.Callback() {
            @Override
            public void cancel() {
                if (needReport) {
                    ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.CANCLE.getName());
                    needReport = false;
                }
                if (null != callback) {
                    callback.onCancel();
                }
            }
            @Override
            public void notSave() {
                if (needReport) {
                    ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.NOTSAVE.getName());
                    needReport = false;
                }
                if (null != callback) {
                    callback.onNoSave();
                }
                if (mAutoSaveHandle != null && mFileName != null) {
                    mAutoSaveHandle.resetSavePath(mFileName);
                }
                closeApp();
            }
            @Override
            public void save() {
                if (needReport) {
                    ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.SAVE.getName());
                    needReport = false;
                }
                if (null != callback) {
                    callback.onSave();
                }
                TxtMainActivityNormal.this.save(new CloseAppRunnable());
            }
        });
        fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_when_quit);
        fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
        if (needReport) {
            ReportHelper.reportBtOneSeven();
        }
    }

    private void saveThumbnailToCache() {
        try {
            if (mFilePath.contains(FileUtil.USER_TEMP_CONTENT_PATH) || mFilePath.contains(FileUtil.APP_TEMP_FILES_PATH)) {
                return;
            }
            if (txtModel != null) {
                String hash = FileUtil.getFileSignatureCode(mFilePath);
                String targetThumbPath = BaseFileConfig.getThumbnailCachePath() + File.separator + hash;
                File thumbnailPath = new File(targetThumbPath);
                if (!thumbnailPath.exists() || !thumbnailPath.canRead()) {
                    PageView pageView = txtModel.getPage(0);
                    Bitmap bitmap = Bitmap.createBitmap((int) pageView.getWidth(), (int) pageView.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    boolean draw = txtModel.drawPageBitmap(0, canvas);
                    if (draw && bitmap != null) {
                        com.syrotro.thumbnail_service.OfficeThumbnailService.saveBitmap(bitmap, targetThumbPath);
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTxtFileInfo() {
        if (txtScrollView == null) {
            return;
        }
        if (openTxtFileInfo == null) {
            openTxtFileInfo = new OpenTxtFileInfo();
            openTxtFileInfo.setFileName(mFilePath);
        }
        openTxtFileInfo.setFontSize(txtModel.getFontSize());
        FileDataSourceImpl.getInstance().save(openTxtFileInfo);
    }

    private void search(String keyword, boolean direction) {
        // 停止滚动
        txtScrollView.clearCursor();
        txtScrollView.stopScroller();
        if(null == txtSearchControl) {
            txtSearchControl = new TxtSearchControl(txtModel);
        }

        if (txtSearchControl.isAllSearched(keyword) && !isEditAfterSearch) {
            if (txtSearchControl.doSearch(keyword, direction, null) != null) {
                hideInput();
                txtScrollView.search(txtSearchControl.getSearchIndex());
                onSearchProgress(new int[] { txtSearchControl.getSearchCounts(), txtSearchControl.getSearchIndex() });
                if (direction && txtSearchControl.is2First()) {
                    onSearchToast(1);
                }
                if (!direction && txtSearchControl.is2Last()) {
                    onSearchToast(2);
                }
            } else {
                onSearchProgress(new int[] { 0, -1 });
                onSearchToast(0);
                showSoftInputWindow(mReadEditSearch);
            }
        } else {
            if(null != this.mTaskSearchAll && mTaskSearchAll.getStatus()!= AsyncTask.Status.FINISHED) { //如果线程存在,并且不是结束状态
                return;   //正在搜索,直接返回
            }
            this.mTaskSearchAll = new SearchAllTask(keyword);
            this.mTaskSearchAll.execute();
        }
    }

    private void searchStart(String keyword) {
        search(keyword, true);
    }

    private void searchPrevious(String keyword) {
        search(keyword, false);
    }

    private void searchNext(String keyword) {
        search(keyword, true);
    }

    private void searchQuit() {
        if(null != txtSearchControl) {
            txtSearchControl.reset();
        }
        if (null != txtScrollView) {
            // 清空搜索数据
            txtScrollView.searchQuit();
            txtScrollView.postInvalidate();
        }
    }

    private void sendBroadcast_pdf(int result, String pdfPath){
        Intent intent = new Intent("com.syrotro.office.exportpdf");
        intent.putExtra("ExportPdfResult", result);
        File file = new File(pdfPath);
        if (file.exists()) {
            intent.putExtra("ExportPdfPath", pdfPath);
            Uri pdfUri = FileUtil.getFileUri(this, file);
            if (pdfUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                intent.putExtra("fileType", 4);
                intent.putExtra("IsExcel", false);
                intent.putExtra("PrintFileResult", result != 0);
                intent.putExtra("IsBeyondLimit", result == 2);
                grantUriPermission("com.android.bips", pdfUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        sendBroadcast(intent, "com.syrotro.office.exportpdf.permissions");
    }

    private void setDocumentLayoutScrollY(int y, Integer...which) {
        mBinding.yozotxtApplicationFrameContainer.setScrollY(y);
        if (txtScrollView != null) {
            changeTalraVelSeparatorVisibility();
        }
    }

    private void setMultiWindowChangedStatus(boolean inMultiWindowMode) {
        final Window window = getWindow();
        if (!inMultiWindowMode) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mHandler.post(() -> applyStatusBarImmersion());
        } else {
            if (UiUtil.isLandscapeWindowed(this) || !mIsShowTitleBar) {
                ActivityStatusBarUtil.putStatusBarState(this, true);
                forceStatusBarShowOrHide(false);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (!mIsShowTitleBar) {
            setDocumentLayoutScrollY(0);
        }
    }

    private void setPermissionDialogNightMode() {
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            permissionDialog = null;
            showAlertDialog2(hasPermission());
        }
    }

    private void setSearchBarOriginalState(String text) {
        // The argument must not be null. Empty text disables the search button, leaves search and
        // hides the result count.
        mSearchEditClear.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        if (text.isEmpty()) {
            mBtnSearchControl.setEnabled(false);
            mBtnSearchControl.setAlpha(0.7f);
            searchQuit();
            mIsSearched = false;
            mBinding.yozotxtSearchResult.setVisibility(View.GONE);
        } else {
            mBtnSearchControl.setEnabled(true);
            mBtnSearchControl.setAlpha(1.0f);
        }
        // Any text change clears the searched flag, so the next search starts again instead of
        // moving to the next match.
        mIsSearched = false;
    }

    private void setZoomFontLayoutVisibility(boolean shouldShow, boolean withAnim) {
        // The params are captured here and changed in the runnable, after the show or hide
        // animation ends.
        RelativeLayout.LayoutParams scaleLayoutParams = (RelativeLayout.LayoutParams) mBinding.yozotxtScalePercent.getLayoutParams();
        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) mBinding.yozotxtDocumentPercent.getLayoutParams();
        Runnable finishRun;
        if (shouldShow) {
            finishRun = new Runnable() {
                @Override
                public void run() {
                    // Both percent labels are anchored above the zoom panel while it is shown, and
                    // above the bottom bar when it is hidden.
                    scaleLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_zoom_font_layout);
                    scaleLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozotxt_toast_margin_bottom_distance_controlbar);
                    scrollLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_zoom_font_layout);
                    scrollLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozotxt_page_number_margin_bottom_distance_controlbar);
                }
            };
            if (withAnim) {
                AnimationUtil.animationInShow(mBinding.yozotxtZoomFontLayout, R.anim.yozo_txt_ui_font_size_bottom_in, finishRun);
            } else {
                mBinding.yozotxtZoomFontLayout.setVisibility(View.VISIBLE);
                finishRun.run();
            }
        } else {
            finishRun = new Runnable() {
                @Override
                public void run() {
                    scaleLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_bottom_layout);
                    syncZoomToastBottomMarginWithBottomToolBar();
                    scrollLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_bottom_layout);
                    scrollLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozotxt_page_number_margin_bottom_distance_controlbar);
                }
            };
            if (withAnim) {
                AnimationUtil.animationOutHide(mBinding.yozotxtZoomFontLayout, R.anim.yozo_txt_ui_font_size_bottom_out, finishRun);
            } else {
                mBinding.yozotxtZoomFontLayout.setVisibility(View.GONE);
                finishRun.run();
            }
        }
    }

    private void showAllBars(boolean showTitle, boolean withAnim) {
        showAllBars(null, showTitle, withAnim);
    }

    private void showAllBars(final Runnable finishRun, boolean isShow, boolean withAnim) {
        // Outside read mode on a folded device, the bars are always shown, even if the caller
        // asked to hide them.
        boolean show = isShow || (!txtScrollView.isReadMode()
                && DeviceInfo2.isFolded(txtScrollView.getContext()));
        if (show) {
            showTitleBar(finishRun, withAnim);
        } else {
            hideTitleBar(finishRun, withAnim);
        }
    }

    private void showChangedDialog() {
        // Nothing is shown until the file has finished loading.
        if (!readFileFinish) {
            return;
        }

        // Only one night-mode prompt is kept. Any earlier one is dismissed first.
        if (nightModeChangedDialog != null && nightModeChangedDialog.isShowing()) {
            nightModeChangedDialog.dismiss();
            nightModeChangedDialog = null;
        }

        closeFileSaveHintPhoneVDialog();
        VigourDialogBuilder alert = new VigourDialogBuilder(this, -1);
        alert.setTitle(com.syrotro.office.base.R.string.yozo_ui_prompt_night_mode_changed);

        alert.setPositiveButton(com.syrotro.office.base.R.string.yozo_ui_text_close_file, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If dismissPrivacyDialog returns true, the task is removed without the
                // save-or-close flow.
                if (dismissPrivacyDialog()) {
                    finishAndRemoveTask();
                } else {
                    saveOrClose();
                }
            }
        });

        nightModeChangedDialog = alert.create();
        // The prompt cannot be dismissed, so the user has to take the close-file path.
        nightModeChangedDialog.setCancelable(false);
        nightModeChangedDialog.setCanceledOnTouchOutside(false);
        nightModeChangedDialog.show();
    }

    private void showConfirmSdCardDialog(final Runnable task) {
        DialogFactory.createTwoButtonDialogFromResIds(this, null, getResources().getString(com.syrotro.office.base.R.string.yozo_ui_not_support_sdcard),
                com.syrotro.office.base.R.string.a0000_key_ok,
                com.syrotro.office.base.R.string.a0000_key_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the save-path picker with the same follow-up task. Cancel has
                        // no listener and just closes.
                        showSelectSavePathDialog(task);
                    }
                }, null).show();
    }

    private void showEditModeInAnim(final Runnable finishRun) {

        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleBarReturn, null);
        // The callback is chained to the slide-in, so it is not called when the title bar is
        // already visible.
        if (mBinding.yozotxtApplicationFrameTitleBar.getVisibility() != View.VISIBLE) {
            AnimationUtil.titleToolbarSlideInShow(mBinding.yozotxtApplicationFrameTitleBar, finishRun);
        }
    }

    private void showEditModeOutAnim(Runnable finishRun) {
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleBarReturn, null);

        int colorFrom = getResources().getColor(R.color.yozo_ui_edit_mode_style_color);
        int colorTo = getResources().getColor(R.color.yozo_ui_txt_style_color_status_theme);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(mBinding.yozotxtApplicationFrameTitleBar, "backgroundColor", colorFrom, colorTo);
        colorAnimation.setDuration(350);
        colorAnimation.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        // ArgbEvaluator blends each color channel separately. Plain int interpolation of packed
        // ARGB values would pass through unrelated colors.
        colorAnimation.setEvaluator(new ArgbEvaluator());
        // The callback runs only after the 350 ms color change, not after the fades.
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishRun != null) {
                    finishRun.run();
                }
            }
        });
        colorAnimation.start();
    }

    private void showInput(final EditText et) {
        et.requestFocus();
        // The short delay lets focus settle before the keyboard is requested.
        et.postDelayed(() -> showSoftInput(et), 100);
    }

    private void showInputNow(final EditText et) {
        et.requestFocus();
        // On the UI thread this runs at once, and from other threads it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(et, 0);
                }
            }
        });
    }

    private void showLoadingDialog() {
        // No loading dialog is shown during PDF export.
        if (isExportPdf) return;

        ProgressDialogUtil.Instance().showNewDialog(this, mFileName, new OpenFileLoadingDialog.CallBack() {
            @Override
            public void onFileLoadCancel(Dialog dialog) {
                // Both tasks are interrupted, and the model is flagged as cancelled, before
                // leaving through the back path.
                if (mOpenTask != null) {
                    mOpenTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                if (layoutTask != null) {
                    layoutTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                onBackPressed();
            }

            @Override
            public void onLoadingDialogDismiss() {
            }

        });

    }

    private void showLoadingDialog(String loadingText) {
        if (isExportPdf) return;

        ProgressDialogUtil.Instance().showNewDialog(this, loadingText, new OpenFileLoadingDialog.CallBack() {
            @Override
            public void onFileLoadCancel(Dialog dialog) {
                if (mOpenTask != null) {
                    mOpenTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                if (layoutTask != null) {
                    layoutTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                onBackPressed();

            }

            @Override
            public void onLoadingDialogDismiss() {

            }
        });
    }

    private void showReadModeInAnim(final Runnable finishRun) {

        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleBarReturn, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleBarText, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtBottomToolLayout, null);
    }

    private void showReadModeOutAnim(Runnable finishRun) {
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleBarText, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleBarReturn, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtBottomToolLayout, null);
        // This is the reverse of the edit-mode color animation: theme color to edit color.
        int colorFrom = getResources().getColor(R.color.yozo_ui_txt_style_color_status_theme);
        int colorTo = getResources().getColor(R.color.yozo_ui_edit_mode_style_color);

        ValueAnimator colorAnimation = ObjectAnimator.ofInt(mBinding.yozotxtApplicationFrameTitleBar, "backgroundColor", colorFrom, colorTo);
        colorAnimation.setDuration(350);
        colorAnimation.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishRun != null) {
                    finishRun.run();
                }
            }
        });
        colorAnimation.start();
    }

    private void showScalePercent(float scale) {
        if (mBinding.yozotxtScalePercent.getVisibility() != View.VISIBLE) {
            mBinding.yozotxtDocumentPercent.setVisibility(View.GONE);
            mBinding.yozotxtScalePercent.setVisibility(View.VISIBLE);
            // When the scale label first appears it replaces the page label, and the zoom panel
            // hides without animation.
            showZoomFontLayout(false);
        }
        // Truncates toward zero, so 1.25 shows "125%" and 0.999 shows "99%". The fixed locale
        // keeps the digits ASCII whatever the device locale is.
        mBinding.yozotxtScalePercent.setText(String.format(Locale.CHINESE, "%d%%", (int) (scale * 100)));
    }

    private void showSearchingDialog(boolean show, final SearchAllTask searchTask) {
        showSearchingDialog(show, searchTask, null);
    }

    private void showSearchingDialog(final boolean show, final SearchAllTask searchTask, final Runnable cancelTask) {

        if (!show) {
            if (searchingDialog != null && searchingDialog.isShowing()) {
                if (cancelTask != null) {
                    // The cancel task is posted from the dismiss listener, so it runs only after
                    // the dialog is fully gone.
                    searchingDialog.setOnDismissListener(dialog -> postRunnable(cancelTask, dialog));
                }

                searchingDialog.dismiss();
            }
            // Always cleared, so the next show builds a new dialog whose listener holds the new
            // search task.
            searchingDialog = null;
        } else {
            // An existing dialog is reused, and its cancel listener keeps the task it was created
            // with.
            if (searchingDialog == null) {
                searchingDialog = new SearchingDialog(TxtMainActivityNormal.this,
                        new SearchingDialog.SearchingListener() {
                            @Override
                            public void onCanceled() {
                                // Cancelling only raises the search control's flag, and only while
                                // the task is still running.
                                if (searchTask != null
                                        && searchTask.getStatus() == AsyncTask.Status.RUNNING
                                        && txtSearchControl != null) {
                                    txtSearchControl.setSearchingCancelled(true);
                                }
                            }
                        });
            }
            if (searchingDialog.isShowing()) {
                return;
            }

            Window window = searchingDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_searching_margin_bottom);
            UiUtil.WindowInfo wInfo = new UiUtil.WindowInfo();
            // When the window mode reports 1, the dialog and its root layout both stretch to full
            // width.
            if (UiUtil.fillWindowInfo(this, wInfo) && wInfo.windowMode == 1) {
                View searchLayout = searchingDialog.findViewById(R.id.searching_dialog_layout);
                ViewGroup.LayoutParams rootParams = searchLayout.getLayoutParams();
                rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                searchLayout.setLayoutParams(rootParams);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(params);
            searchingDialog.show();
            // Back and outside touches cannot dismiss the dialog. It closes only through this
            // method or its own cancel action.
            searchingDialog.setCancelable(false);
        }
    }

    private void showSelectSavePathDialog(Runnable task) {
        SaveToLoalDialog dlg = new SaveToLoalDialog(this, new File(mFilePath), new SelecetSavePathBaseDialog.SaveClickCallback() {
            @Override
            public void onSaveClicked(String fullfilePath, String fileName, boolean isShared) {
                // The report takes the text after the last dot, so "notes.txt" gives "txt". A name
                // with no dot is passed whole.
                String[] tempName = fileName.split("\\.");
                ReportHelper.reportPresentStart(tempName[tempName.length - 1]);
                mFilePath = fullfilePath;
                mRealFilePath = mFilePath;
                // Takes the name after the last slash: "/a/b/c.txt" gives "c.txt". A path with no
                // slash is used as is.
                final int index = mFilePath.lastIndexOf('/');
                mFileName = (index == -1) ? mFilePath : mFilePath.substring(index + 1);
                mFilenameView.setText(StringUtil.getNameWithoutDot(mFileName));

                // The model gets the new path before the save-as task starts, so the save writes
                // to the chosen location.
                txtModel.setFilePath(mFilePath);
                SaveTask saveTask = new SaveTask(null, task);
                saveTask.setSaveAs(true);
                saveTask.execute();
            }

            @Override
            public void onCancelClicked() {

            }
        }, false, R.style.yozotxt_saving_dialog, 2, getIntent(), new SelecetSavePathBaseDialog.Callback() {
            @Override
            public void showToast(String toast) {
                showToastMessage(toast);
            }
        });
        dlg.show(getSupportFragmentManager(), "");
    }

    private void showSoftInputWindow(final View view) {
        // A TxtScrollView opens its own input. A null view is ignored.
        if (view instanceof TxtScrollView) {
            ((TxtScrollView) view).showInput();
        } else if (view != null) {
            view.requestFocus();
            view.postDelayed(() -> {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, 0);
                }
            }, 100);
        }
    }

    private void showTaskBubble() {
        // Shown 500 ms after the toolbar is posted to.
        mBinding.yozotxtTitleToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTaskTip();
            }
        }, 500);
    }

    private void showTaskPopwindow() {
        // Without a task bean there is nothing to show.
        if (mTaskHelper.getTaskBean() == null)
            return;
        if (txtModel != null && mMDIHelper != null) {
            // The window's unsaved state is pushed to the multi-window helper before the popup
            // reads it.
            mMDIHelper.changeFileStatus(getTaskId(), txtModel.mustSave());
        }
        findViewById(R.id.yozotxt_application_frame);
        // Any windowing mode other than 0 counts as split screen.
        boolean isSplitScreenMode = multiWindowHelper.getWindowingMode() != 0;
        mTaskHelper.showTaskPopWindow(this, mFilePath, 0, isSplitScreenMode, isInEditMode());
    }

    private void showTitleBar(final Runnable finishRun, boolean withAnim) {
        // If the bar is already shown, this only runs the callback. With a null callback, the
        // layout is applied again.
        if (mIsShowTitleBar && finishRun != null) {
            finishRun.run();
            return;
        }

        mIsShowTitleBar = true;

        if (withAnim) {
            cancelTitleScrollAnimator();
            startTitleScrollAnimator(mIsShowTitleBar, finishRun);
        } else {
            mBinding.yozotxtApplicationFrameTitleBar.setTranslationY(0);
            // Moves the document up by the title height, so a 120 px title gives a scroll offset
            // of -120.
            final int offset = -titleHeight;
            setDocumentLayoutScrollY(offset);
            changeBottomToolbarScrollParam();
            changeZoomLayoutVisibility(true);
            // In a landscape window the status bar is hidden, and in any other window it is shown.
            boolean show = !UiUtil.isLandscapeWindowed(this);
            forceStatusBarShowOrHide(show);
        }
    }

    private void showTitleView() {
        if (!isInEditMode() && !TalraVelHelper.isInTalraVelMode) {
            // The theme color is set only outside edit mode and screen-read mode.
            findViewById(R.id.yozotxt_application_frame_title_bar).setBackgroundColor(getResources().getColor(R.color.yozo_ui_txt_style_color_status_theme));
        }
    }

    private void showZoomFontLayout(boolean withAnim) {
        showZoomFontLayout(withAnim, false);
    }

    /**
     * 缩放字体布局显示隐藏
     *
     * @param flag         显示/隐藏
     * @param useAnimation 是否使用动画
     */
    private void showZoomFontLayout(boolean flag, boolean useAnimation) {
        if (flag) {
            //初始化字体大小
            int fontSizeRemove = txtModel.getFontSize();
            mBinding.yozotxtFontSize.setText(String.valueOf(fontSizeRemove));
            mBinding.yozotxtZoomFontContainer.setContentDescription(getResources().getString(R.string.yozo_ui_content_description_font_size) + String.valueOf(fontSizeRemove));
            // Font size runs from 12 to 28. Each button is disabled at its bound and drawn at 0.4
            // alpha.
            mBinding.yozotxtFontPlus.setEnabled(fontSizeRemove < 28);
            mBinding.yozotxtFontReduce.setEnabled(fontSizeRemove > 12);
            mBinding.yozotxtFontPlus.setAlpha(mBinding.yozotxtFontPlus.isEnabled() ? 1.0f : 0.4f);
            mBinding.yozotxtFontReduce.setAlpha(mBinding.yozotxtFontReduce.isEnabled() ? 1.0f : 0.4f);
            // INVISIBLE, unlike GONE, keeps the layout measured, so the delayed block below can
            // read its width before revealing it.
            mBinding.yozotxtZoomFontLayout.setVisibility(View.INVISIBLE);
            mBinding.yozotxtZoomFontLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    View fontSizeButton = mBinding.yozotxtBottomToolBar.getItemView(R.id.yozo_ui_bottom_toolbar_font_size);
                    if (fontSizeButton != null) {
                        fontSizeButton.getGlobalVisibleRect(rect);
                    }
                    // If the toolbar button is missing or has no visible width yet, the layout
                    // stays invisible and its tag is left unchanged.
                    if (rect.width() == 0) {
                        return;
                    }

                    int buttonWidth = rect.width();
                    int zoomLayoutWidth = mBinding.yozotxtZoomFontLayout.getWidth();
                    int zoomContrainerWidth = mBinding.yozotxtZoomFontContainer.getWidth();
                    int topMargin = 0;
                    int leftValue = (zoomLayoutWidth - zoomContrainerWidth) / 2;
                    // This centres the container over the button. Example: rect.left 100, button
                    // 60, container 120, layout 160 gives leftValue 20 and leftMargin 100 - 30 -
                    // 20 = 50. The container then starts at 70, and its centre (130) matches the
                    // button's centre.
                    int leftMargin = rect.left + (buttonWidth - zoomContrainerWidth) / 2 - leftValue;
                    RelativeLayout.LayoutParams zoomFontLayoutParams = (RelativeLayout.LayoutParams) mBinding.yozotxtZoomFontLayout.getLayoutParams();
                    ViewGroup.LayoutParams zoomFontContainerParams = mBinding.yozotxtZoomFontContainer.getLayoutParams();
                    zoomFontLayoutParams.topMargin = topMargin;
                    zoomFontLayoutParams.leftMargin = leftMargin;
                    zoomFontContainerParams.height = 52;
                    // The container height is a fixed 52 dp, converted to pixels.
                    zoomFontContainerParams.height = DpPxUtils.dip2px(TxtMainActivityNormal.this, zoomFontContainerParams.height);
                    mBinding.yozotxtZoomFontContainer.setLayoutParams(zoomFontContainerParams);
                    mBinding.yozotxtZoomFontLayout.setLayoutParams(zoomFontLayoutParams);
                    setZoomFontLayoutVisibility(true, useAnimation);
                    mBinding.yozotxtZoomFontLayout.setTag(true);
                }
            }, 150);

            mBinding.yozotxtZoomFontContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the container are consumed so they never reach the document
                    // underneath.
                    return true;
                }
            });
        } else {
            setZoomFontLayoutVisibility(false, useAnimation);
            mBinding.yozotxtZoomFontLayout.setTag(false);
        }
        // The toolbar item is updated only when its checked state differs from flag.
        if (mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_font_size) != flag) {
            mBinding.yozotxtBottomToolBar.setItemChecked(R.id.yozo_ui_bottom_toolbar_font_size, flag);
        }
    }

    /**
     * Shrinks the window to 1x1 px at the top-start corner.
     */
    private void smallActivity() {
        Window window = this.getWindow();
        window.setGravity(Gravity.TOP | Gravity.START);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = 1;
        lp.height = 1;
        window.setAttributes(lp);
    }

    /**
     * 开始滚动调整顶部标题栏的位置
     *
     * @param toShow      是否显示标题栏
     * @param endCallback 动画完成回调
     */
    private void startTitleScrollAnimator(final boolean toShow, final Runnable endCallback) {
        final View mContentContainer = mBinding.yozotxtApplicationFrameContainer;
        float fromY = mBinding.yozotxtApplicationFrameTitleBar.getTranslationY();
        float toY = toShow ? 0f : -titleHeight;
        // When the bar is already at its target and edit mode is on, only the callback runs. None
        // of the end-of-animation status bar or zoom layout updates happen.
        if (fromY == toY && isInEditMode()) {
            if (endCallback != null) {
                endCallback.run();
            }
            return;
        }
        titleScrollAnimator = ValueAnimator.ofFloat(fromY, toY);
        titleScrollAnimator.setDuration(getResources().getInteger(R.integer.yozo_ui_phone_title_slide_anim_duration));
        titleScrollAnimator.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.yozo_ui_toolbar_slide_interpolator));
        titleScrollAnimator.addUpdateListener(animation -> onTitleScrollAnimationUpdate(mContentContainer, toShow, animation));

        titleScrollAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field here lets a null titleScrollAnimator mean that no title
                // animation is in progress.
                titleScrollAnimator = null;
                if (!mIsShowTitleBar) {
                    // After hiding, a negative scroll left over from the title space is reset to
                    // 0.
                    if (mContentContainer.getScrollY() < 0) {
                        setDocumentLayoutScrollY(0);
                    }
                }
                changeZoomLayoutVisibility(mIsShowTitleBar);
                // The status bar is shown only when the bar has scrolled into view and UiUtil does
                // not require the status bar to stay hidden.
                forceStatusBarShowOrHide(!UiUtil.isLandscapeFullScreen(TxtMainActivityNormal.this) && toShow);
                if (!isInEditMode()) {
                    if (!mIsShowTitleBar) {
                        multiWindowStatusBarImmersion(false);
                    }
                }
                if (endCallback != null) {
                    endCallback.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // Immersion is switched on at the start of a show, but switched off only at the
                // end of a hide, so the status bar changes outside the bar's motion.
                if (!isInEditMode()) {
                    if (mIsShowTitleBar) {
                        multiWindowStatusBarImmersion(true);
                    }
                }
            }
        });
        // When fromY equals toY outside edit mode, end() still fires onAnimationEnd, so the status
        // bar, immersion and zoom layout updates run without any visible motion.
        if (fromY != toY) {
            titleScrollAnimator.start();
        } else {
            titleScrollAnimator.end();
        }
    }

    /**
     * Returns true when there is no task or it is not running. Otherwise it cancels the task with
     * interruption, blocks the calling thread for 200 ms, and returns false if the task is still
     * running after that.
     */
    private boolean stopGetFileTask() {
        if (mGetFileTask != null && mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetFileTask.cancel(true);
            try {Thread.sleep(200L);} catch (InterruptedException e) {}
            if (mGetFileTask == null || mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }
        }
        return true;
    }

    private void syncDownloadAndOpenContentFile(String strUri) {
        Intent intent = getIntent();
        final Uri uri = Uri.parse(strUri);
        String fileName = getFileName(strUri);
        mFilenameView.setText(StringUtil.getNameWithoutDot(fileName));
        mFileName = fileName;

        try{
            // Read access to the URI is granted to every activity that resolves this intent. A
            // SecurityException is only printed, and opening continues.
            final List<ResolveInfo> allResInfo = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo info : allResInfo){
                String packageName = info.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (SecurityException exception) {
            exception.printStackTrace();
        }

        String destPath = FileUtil.USER_TEMP_CONTENT_PATH;
        // Files from X space are copied under the app's own temp path instead of the user temp
        // path.
        if (mIsXSpaceFile) {
            destPath = FileUtil.APP_TEMP_FILES_PATH;
        }
        String suggestedName = null;
        try { // 优先获取suggested name
            suggestedName = intent.getStringExtra("FileName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "FileName" extra takes priority. The name taken from the URI is used when the extra
        // is null or empty.
        if (suggestedName == null || suggestedName.length() <= 0) {
            suggestedName = fileName;
        }
        // The fixed locale keeps the folder name independent of the device locale. The folder is
        // named to the second, so two opens within the same second share a directory.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        destPath += File.separator + f.format(new Date());

        // The tag is the MD5 of the full URI string, so the same URI always yields the same tag.
        mFileUriTag = FileUtil.getStringMD5(uri.toString());

        // The flag is cleared only when it is set, the file is not an X space file, the caller is
        // not whitelisted and the app does not run in X space.
        if (VivoUtils.readCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED) && !mIsXSpaceFile && !mIsWhiteList && !mIsXSpaceApp) {
            VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED, false);
        }
        mGetFileTask = new GetProviderFileTask(this, uri, destPath, fileName, suggestedName);
        mGetFileTask.execute();
    }

    private void syncZoomToastBottomMarginWithBottomToolBar() {
        float marginBottomDistanceControlbar = getResources().getDimensionPixelSize(R.dimen.yozotxt_toast_margin_bottom_distance_controlbar);
        int marginBottom = mBinding.yozotxtBottomLayout.getHeight();
        float bottomMarginOffset = mBinding.yozotxtBottomLayout.getTranslationY();
        // The percent labels and the read FAB take the bottom layout's translation, so they move
        // with it as it slides.
        mBinding.yozotxtScalePercent.setTranslationY(bottomMarginOffset);
        mBinding.yozotxtDocumentPercent.setTranslationY(bottomMarginOffset);
        mBinding.yozotxtTalraVelFab.setTranslationY(bottomMarginOffset);
    }

    /**
     * True when the bar is shifted up, or when it is at 0 while it is meant to be hidden.
     */
    private boolean titleHasTranslation() {
        boolean toShow = mIsShowTitleBar;
        float fromY = mBinding.yozotxtApplicationFrameTitleBar.getTranslationY();
        return fromY < 0 || fromY == 0 && toShow == false;
    }


    private WindowInsets handleWindowInsets(View v, WindowInsets insets) {
        // On API 30 and above this records whether the status bar takes top space. Each new inset
        // event resets the 100 ms delay on message 40000, so a burst of insets yields a single
        // message.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // VERSION_CODES.R == API Level 30
            Insets typeInsets = insets.getInsets(WindowInsets.Type.statusBars());
            mIsTopStatusBarShow_VersionCodes30 = typeInsets.top > 0;
            mHandler.removeMessages(40000);
            mHandler.sendEmptyMessageDelayed(40000, 100);
        }
        // Handing the insets back to the view keeps its default inset handling.
        return v.onApplyWindowInsets(insets);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void toolTipNeedOpenSourceFile(String srcFilePath, String matchedFilePath, Uri uri, String md5, ContentProviderFileUtil.MatchingType matchingType) {
        Snackbar snackbar;
        FrameLayout.LayoutParams lp;
        // The snackbar is indefinite. Only the timers posted below or the action button dismiss
        // it.
        snackbar = Snackbar.make(findViewById(R.id.yozotxt_application_frame), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout;
        layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            // With TalkBack, the snackbar is hidden from accessibility. The title takes focus and
            // announces the message, the action and the tap hint instead.
            layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // 焦点移到标题栏并播报提示内容
            TextView titleView = findViewById(R.id.yozotxt_title_bar_text);
            titleView.requestFocus();
            titleView.announceForAccessibility(getResources().getString(R.string.yozo_ui_open_source_file_msg) + getResources().getString(R.string.yozo_ui_open_source_file_action) + getResources().getString(R.string.yozo_ui_content_description_tap_str));
        }
        final View notifyLayout = LayoutInflater.from(TxtMainActivityNormal.this).inflate(R.layout.yozo_ui_snackbar_layout, null);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(notifyLayout, lp);
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setText(getResources().getString(R.string.yozo_ui_open_source_file_msg));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_action)).setText(getResources().getString(R.string.yozo_ui_open_source_file_action));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setContentDescription(getResources().getString(R.string.yozo_ui_open_source_file_msg) +  getResources().getString(R.string.yozo_ui_open_source_file_action));

        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) layout.getChildAt(0);
        //设置Snackbar显示位置
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbarContentLayout.getLayoutParams();
        layoutParams.bottomMargin = DpPxUtils.dip2px(TxtMainActivityNormal.this,100);
        snackbarContentLayout.setLayoutParams(layoutParams);

        //触摸点位于提示布局内时消费事件
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.snackbar_layout);
                // Touches inside snackbar_layout, edges included, are consumed. Touches outside
                // return false so they reach the content below.
                if (event.getX() < view.getLeft() ||
                        event.getX() > view.getRight() ||
                        event.getY() < view.getTop() ||
                        event.getY() > view.getBottom()) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        notifyLayout.findViewById(R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.reportDocSixTen();
                ContentProviderFileUtil.MatchingFileInfo matchingFileInfo = ContentProviderFileUtil.getExistMatchingFile(uri, md5, matchingType);
                // With no existing match, the source is copied into the matched file's directory
                // under the source name. If createOrRenameSrcFile returns null, nothing is copied,
                // but the snackbar is still dismissed.
                if (matchingFileInfo == null) {
                    String short_name = new File(srcFilePath).getName();
                    String matchedDirPath = new File(matchedFilePath).getParent();
                    File destFile = new File(matchedDirPath + "/" + short_name);
                    String destFilePath = FileUtil.createOrRenameSrcFile(TxtMainActivityNormal.this, destFile);
                    if (destFilePath != null) {
                        CopyAndOpenFileTask task = new CopyAndOpenFileTask(TxtMainActivityNormal.this, srcFilePath, destFilePath, uri, md5, true);
                        task.execute();
                    }
                } else {
                    VivoUtils.openNewFile(TxtMainActivityNormal.this, matchingFileInfo.getFilePath(), mFileUriTag);
                }
                snackbar.dismiss();
            }
        });

        snackbar.show();
        final VivoUtils.SignDataType txtType = VivoUtils.SignDataType.TYPE_SOURCE_FILE_LONG_HINT;
        // With TalkBack, the hint always stays 5000 ms. Otherwise it stays 5000 ms while the
        // long-hint flag is set and 3500 ms after that.
        final boolean isLongHint = VivoUtils.readCommonFileSign(TxtMainActivityNormal.this, txtType);
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, 5000);
        } else {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, isLongHint ? 5000 : 3500);
        }
        // Clearing the flag after its first use means the longer duration applies only once.
        if (isLongHint) {
            VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this, txtType, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void toolTipPublicSaved() {
        Snackbar snackbar;
        FrameLayout.LayoutParams lp;
        snackbar = Snackbar.make(findViewById(R.id.yozotxt_application_frame), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout;
        layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // 焦点移到标题栏并播报提示内容
            TextView titleView = findViewById(R.id.yozotxt_title_bar_text);
            titleView.requestFocus();
            titleView.announceForAccessibility(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg) + getResources().getString(R.string.yozo_ui_content_description_view_now_button) + getResources().getString(R.string.yozo_ui_content_description_tap_str));
        }
        final View notifyLayout = LayoutInflater.from(TxtMainActivityNormal.this).inflate(R.layout.yozo_ui_snackbar_layout_public_saved, null);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(notifyLayout, lp);
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setText(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_action)).setText(getResources().getString(R.string.yozo_ui_content_file_public_saved_action));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setContentDescription(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg) );

        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) layout.getChildAt(0);
        //设置Snackbar显示位置
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbarContentLayout.getLayoutParams();
        layoutParams.bottomMargin = DpPxUtils.dip2px(TxtMainActivityNormal.this,100);
        snackbarContentLayout.setLayoutParams(layoutParams);

        //触摸点位于提示布局内时消费事件
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.snackbar_layout);
                if (event.getX() < view.getLeft() ||
                        event.getX() > view.getRight() ||
                        event.getY() < view.getTop() ||
                        event.getY() > view.getBottom()) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        notifyLayout.findViewById(R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VivoUtils.skipVivoFileManager(TxtMainActivityNormal.this, mFilePath, true);
                snackbar.dismiss();
            }
        });
        snackbar.show();
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, 5000);
        } else {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, 3500);
        }
    }

    private void unbindPushSdk() {
        // The flag is cleared even when unbinding throws, so a failed unbind is never retried.
        if (mIsBindSuccess) {
            try {
                PushSdkHelper.getInstance().unbindSdk();
            } catch (Exception e) {
                Log.e("TxtMainActivity", "unbindSdk, exception.", e);
                ErrorLogger.logException("TxtMainActivityunbindSdk, exception.", e);
                ErrorLogger.writeException(e);
            }
            mIsBindSuccess = false;
        }
    }


    @Override
    public void actionCopy(String text) {
        ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.COPY.getName(), ReportHelper.DocType.TXT.getType());
        if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
            mTextSelectDlg.dismiss();
        }
        if (copyText(text)) {
            showToastMessage(getText(R.string.yozotxt_text_copied).toString());
        }
    }

    @Override
    public void actionDelete() {
    }

    @Override
    public void actionEdit() {
        enterEditModeAnim(true, false);
    }

    @Override
    public void actionSearch(String text) {
        if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
            mTextSelectDlg.dismiss();
        }
        // Empty selections launch no search. The web search intent is limited to the browser
        // package.
        if (text != null && text.length() > 0) {
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            intent.setPackage("com.vivo.browser");
            intent.putExtra("query", text);
            startActivity(intent);
        }
    }

    @Override
    public void actionSelect() {
        txtScrollView.setSelectionByCursor();
    }

    @Override
    public void actionSelectAll() {
        txtScrollView.selectAll();
    }

    @Override
    public void actionCut(String text) {
        if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
            mTextSelectDlg.dismiss();
        }
        // Text is removed only after the copy succeeds, so a failed copy leaves the document
        // unchanged.
        if (copyText(text)) {
            txtScrollView.backSpace();
        }
    }

    @Override
    public void actionTranslate(String text) {

    }

    @Override
    public void actionPaste() {
        if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
            mTextSelectDlg.dismiss();
        }
        String clipText = ClipboardUtil.getInstance(getApplicationContext()).getClipTextIgnoreImg();
        // Image clips are ignored, and an empty clipboard inserts nothing.
        if(!TextUtils.isEmpty(clipText)){
            txtScrollView.insert(clipText);
        }
    }

    private void unregisterFileContentRequestReceiver() {
        if (fileContentRequestReceiver != null) {
            unregisterReceiver(fileContentRequestReceiver);
        }
    }

    private void updateSeekBarValue() {
    }

    private void updateToolBarStatus() {
        AbstractToolbar titleToolbar = mBinding.yozotxtTitleToolbar;
        ContentDescriptionUtils.setTextViewType(titleToolbar);
        // Save is enabled only when the model has unsaved changes. Undo and redo follow the shared
        // undo manager.
        titleToolbar.setItemEnabled(R.id.yozo_ui_toolbar_button_save, txtModel.mustSave());
        titleToolbar.setItemEnabled(R.id.yozo_ui_toolbar_button_undo, TxtUndoManager.getUndoManager().canUndo());
        titleToolbar.setItemEnabled(R.id.yozo_ui_toolbar_button_redo, TxtUndoManager.getUndoManager().canRedo());
    }


    /**
     * 更新XSpace中的文件
     *
     * @param path     file path
     * @param startPos start pos
     */
    private void updateXSpaceFile(String path, int startPos, Runnable task) {
        mXSpaceUpdateHelper = new XSpaceUpdateHelper(this, path, startPos,
                new XSpaceUpdateListener() {
                    @Override
                    public void onUpdateStart() {
                    }

                    // 0: 成功, 1: 失败
                    @Override
                    public void onUpdateSuccess() {
                        // The result is posted to mHandler so the follow-up task runs on the
                        // handler's thread rather than the updater's callback thread. Status code
                        // 0 means success and 1 means failure.
                        mHandler.post(new XSpaceUpdateRunnable(0, task));
                    }

                    @Override
                    public void onUpdateError(int errorCode) {
                        XSpaceUpdateRunnable task1 = new XSpaceUpdateRunnable(1, task);
                        task1.errorCode = errorCode;
                        mHandler.post(task1);
                    }
                });
        mXSpaceUpdateHelper.startUpdateFile();
    }

    private void onReadSearchFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            hideInput(mReadEditSearch);
        }
    }

    /**
     * 字体缩放至指定字体大小
     *
     * @param size 字体
     */
    private void zoomFont(int size) {
        // Ignored while an earlier zoom is still waiting on its scroll bar, so zoom tasks do not
        // overlap.
        if (txtModel != null && txtScrollView != null && !mWaitZoomFontScrollBar) {
            if (size == txtModel.getFontSize()) {
                return;
            }
            // Valid font sizes are 12 to 28. Sizes outside this range show a toast and leave the
            // text unchanged.
            if(size < 12){
                showToastMessage(getResources().getString(R.string.font_min));
                return;
            }
            if(size > 28){
                showToastMessage(getResources().getString(R.string.font_max));
                return;
            }
            // Scrolling is stopped before the visible rate is read, so the reading position is
            // taken from a still view.
            txtScrollView.stopScroller();
            // During a rotation the mark offset already stored in the model is kept and not
            // recomputed.
            if (!isTurnView) {
                float visibleRate = txtScrollView.getCurrentViewVisibleRate();
                txtModel.setMarkOffset(visibleRate);
            }
            mBinding.yozotxtFontSize.setText(String.valueOf(size));
            mBinding.yozotxtZoomFontContainer.setContentDescription(getResources().getString(R.string.yozo_ui_content_description_font_size)+String.valueOf(size));
            // The plus and minus buttons are disabled at the limits and dimmed to 0.4 alpha. For
            // example, size 28 disables plus.
            mBinding.yozotxtFontPlus.setEnabled(size < 28);
            mBinding.yozotxtFontReduce.setEnabled(size > 12);
            mBinding.yozotxtFontPlus.setAlpha(mBinding.yozotxtFontPlus.isEnabled() ? 1.0f : 0.4f);
            mBinding.yozotxtFontReduce.setAlpha(mBinding.yozotxtFontReduce.isEnabled() ? 1.0f : 0.4f);
            mZoomFontTask = new ZoomFontTask(size);
            mZoomFontTask.execute();
        }
    }

    private void zoomFont(boolean enlarge) {
        // Each step is 2 and is clamped to the range. For example, 27 plus 2 becomes 28. At 12,
        // minus gives 12 again, and the callee returns without a toast because the size is
        // unchanged.
        int size = txtModel.getFontSize() + (enlarge ? 2 : -2);
        if(size < 12){
            size = 12;
        }
        if(size > 28){
            size = 28;
        }
        zoomFont(size);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void adjustScrollOverScroll() {
        txtScrollView.adjustOverScroll();
    }

    /**
     * Keeps the recent-file list in properties.yozo under the app files dir. With mark true the
     * path is moved to the front of the list; with mark false it is removed. Each entry is stored
     * as two bytes per char, low byte first, and ends with '\n' written the same two-byte way.
     */
    public boolean WriteFilePath(Context context, String filePath, boolean mark) {
        File pathFile = new File(filePath);
        // Only a path being added must be non-empty and exist on disk, so a removal can still drop
        // a path whose file is gone.
        if (mark && (filePath.length() == 0 || !pathFile.exists())) {
            return false;
        }
        if (context.getFilesDir() == null) {
            return false;
        }

        boolean removed = false;
        if (filePath == null || filePath.length() == 0) {
            return false;
        }

        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path + "/properties.yozo");
        // First add with no list file yet: the file is created holding just this one entry.
        if (!file.exists() && mark) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                for (int i = 0; i < filePath.length(); i++) {
                    char c = filePath.charAt(i);
                    raf.writeByte(c);
                    raf.writeByte(c >>> 8);
                }
                raf.writeByte('\n');
                raf.writeByte(0);
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            RandomAccessFile raf = null;
            try {
                int i, j;
                Vector<String> nameLists = getWriteFilePath(context);
                for (i = 0; i < nameLists.size(); i++) {
                    if (nameLists.get(i).equals(filePath)) {
                        nameLists.remove(i);
                        removed = true;
                    }
                }
                if (mark) {
                    nameLists.insertElementAt(filePath, 0);
                }
                // The old file is deleted and rewritten from the start, so no bytes from a longer
                // earlier list are left behind.
                file.delete();
                raf = new RandomAccessFile(file, "rw");
                for (i = 0; i < nameLists.size(); i++) {
                    String tmp = nameLists.elementAt(i);
                    for (j = 0; j < tmp.length(); j++) {
                        char c = tmp.charAt(j);
                        raf.writeByte(c);
                        raf.writeByte(c >>> 8);
                    }
                    raf.writeByte('\n');
                    raf.writeByte(0);
                    // At most 20 entries are written. Because a new path goes in at index 0, the
                    // oldest entries past the 20th are the ones dropped.
                    if (i >= 19) {
                        break;
                    }
                }
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(raf);
            }
        }
        // Returns true only for a removal (mark false) that found the path in the list. An add
        // always returns false.
        return removed && !mark;
    }

    @Override
    public int adjustUsableHeight(int height, boolean isMultiWindow, boolean forceAddStatusBar) {
        Boolean statusBarForceShowOrHide = ActivityStatusBarUtil.isStatusBarForceShowOrHide(this);
        // The status bar height is added when forced, when the force state is unknown (null), or
        // when it is forced shown or hidden. Only an explicit false keeps the height as given.
        return forceAddStatusBar || statusBarForceShowOrHide == null || statusBarForceShowOrHide
                ? height + StatusBarUtil.getStatusBarHeight(this) : height;
    }

    public void agree(boolean isGrantedPermission) {
        TrackerReport.initTracker(OfficeBaseApplication.getInstance(), false);
        String openPackageName = null;
        try {
            openPackageName = getIntent().getStringExtra("openPackageName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        // When the window check fails, the upgrade screen is opened. The open-source report is
        // sent 1200 ms later, and only if the caller package and file path are both present.
        if (!UiUtil.fillWindowInfo(this, windowInfo)) {
            if (!TextUtils.isEmpty(openPackageName)) {
                String finalOpenPackageName = openPackageName;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = null;
                        try {
                            filePath = getIntent().getStringExtra("File_Path");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (filePath != null) {
                            ReportHelper.reportDocFromSource(finalOpenPackageName, filePath);
                        }
                    }
                }, 1200);
            }
            startActivity(new Intent(this, UpgradeActivity.class).putExtra("type", 0));
        }
        FileUtil.writerFile("true", this);
        // Without the permission, the document is created only after the permission is granted. If
        // it is denied, the task is finished and removed.
        if (!isGrantedPermission) {
            //申请权限
            requestWriteExternalStoragePermission(new Runnable() {
                @Override
                public void run() {
                    create();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    //权限被拒绝
                    finishAndRemoveTask();
                }
            });
        } else {
            create();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The new configuration is applied only if the holder already exists when the base context
        // is attached.
        if (configurableTextHolder != null) {
            configurableTextHolder.applyNewConfiguration(base.getResources().getConfiguration());
        }

    }

    @Override
    public boolean canEdit() {
        return txtScrollView != null && !txtScrollView.isReadMode();
    }

    @Override
    public boolean canSelect() {
        // Selection is allowed only when the model has content.
        return !txtModel.isEmpty();
    }


    protected void changeBottomToolbarScrollParam() {
        // The bottom bar slides down in step with how far the title bar has slid up. For example,
        // with titleHeight 100, title translationY -50 and bottom bar height 120, it moves down
        // 60. titleHeight must be measured before this runs.
        float trans = -mBinding.yozotxtApplicationFrameTitleBar.getTranslationY() / (float)titleHeight * mBinding.yozotxtBottomLayout.getHeight();
        mBinding.yozotxtBottomLayout.setTranslationY(trans);
        syncZoomToastBottomMarginWithBottomToolBar();
    }

    public void cancelExportPdf() {
        if (exportPdfFormVivoTask != null) {
            // The partial PDF is deleted whether or not a task was running. A -1 broadcast reports
            // the cancellation, and the dialog is closed 300 ms later.
            exportPdfFormVivoTask.cancel(true);
            File pdf = new File(pdfPath);
            if (pdf.exists()) {
                pdf.delete();
            }
        } else {
            File pdf = new File(pdfPath);
            if (pdf.exists()) {
                pdf.delete();
            }
        }
        sendBroadcast_pdf(-1, "");
        isExportPdf = false;
        new Handler().postDelayed(() -> dismissExportDialogAndExit(), 300);
    }


    protected void changeFindOrientationLayout() {
        // The search bar layout is adjusted only while in search state. The start margin is 40 dp
        // in landscape full screen, 19 dp in other portrait windows and 30 dp in landscape
        // windows.
        if (!mIsSearchState) {
            return;
        }
        boolean isPortraitScreen = !UiUtil.isLandscapeWindowed(this);
        boolean isPortraitFullScreen = UiUtil.isLandscapeFullScreen(this);

        RelativeLayout.LayoutParams readEditSearchLayoutParams =
                (RelativeLayout.LayoutParams) mBinding.yozotxtSearchBar.findViewById(R.id.read_iv_back).getLayoutParams();

        readEditSearchLayoutParams.setMarginStart(
                DpPxUtils.dip2px(this, isPortraitScreen ? (isPortraitFullScreen ? 40 : 19) : 30));

        readEditSearchLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(
                isPortraitScreen ? R.dimen.yozotxt_title_text_item_margin_start_mode_read :
                        R.dimen.yozotxt_title_search_item_margin_start_24));
        readEditSearchLayoutParams.width = getResources().getDimensionPixelSize(
                isPortraitScreen ? R.dimen.yozotxt_title_search_item_back_height_portrait :
                        R.dimen.yozotxt_title_search_item_back_height_landscape);
        readEditSearchLayoutParams.height = getResources().getDimensionPixelSize(
                isPortraitScreen ? R.dimen.yozotxt_title_search_item_back_height_portrait :
                        R.dimen.yozotxt_title_search_item_back_height_landscape);
        mBinding.yozotxtSearchBar.findViewById(R.id.read_iv_back).setLayoutParams(readEditSearchLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBtnSearchControl.getLayoutParams();
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(isPortraitScreen ? R.dimen.yozotxt_title_tool_item_margin_end : R.dimen.yozotxt_title_search_item_margin_end_landscape_30));
        mBtnSearchControl.setLayoutParams(layoutParams);
    }

    public void changeTalraVelFabVisibility(boolean forceHide) {
        if(mBinding==null){
            return;
        }
        // The read-aloud button shows only in read mode, outside screen-read mode, on supported
        // devices with accessibility enabled. forceHide overrides every other condition.
        boolean isVisible = !forceHide
                && txtScrollView != null
                && txtScrollView.isReadMode()
                && !TalraVelHelper.isInTalraVelMode
                && TalraVelHelper.isSupportTalraVel(this)
                && talraVelHelper != null
                && talraVelHelper.isAccessibilityEnabled();
        mBinding.yozotxtTalraVelFab.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void changeTalraVelSeparatorVisibility() {
        if (TalraVelHelper.isInTalraVelMode && txtScrollView != null) {
            int offset = txtScrollView.getScrollY();
            if (talraVelSeparator == null) {
                talraVelSeparator = mBinding.yozotxtApplicationFrameTitleBar.findViewById(R.id.yozotxt_screen_mode_separator_line);
            }

            // The separator shows once the content is scrolled, or once the container has scrolled
            // past -titleHeight, so the title bar is no longer fully shown.
            boolean isVisible = offset > 0 || mBinding.yozotxtApplicationFrameContainer.getScrollY() > -titleHeight;
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            // Visibility is set only when it changes, so repeated scroll events do not trigger
            // redundant updates.
            if (visibility != talraVelSeparator.getVisibility()) {
                talraVelSeparator.setVisibility(visibility);
            }
        }
    }

    protected void checkTaskUpdate() {
        if (mMDIHelper != null) {
            mMDIHelper.checkTaskUpdate();
        }
    }

    public void closeFileSaveHintPhoneVDialog() {
        if (fileSaveHintPhoneVDialog != null) {
            fileSaveHintPhoneVDialog.doDismiss();
        }
    }

    public void connectTalraVel(boolean readFromCurrentPage) {
        dismissTextSelectedDialog();
        closeMultiTaskToast();
        Log.d("TxtMainActivity","--------start screen read------");
        // Stored before the save prompt, so realConnectTalraVel can read it after the dialog is
        // handled.
        this.readFromCurrentPage = readFromCurrentPage;
        morDialogProcess(R.string.yozo_ui_save_message_open, R.string.yozo_ui_screen_read, this::realConnectTalraVel, false);
    }

    public void createAutoSaveInstance() {
        if (mAutoSaveHandle == null) {
            // Only one auto-save handler is created per activity. The save is posted to mHandler,
            // while the auto-save path record is written right away, before the posted save runs.
            mAutoSaveHandle = new AutoSaveHandle(this, mFilePath, new AutoSaveHandle.AutoSaveCallback() {
                @Override
                public void saveFile() {
                    String fileName = mAutoSaveHandle.getAutoSavePath();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            save(fileName, false, true, null);
                        }
                    });
                    AutoSaveHandle.saveAutoSavePath(TxtMainActivityNormal.this, mFilePath, fileName, System.currentTimeMillis());
                }

                @Override
                public void deleteAutoSaveFile(String oldAutoPath) {

                }
            });
        }
    }

    public void dismissLoadingDialog() {
        // The document status is reported only on the first dismissal, and only for files opened
        // by another app.
        if (first) {
            first = false;
            if (mThirdOpen) {
                ReportHelper.reportDocStatStat((isSaved ? ReportHelper.DocumentStatus.Saved : (mNeedPublicSave ? ReportHelper.DocumentStatus.SavePulic : ReportHelper.DocumentStatus.SavePrivate)).getName());
            }
        }
        showTitleView();
        ProgressDialogUtil.Instance().dismissNewDlg();

        String result = checkTaskNum();
        // The total task count defaults to "0" when the task JSON is empty or has no result list.
        if (!TextUtils.isEmpty(result) && result.length() > 0) {
            Gson gson = new Gson();
            TaskBean taskBean = gson.fromJson(result, TaskBean.class);
            if (taskBean != null && taskBean.getResult() != null) {
                ReportHelper.reportTotalNum("" + taskBean.getResult().size());
            } else {
                ReportHelper.reportTotalNum("0");
            }
        } else {
            ReportHelper.reportTotalNum("0");
        }
    }

    public void dismissProgressBar() {
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
    }

    @Override
    public int getBottomHeight() {
        return 0;
    }

    @Override
    public ConfigurableTextHolder getConfigurableTextHolder() {
        return configurableTextHolder;
    }

    @Override
    public int getDocumentLayoutScrollY() {
        return mBinding.yozotxtApplicationFrameContainer.getScrollY();
    }

    @Override
    public int getSearchResultHeight() {
        return mBinding.yozotxtSearchResult.getHeight();
    }

    @Override
    public int getTitleScrollRange() {
        return titleHeight;
    }

    @Override
    public float getTitleTranslationY() {
        return mBinding.yozotxtApplicationFrameTitleBar.getTranslationY();
    }

    public TxtModel getPrintTxtModel() {
        // The print model is built and read only once; later changes to mFilePath or isExportPdf
        // do not reach it.
        if (printTxtModel == null) {
            int width = 210;
            int height = 297;
            int mw = 90;
            int mt = 72;
            int mScreenDpi = getResources().getDisplayMetrics().densityDpi;
            // 每毫米对应的像素数
            int pixelsPerMm = mScreenDpi * 10 / 254;
            width = pixelsPerMm * width;
            height = pixelsPerMm * height;
            // Converts pixels back to points at 72 per inch. At 480 dpi the divisor is 6.67, so an
            // 18 px/mm page of 3780 by 5346 pixels becomes 567 by 801 points after the int casts
            // below.
            float scaleDensity = mScreenDpi / 72F;
            PointF mWindowSize = new PointF(width, height);
            float paperW = mWindowSize.x / scaleDensity;
            float paperH = mWindowSize.y / scaleDensity;
            mw = (int) (mw * Units.pixelsPerPoint / scaleDensity);
            mt = (int) (Units.pixelsPerPoint * mt / scaleDensity);
            printTxtModel = new TxtModel(this, null, mFilePath, (int) paperW, (int) paperH, com.syrotro.vivo.txtreader.tool.Utils.px2sp(this, (int) (Units.pixelsPerPoint * 10.5)),
                    defFontColor, false, true, false);
            printTxtModel.setMargin(mw, mt, mw, mt);
            printTxtModel.setExportPdf(isExportPdf);
            printTxtModel.readFile();
        }
        return printTxtModel;
    }

    @Override
    public void dismissTextSelectedDialog() {
        // The reference is cleared only when the dialog was showing; a hidden dialog stays
        // referenced.
        if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
            mTextSelectDlg.dismiss();
            mTextSelectDlg = null;
        }
    }

    /**
     * 根据电脑路径判断，是否要显示弹窗
     *
     * @param path
     */
    public void exportPdf(String path) {
        // Paths under the user temp content folder or on an external SD card get the first
        // message; all other paths get the parent-directory message.
        boolean customPath = path.startsWith(FileUtil.USER_TEMP_CONTENT_PATH) || FileUtils.isExtSdcardPath(this, path);
        String title = getResources().getString(R.string.yozo_export_pdf_confirm_dialog_title);
        String message = customPath ? getResources().getString(R.string.yozo_export_pdf_confirm_dialog_tips_vivo_dir)
                : getResources().getString(R.string.yozo_export_pdf_confirm_dialog_tips_parent_dir);
        DialogInterface.OnClickListener exportListener = (dialog, which) -> {
            exportPdfWithExistingCheck(path, dialog, which);
        };
        DialogFactory.createTwoButtonDialogFromResIds(this,
                title, message, R.string.yozo_ui_export, R.string.key_cancel, exportListener, null).show();
    }

    /**
     * 指定路径另存为pdf，也就是传入的参数是文件夹路径
     */
    public void exportToPdfFormVivo(String dirPath) {
        File file = new File(mFilePath);
        File parent = new File(dirPath);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        String t = file.getName();
        int i = t.lastIndexOf(".");
        // Only the last extension is removed, so "notes.v2.txt" exports as "notes.v2.pdf"; a name
        // without a dot is kept whole.
        String pdfName = i >= 0 ? t.substring(0, i) : t;
        pdfPath = dirPath + "/" + pdfName + ".pdf";

        exportPdfFormVivoTask = new ExportPdfFormVivoTask(ProgressDialogUtil.Instance().getExportPdfDlg(), pdfPath);
        exportPdfFormVivoTask.execute();
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is skipped for intents that VivoUtils treats as note or inner
        // calls; goParent runs after the activity has finished.
        boolean shouldAnimate = !VivoUtils.isVivoNoteCall(getIntent()) && !VivoUtils.isInnerCall(getIntent());
        VivoUtils.animFinishTransition(this, shouldAnimate);
        goParent();
    }

    @Override
    public void finishAndRemoveTask() {
        // This mirrors finish() for the path that also removes the task.
        super.finishAndRemoveTask();
        boolean shouldAnimate = !VivoUtils.isVivoNoteCall(getIntent()) && !VivoUtils.isInnerCall(getIntent());
        VivoUtils.animFinishTransition(this, shouldAnimate);
        goParent();
    }

    protected void forceStatusBarShowOrHide(boolean show) {
        // In multi-window mode on API 24 and later the status bar is left as it is.
        if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode()) {
            return;
        }

        Boolean isHiddenBar = ActivityStatusBarUtil.isStatusBarForceShowOrHide(this);
        // An unknown status bar state is treated as hidden.
        if (isHiddenBar == null) {
            isHiddenBar = true;
        }

        if (isHiddenBar != show) {
            ActivityStatusBarUtil.setStatusBarShowOrHide(this, show);
        }
    }

    /**
     * 获取当前已写入的文件路径
     */
    public Vector<String> getWriteFilePath(Context context) {
        Vector<String> vector = new Vector<String>();
        RandomAccessFile rafile = null;
        try {
            if (context.getFilesDir() == null) {
                return vector;
            }
            String yozo_path = context.getFilesDir().getAbsolutePath();
            File file = new File(yozo_path + "/" + "properties.yozo");
            // Mode "rw" creates an empty properties.yozo when it is missing, which then yields an
            // empty list.
            rafile = new RandomAccessFile(file, "rw");
            StringBuffer strb = new StringBuffer();
            // The file holds 16-bit characters stored low byte first, so each loop step consumes
            // two bytes; with an odd file length the final byte is never read.
            for (int i = 0; i < (rafile.length() / 2); i++) {
                short value = rafile.readByte();
                // Masking drops the sign extension of the low byte, so a byte of 0xE4 adds 228
                // rather than -28 before the high byte is added.
                value &= 0xff;
                short value1 = rafile.readByte();
                value1 = (short) (value1 << 8);
                value += value1;
                char c = (char) value;
                if (c != '\n' && (short) c != 0x0a) {
                    strb.append(c);
                } else {
                    String temp_path = strb.toString();
                    File temp_file = new File(temp_path);
                    if (temp_file.exists()) {
                        vector.add(strb.toString());
                    }
                    strb = new StringBuffer();
                }
            }
            rafile.close();
            rafile = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rafile);
        }
        return vector;
    }

    @Override
    public Object getYozoStateValue(int type, Object[] params) {
        // Only type 647 is answered; all other types give null.
        if (type == 647) {
            return TxtUtilities.calculate(txtModel, txtScrollView.getSelectionInfo(), -1);
        }
        return null;
    }

    protected void goToLastReadPosition(GoToInfo info) {
        if (info != null) {
            txtModel.setCurrentPageIndex(info.pageIndex);
            if (isTurnView) {
                pageTurnView.gotoPage(info.pageIndex);
            } else {
                txtScrollView.goToPage(info.pageIndex, 0.0F, info.yDistance);
                txtScrollView.showDocument();
            }
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case 10001:
                showAllBars(isPortrait() || keyboardVisible, true);
                return true;
            case 40000:
                changeUIParams(getResources().getConfiguration().orientation);
                return true;
            case 40001:
                hideContinueView();
                return true;
            case 50001:
                // 朗读进度, obj为选区的起止位置
                int[] selection = (int[]) msg.obj;
                txtScrollView.setTalraVelSelection(selection[0], selection[1]);
                return true;
            case 50002:
                // 朗读结束
                mHandler.sendEmptyMessageDelayed(50003, 500);
                txtScrollView.clearSelection();
                txtScrollView.postInvalidate();
                txtScrollView.resetTalraVelSelection();
                return true;
            case 50003:
                return true;
        }
        return false;
    }

    public boolean hasPermission() {
        // Before API 23 storage permission is granted at install, so it counts as held.
        return Build.VERSION.SDK_INT < 23 || PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void initTalraVelHelper() {
        if (talraVelHelper == null) {
            talraVelHelper = new TalraVelHelper(this, new TalraVelHelper.TalraVelListener() {
                @Override
                public long getContentOffset() {
                    // The offset is 0 when reading the whole document from the start; otherwise
                    // result[0] is the Long offset of the current page's content.
                    if (readFromCurrentPage) {
                        Object[] result = txtScrollView.getReadContentFromCurrentPage(10000);
                        return (Long) result[0];
                    }
                    return 0;
                }

                @Override
                public long getContentTotalLength() {
                    long totalLength = txtModel.getTotalLength();
                    // isContentEmpty is refreshed only here, so isContentEmpty() reports the value
                    // from the last length query.
                    isContentEmpty = totalLength == 0;
                    return totalLength;
                }

                @Override
                public String getDocId() {
                    return docId;
                }

                @Override
                public String getFilePath() {
                    return mFilePath;
                }

                @Override
                public Uri getOriginUri() {
                    return originFileUri;
                }

                @Override
                public String getTxtFileEncode() {
                    return txtModel.getTxtCode();
                }

                @Override
                public boolean isContentEmpty() {
                    return isContentEmpty;
                }

                @Override
                public boolean isFileLock() {
                    return false;
                }

                @Override
                public void onLimitYChanged() {
                    txtScrollView.setTalraVelLimitTopY(talraVelHelper.getLimitTopY());
                }

                @Override
                public void onTalkBackStatusChanged(boolean isEnable) {
                    changeTalraVelFabVisibility(!isEnable);
                }

                @Override
                public void requestCertainContent(int scrollY) {
                    Object[] result = txtScrollView.getReadContentByReadOffset(scrollY, 10000);
                    long offset = (Long) result[0];
                    String content = (String) result[1];
                    talraVelHelper.sendContentEvent(docId, content, offset, docTitle, originFileUri);
                }

                @Override
                public void requestContent() {
                    String content;
                    long offset = 0;
                    if (readFromCurrentPage) {
                        Object[] result = txtScrollView.getReadContentFromCurrentPage(10000);
                        offset = (Long) result[0];
                        content = (String) result[1];
                    } else {
                        content = txtModel.getAllText(10000);
                    }
                    talraVelHelper.sendContentEvent(docId, content, offset, docTitle, originFileUri);
                }

                @Override
                public void requestEnterReadMode() {
                    runOnUiThread(() -> refreshWindow());
                }

                @Override
                public void requestExitReadMode(String docId) {
                    mHandler.removeMessages(50003);
                    runOnUiThread(() -> runExitTalraVelMode(docId));
                }

                @Override
                public void requestOpenOriginDoc(String oldDocId) {

                }

                @Override
                public void requestPlayEnd() {
                    mHandler.sendEmptyMessage(50002);
                }

                @Override
                public void requestPlayPause() {
                }

                @Override
                public void requestProgress(String docId, int start, int end) {
                    int[] obj = new int[]{start, end};
                    Message msg = mHandler.obtainMessage(50001, obj);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void requestStartTalraVel(boolean isContinuePlay) {
                    connectTalraVel(isContinuePlay);
                }

                @Override
                public void requestUriSaved() {
                }

                @Override
                public String requestTxtFile(String docId) {
                    return txtModel.getReadContentFilePath(docId, docTitle);
                }

                private void refreshWindow() {
                    enterTalraVelMode();
                }

                private void runExitTalraVelMode(String docId) {
                    exitTalraVelMode(docId);
                }
            });
        }
    }

    public boolean isCacheFile() {
        return isCacheFile;
    }

    // 文件加载动画是否在加载
    public boolean isFileLoadingDlgShowing() {
        // This checks the shared loading dialog from ProgressDialogUtil, not the dlg field.
        Dialog dlg = ProgressDialogUtil.Instance().getNewDialog();
        return dlg != null && dlg.isShowing();
    }

    @Override
    public boolean isInEditMode() {
        return canEdit();
    }

    @Override
    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    @Override
    public boolean isMiniPad() {
        return false;
    }

    public boolean isPortrait() {
        return UiUtil.isPortrait(this);
    }

    public boolean isProgressBarShowing() {
        return dlg != null && dlg.isShowing();
    }

    /**
     * 启动MDI 应用框
     */
    protected void mdiStartMDIHelper(String uriTag) {
        // Only one MDI helper is created per activity; later calls keep the first uri tag.
        if (mMDIHelper != null) {
            return;
        }
        int fileId = -1;
        // A missing extra yields -1, and any exception while reading the extras also leaves -1.
        try {
            fileId = getIntent().getIntExtra("file_id", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMDIHelper = new MDIAppFrameHelper(this, mActivityCode, getTaskId(), uriTag,
                mFileUriTag, false, fileId, new MDIAppFrameHelper.MDIAppFrameListener() {
            @Override
            public int getActivityCode() {
                return mActivityCode;
            }

            @Override
            public boolean isBackground() {
                return TxtMainActivityNormal.this.isRunningBackground;
            }

            @Override
            public boolean needSave() {
                return txtModel != null && txtModel.mustSave();
            }

            // mFinished keeps doFinish from running twice. The helper is disconnected first, and
            // finishAndRemoveTask is posted so it runs after this callback returns.
            @Override
            public boolean onScheduleFinish() {
                if (!mFinished) {
                    doFinish();
                }

                if (mMDIHelper != null) {
                    mMDIHelper.disconnect();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("MDI", "MDI: onScheduleFinish " + mActivityCode);
                        finishAndRemoveTask();
                    }
                });
                return true;
            }

            @Override
            public void onTaskList(String s, int taskID) {
                processTask(s);
            }
        });

        mMDIHelper.connect();
    }

    public void morDialogProcess(int title, int menu_id, @NonNull Runnable runnable) {
        morDialogProcess(title, menu_id, runnable, true);
    }

    /**
     * @param first 是否是第一次弹框
     */
    public void morDialogProcess(int title, int menu_id, @NonNull Runnable runnable, boolean first) {
        // With no unsaved changes the runnable runs at once. Otherwise it runs after "don't save"
        // or is handed to save(), and cancel drops it.
        if (txtModel.mustSave()) {
            fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(this, new FileSaveHintPhoneVDialog.Callback() {
                @Override
                public void cancel() {
                }

                @Override
                public void notSave() {
                    runnable.run();
                }

                @Override
                public void save() {
                    TxtMainActivityNormal.this.save(runnable);
                }
            });
            fileSaveHintPhoneVDialog.setTitleId(title);
            // first selects which of the two dialog variants is shown.
            if (first) {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
            } else {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
            }
        } else {
            runnable.run();
        }
    }

    protected void multiWindowStatusBarImmersion(boolean mTextAllIn) {
        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        boolean isSplitWindow = UiUtil.fillWindowInfo(this, info)
                && info.windowMode != 7;
        // Only split windows are adjusted; a failed getWindowInfo or window mode 7 leaves the
        // window unchanged.
        if (!isSplitWindow) {
            return;
        }
        boolean isSplitDpWindow = !DeviceInfo2.isFolded(this) && info.position == 3;

        boolean lightStatusBar = isSplitDpWindow && !mTextAllIn;

        Window window = getWindow();
        View decorView = window.getDecorView();
        int uiOptions = isInEditMode() || lightStatusBar ? (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        ) : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // This flag must be set for setStatusBarColor to take effect. Color 0 is fully transparent
        // and is used unless the light split status bar applies.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = 0;
        if (lightStatusBar) {
            statusBarColor = getResources().getColor(R.color.yozo_ui_split_mode_status_bat_color);
        }
        window.setStatusBarColor(statusBarColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 存储权限申请返回
        if (requestCode == 10000) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (requestWriteExternalStoragePermissionSucceedCallback != null) {
                        requestWriteExternalStoragePermissionSucceedCallback.run();
                    }
                } else {
                    if (requestWriteExternalStoragePermissionFailedCallback != null) {
                        requestWriteExternalStoragePermissionFailedCallback.run();
                    }
                }
            }
            // Both callbacks are cleared whatever the result, so each request runs at most one of
            // them; below API 23 neither runs.
            requestWriteExternalStoragePermissionSucceedCallback = null;
            requestWriteExternalStoragePermissionFailedCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search, then edit mode, and only then exits the document.
        if (mIsSearchState) {
            View mSearchBackView = mBinding.yozotxtSearchBar.findViewById(R.id.read_iv_back);
            mSearchBackView.performClick();
        } else if (isInEditMode()) {
            mBinding.yozotxtTitleBarReturn.performClick();
        } else {
            // Screen reading is told to exit and is disconnected before the file is saved or the
            // app is closed.
            if (talraVelHelper != null) {
                talraVelHelper.sendExitTalraVelEvent(docId);
                talraVelHelper.disConnect();
                exitTalraVelMode();
            }

            // The report is sent at most once per activity: the flag is set to -1 right away,
            // while the report itself fires 500 ms later.
            if (mReportFileType == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper.reportDocEventOne(getFilePathToReport(), "txt");
                    }
                }, 500);

                mReportFileType = -1;
            }

            // Unsaved changes go through saveThenClose instead of closing directly.
            if (txtModel != null && txtModel.mustSave()) {
                saveThenClose(null);
            } else {
                closeApp();
            }
        }
    }
    @Override
    public void onDocumentLayoutInitialized() {
        //do nothing
    }

    public void onBottomToolbarItemCheckedChanged(AbstractToolbar toolbar, int id, boolean isChecked) {
        if (id == R.id.yozo_ui_bottom_toolbar_font_size) {
            this.showZoomFontLayout(isChecked, true);
            if (isChecked) {
                ReportHelper.reportDocJump(ReportHelper.BtnName.RESIZE.getName(), ReportHelper.DocType.TXT.getType(), null, null, null);
            }
        } else if (id == R.id.yozo_ui_bottom_toolbar_screen_change_orientation) {
            // A checked item forces landscape, and an unchecked one forces portrait.
            setScreenOrientation(isChecked ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (id == R.id.yozo_ui_bottom_toolbar_screen_lock_orientation) {
            ReportHelper.reportDocJump(ReportHelper.BtnName.CLOSECONFIGURATIONCHANGED.getName(), ReportHelper.DocType.TXT.getType(), null, null, null);
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter.BottomFunction.CHANGE_CONFIG.getName());
            // A checked lock pins user portrait, and unchecking returns rotation to the user
            // setting.
            setScreenOrientation(
                    isChecked ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (id == R.id.yozo_ui_bottom_toolbar_favorite) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter.BottomFunction.COLLEC.getName());
            // Checked maps to 1 and unchecked maps to 2.
            processFavorite(isChecked ? 1 : 2);
        }
    }

    protected void onBottomToolbarItemClicked(AbstractToolbar toolbar, int id) {
        if (id == R.id.yozo_ui_bottom_toolbar_share) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter.BottomFunction.SHARE.getName());
            doShare();
        } else if (id == R.id.yozo_ui_bottom_toolbar_search) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter.BottomFunction.SEARCH.getName());
            enterSearch();
        }
    }

    @Override
    public void onCallback(final CallbackType callbackType) {
        if (callbackType == CallbackType.LayoutChange) {
            updateSeekBarValue();
            // Page sizes and selection are rebuilt only for the scroll view. The page-turn view is
            // not reset here.
            if (!isTurnView && txtScrollView != null) {
                txtScrollView.resetPageSizes();
                txtScrollView.resetSelection();
            }
        } else if (callbackType == CallbackType.Onclick_Left) {
            pageTurnView.prePage();
        } else if (callbackType == CallbackType.Onclick_Right) {
            pageTurnView.nextPage();
        } else if (callbackType == CallbackType.Onclick_Center) {
            // A centre tap toggles the bars only in read mode outside search. Any open More dialog
            // is closed first.
            if (mIsSearchState || !txtScrollView.isReadMode()) return;
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
            }
            // While the container is scrolled to a negative Y, the tap leaves the bars as they
            // are.
            if (mBinding.yozotxtApplicationFrameContainer.getScrollY() < 0)
                return;
            showAllBars(!mIsShowTitleBar, true);
        } else if (callbackType == CallbackType.ContentChange) {
            // Any content change marks the text as edited after search. When autosave is enabled,
            // it creates the handler on first use and restarts its timer.
            updateToolBarStatus();
            isEditAfterSearch = true;
            if (SystemConfig.NEED_AUTOSAVE) {
                if (mAutoSaveHandle == null) {
                    createAutoSaveInstance();
                }
                mAutoSaveHandle.reStart(false);
            }
        } else if (callbackType==CallbackType.UpdateToolBarStatus){
            updateToolBarStatus();
        }
    }

    @Override
    public void onClick(View v) {
        // A click without a view is ignored.
        if (v == null) {
            return;
        }
        performToolbarItemClicked(v.getId());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReportHelper.reportDocJump(ReportHelper.BtnName.CONFIGURATIONCHANGED.getName(), ReportHelper.DocType.TXT.getType(), null, null, null);
        configurableTextHolder.applyNewConfiguration(newConfig);
        updateToolbarScreenOrientation(true);
        // A visible permission dialog is dropped and rebuilt for the new configuration. The
        // agreement and usage dialogs are reshown only in this case, each dismissed first so a
        // single copy remains.
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            permissionDialog = null;
            showAlertDialog2(hasPermission());
            if (UserAgreementDialog.isVisablePrivacyPolicy) {
                UserAgreementDialog.userAgreementDialog.dismiss();
                //配置发生变化时，应该取消旧的dialog在展示一个新的
                UserAgreementDialog.userPrivacyPolicy(this).show(getSupportFragmentManager(), "UserAgreementDialog");
            }
            if (UserAgreementDialog.isVisableServiceAgreement) {
                UserAgreementDialog.userAgreementDialog.dismiss();
                //配置发生变化时，应该取消旧的dialog在展示一个新的
                UserAgreementDialog.userServiceAgreement(this).show(getSupportFragmentManager(), "UserAgreementDialog");
            }
            if (PermissionUseDirecte.useDirecteIsShow) {
                PermissionUseDirecte.getUseDirecteDialog().dismiss();
                PermissionUseDirecte.getUseDirecteDialog().show(getSupportFragmentManager(), "");
            }
        }
        // The detainment dialog is reshown whether or not the permission dialog was visible.
        if (PermissionDetainmentDialog.detainmentIsShow) {
            PermissionDetainmentDialog.getUseDetainDialog().dismiss();
            PermissionDetainmentDialog.getUseDetainDialog().show(getSupportFragmentManager(), "");
        }
        nightModeChanged();
        // Everything below needs the state set up by create(). While create() has not run, for
        // example while waiting on permission or consent, only the dialog and night-mode handling
        // above apply.
        if (!mCreated) {
            return;
        }
        orientationChanged(newConfig);
        multiWindowHelper.requestUpdate();
        changeFindOrientationLayout();
        // Anchored popups are dismissed and released on any configuration change, so no stale
        // popup outlives the old layout.
        if (favoriteGuideToast != null && favoriteGuideToast.isShowing()) {
            favoriteGuideToast.dismiss();
            favoriteGuideToast = null;
        }
        closeMultiTaskToast();
        if (contentFileSaveSettingToast != null && contentFileSaveSettingToast.isShowing()) {
            contentFileSaveSettingToast.dismiss();
            contentFileSaveSettingToast = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ContentDescriptionUtils.isTalkBackEnabled(this)) {
            ContentDescriptionUtils.setPageTitleForActivity(this);
        }
        Intent intentNew = getIntent();
        try {
            String fileName = intentNew.getStringExtra("FileName");
            boolean exportPdf = intentNew.getBooleanExtra("ExportPdf", false);
            exportPdfDirectory = intentNew.getStringExtra("ExportPdfDirectory");
            long exportTime = intentNew.getLongExtra("ExportTime", 0);
            // The export flag is honoured only when ExportTime is within 5000 ms of now in either
            // direction. An extra stamped 3 s earlier counts; the same intent seen 6 s later opens
            // the file normally.
            isExportPdf = exportPdf && Math.abs(System.currentTimeMillis() - exportTime) < 5000;
            if (fileName != null && fileName.length() > 0) {
                mFileName = fileName;
                if (isExportPdf) {
                    smallActivity();
                    ProgressDialogUtil.Instance().showExportPdfDlg(this, new ExportPdfLoadingVDialog.Callback() {
                        @Override
                        public void onCancelClicked() {
                            cancelExportPdf();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is created before super.onCreate() so that it already exists when onCreateView()
        // registers inflated views and when onConfigurationChanged() applies a new configuration.
        configurableTextHolder = new ConfigurableTextHolder(this);
        super.onCreate(savedInstanceState);
        SystemConfig.PHONE = true;
        currentNightMode = NightModeHelper.isNightMode(this);
        isNEXScreen = DeviceInfo2.isFolded(this);
        MainTool.setContext(this);
        mIsOnCreate = true;
        try {
            mFileUriTag = intentNew.getStringExtra("FILE_URI_TAG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        isFirstShowFavoriteToast = VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_FAVORITE_HINT);
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));

        // The activity starts free to rotate per the user setting. The toolbar lock can later pin
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        multiWindowHelper = new ActivityMultiWindowHelper(this, this);
        boolean permisionStart = hasPermission();
        // Unless the stored flag reads exactly "true", create() is not called here. The dialog is
        // deferred to the first onResume, and mCreated stays false until later.
        if (!(FileUtil.readFile(this).equals("true"))) {
            getLifecycle().addObserver(new DefaultLifecycleObserver() {

                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    // The observer removes itself, so the dialog appears on the first resume only.
                    // It uses the permission state captured before the activity was shown.
                    showAlertDialog2(permisionStart);
                    getLifecycle().removeObserver(this);
                }
            });
        } else {

            TrackerReport.initTracker(OfficeBaseApplication.getInstance(), false);

            String openPackageName = null;
            try {
                openPackageName = getIntent().getStringExtra("openPackageName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(openPackageName)) {
                String finalOpenPackageName = openPackageName;
                // The source report is posted 1200 ms later and is sent only when the intent
                // carries a File_Path extra.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String mFilePath;
                        try {
                            mFilePath = getIntent().getStringExtra("File_Path");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mFilePath = null;
                        }
                        if (mFilePath != null) {
                            ReportHelper.reportDocFromSource(finalOpenPackageName, mFilePath);
                        }
                    }
                }, 1200);
            }
            // Without permission, create() runs only after the request is granted. A denial
            // finishes the activity and removes its task.
            if (!permisionStart) {
                requestWriteExternalStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        create();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        finishAndRemoveTask();
                    }
                });
            } else
                create();
        }
        //设置狭长型全面屏，折叠屏配置
        orientationEventListener = new UiUtil.RotationWatcher(this) {
            @Override
            protected void onDisplayRotationChanged() {
                ActivityStatusBarUtil.setupDisplayCutoutMode(TxtMainActivityNormal.this, getResources().getConfiguration());
                multiWindowHelper.requestUpdate();
            }
        };
        orientationEventListener.enable();

        // This receiver is unregistered in onDestroy(), which must stay paired with this
        // registration.
        mTaskReceiver = new TaskReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish");
        intentFilter.addAction("task_change");
        intentFilter.addAction("forcefinish");
        intentFilter.addAction("move_to_front");
        intentFilter.addAction("task_added");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mTaskReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTaskReceiver, intentFilter);
        }

        mTaskHelper = new TaskHelper(this, new TaskHelper.TaskHelperListener() {
            public void launchHome() {
            }

            public void changeFileStatus(TaskBean.ResultBean fileTask) {
            }

            public void checkTaskList() {
                checkTaskUpdate();
            }

            public void removeTaskRecord(TaskBean.ResultBean fileTask) {
                if (mMDIHelper != null) {
                    mMDIHelper.removeTaskRecord(fileTask.getPath());
                }
            }
        }, getTaskId());
        // This is paired with unregisterFileContentRequestReceiver() in onDestroy().
        registerFileContentRequestReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {

        // Views built by the app factory are registered so that applyNewConfiguration() can update
        // their text later. Any other name falls back to default inflation.
        View view = AppFrameViewFactory.createView(parent, name, context, attrs);
        if (view != null) {
            configurableTextHolder.addView(view, attrs);
            return view;
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // doFinish() runs at most once. It is skipped if the activity was already finished through
        // it.
        if (!mFinished) {
            doFinish();
        }
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
        // This is marked before disconnecting, so anything checking the flag during teardown
        // treats the activity as backgrounded.
        isRunningBackground = true;
        if (mMDIHelper != null) {
            mMDIHelper.disconnect();
        }
        if (talraVelHelper != null) {
            talraVelHelper.dispose();
        }
        unregisterReceiver(mTaskReceiver);
        unregisterFileContentRequestReceiver();
        // If text extraction is still running, a reply carrying mFilePath and result -6004 is sent
        // to this package only. Whoever listens on that action gets a result for the path even
        // though the task never finishes.
        if (mTaskGetText != null && mTaskGetText.getStatus() == AsyncTask.Status.RUNNING) {
            Log.i("FilesExportService", "TxtMainActivityNormal.onDestroy() getTextTask is running");
            Intent broadcastIntent = new Intent("com.syrotro.content.reply.broadcast");
            broadcastIntent.putExtra("path", mFilePath);
            broadcastIntent.putExtra("result", -6004);
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
        // Only temp copies under USER_TEMP_CONTENT_PATH are deleted. Other paths are left
        // untouched.
        if (mContentFileTempPath != null) {
            if (mContentFileTempPath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
                FileUtil.deleteTempFile(mContentFileTempPath);
            }
        }
        // Any queued newIntent is started after super.onDestroy() and before System.exit(0).
        // System.exit(0) ends the whole process, so nothing placed after it ever runs, and all
        // static state in the process is lost.
        super.onDestroy();
        if (newIntent != null) {
            startActivity(newIntent);
        }
        System.exit(0);
    }


    @Override
    public void onDisplayCutoutModeChanged(int mode) {
        if (matchDisplayCutoutModeHelper == null) {
            matchDisplayCutoutModeHelper = new CutoutPadder(new CutoutPadder.CutoutCallback() {
                @Override
                public View[] getMatchViews(int mode) {
                    // This returns null until the layout binding exists.
                    if (mBinding != null) {
                        return new View[]{mBinding.yozotxtApplicationFrameContainer};
                    }
                    return null;
                }

                @Override
                public boolean shouldMatchDisplayCutoutMode(boolean shortEdgesMode) {
                    // The cutout area is used only in short-edges mode, outside windowing mode 7,
                    // and while canEdit() holds.
                    return shortEdgesMode && multiWindowHelper.getWindowingMode() != 7 && canEdit();
                }

                @Override
                public Activity getActivity() {
                    return TxtMainActivityNormal.this;
                }

                @Override
                public void onViewMatchedDisplayCutoutMode(int defaultMode, int[] insets) {

                }
            });
        }
        matchDisplayCutoutModeHelper.postMatch(mode);
    }

    @Override
    public boolean onDragging(int position) {
        // A drag closes the More dialog only in read mode outside search. It always reports the
        // drag as handled.
        if (!mIsSearchState && txtScrollView.isReadMode()) {
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
            }
        }
        return true;
    }

    @Override
    public void onDraggingEnd() {
        if (mIsSearchState) return;
        // This is skipped during a fling. The bars are hidden once per selection, and the flag is
        // cleared so later drags leave them alone.
        if (txtScrollView != null && txtScrollView.isFlingState()) return;
        if (mSelectedStatus) {
            showAllBars(false, false);
            mSelectedStatus = false;
        }
    }


    @Override
    public int onDraggingPlus(int distanceY, int oldFrameY, int containerHeight, int oldContainerHeight) {
        if (mIsSearchState) {
            return distanceY;
        }
        if (mMoreDlg != null && mMoreDlg.isVisible()) {
            mMoreDlg.dismiss();
        }

        View layout = mBinding.yozotxtApplicationFrameContainer;
        View titleBar = mBinding.yozotxtApplicationFrameTitleBar;

        float oldTitleBarY = titleBar.getTranslationY();
        int oldScrollY = layout.getScrollY();

        if (mIsShowTitleBar) {
            if (distanceY > 0) {//向上
                if (!isInEditMode()) {
                    float newTitleBarY = Math.max(oldTitleBarY - distanceY, -titleHeight);
                    // The bar hides only when the container is not pulled down. It toggles from
                    // its current position: at translation 0 it animates to -titleHeight.
                    if (newTitleBarY != oldTitleBarY && oldScrollY >= 0) {
                        int targetTitleBarY = (int) titleBar.getTranslationY() == 0 ? -titleHeight : 0;
                        mIsShowTitleBar = targetTitleBarY == 0;
                        startTitleScrollAnimator(mIsShowTitleBar, null);
                    }
                }

                // A pulled-down container is returned to 0 first. For example, with scrollY -30
                // and distanceY 50, scrollY becomes 0 and only 20 is left for the frame.
                if (oldScrollY < 0) {
                    int newScrollY = oldScrollY + distanceY;
                    if (newScrollY <= 0) {
                        setDocumentLayoutScrollY(newScrollY,1);
                        return 0;
                    } else {
                        setDocumentLayoutScrollY(0,2);
                    }
                    distanceY = newScrollY;
                }
                // The frame consumes movement only up to the container edge, and the rest scrolls
                // the container. For example, with oldFrameY 1000, oldContainerHeight 1100 and
                // distanceY 130, overflow is 30, the container scrolls by up to 30 (capped at the
                // bottom bar height), and 100 is returned.
                int frameOverflow = oldFrameY - oldContainerHeight;
                int overflow = distanceY + frameOverflow;

                if (overflow <= 0) {
                    return distanceY;
                }
                //设置 scrollY
                int bottomBarHeight = mIsShowTitleBar ? mBinding.yozotxtBottomLayout.getHeight() : 0;
                setDocumentLayoutScrollY(Math.min(oldScrollY + overflow, bottomBarHeight),3);
                return -(frameOverflow);
            } else if (distanceY < 0) {//向下Y；
                if (!isInEditMode()) {
                    float newTitleBarY = Math.min(oldTitleBarY - distanceY, 0);
                    if (newTitleBarY != oldTitleBarY) {
                        titleBar.setTranslationY(newTitleBarY);
                        changeBottomToolbarScrollParam();
                    }
                }

                if (oldScrollY > 0) {
                    int newScrollY = oldScrollY + distanceY;
                    if (newScrollY >= 0) {
                        setDocumentLayoutScrollY(newScrollY,4);
                        return 0;
                    } else {
                        setDocumentLayoutScrollY(0,5);
                    }
                    distanceY = newScrollY;
                }
                // This mirrors the upward case, except that the container may scroll down to
                // -titleHeight while the bar is shown.
                int frameOverflow = oldFrameY - containerHeight;
                int overflow = distanceY + frameOverflow;

                if (overflow >= 0) {
                    return distanceY;
                }
                //设置 scrollY
                int topBarHeight = mIsShowTitleBar ? -this.titleHeight : 0;
                setDocumentLayoutScrollY(Math.max(oldScrollY + overflow, topBarHeight),6);
                return -(frameOverflow);
            } else {
                return distanceY;
            }
        } else {//上侧无隐藏标题栏下滑情况
            if (!isInEditMode()) {
                if (distanceY < 0) {
                    // A downward drag that would bring the frame top above the container height
                    // reveals the bar. The frame is then moved only as far as containerHeight.
                    if (oldFrameY + distanceY < containerHeight) {
                        if (titleBar.getVisibility() != View.VISIBLE) {
                            titleBar.setVisibility(View.VISIBLE);
                        }

                        int targetTitleBarY = (int) titleBar.getTranslationY() == 0 ? -titleHeight : 0;
                        mIsShowTitleBar = targetTitleBarY == 0;
                        startTitleScrollAnimator(mIsShowTitleBar, null);
                        return containerHeight - oldFrameY;
                    }
                } else {
                    int newScrollY = oldScrollY + distanceY;
                    // The bar follows the container. With titleHeight 120 and scrollY -40, the
                    // translation is -80, so the bar slides out as the container returns to 0.
                    if (newScrollY < 0) {
                        newScrollY = Math.round(Math.max(newScrollY, -this.titleHeight));
                        setDocumentLayoutScrollY(newScrollY);
                        titleBar.setTranslationY(-(titleHeight + newScrollY));
                        distanceY = 0;
                    } else {
                        setDocumentLayoutScrollY(0);
                        titleBar.setTranslationY(-this.titleHeight);
                        distanceY = newScrollY;
                    }
                }
            }
            return distanceY;
        }
    }

    @Override
    public void onFastScrolling(float pocessRatio, float pointX, float pointY) {
        // pocessRatio is taken as a fraction. With "#0.0", 0.4567 shows as "45.7%".
        String content = String.format(getResources().getString(R.string.yozotxt_fast_scroll_progress), df.format(pocessRatio * 100f) + "%");

        mBinding.yozotxtFastScrollDocumentPercent.setText(content);
        if (mBinding.yozotxtFastScrollDocumentPercent.getVisibility() != View.VISIBLE) {
            mBinding.yozotxtScalePercent.setVisibility(View.GONE);
            mBinding.yozotxtDocumentPercent.setVisibility(View.GONE);
            mBinding.yozotxtFastScrollDocumentPercent.setVisibility(View.VISIBLE);
        }

        // Places the percent pop-up to the left of the touch point, separated by its width plus a
        // margin, and centres it vertically on the point in container coordinates.
        mBinding.yozotxtFastScrollDocumentPercent.setX(pointX - mBinding.yozotxtFastScrollDocumentPercent.getWidth() - getResources().getDimension(R.dimen.yozotxt_fast_scroll_pop_margin));
        mBinding.yozotxtFastScrollDocumentPercent.setY(pointY + mBinding.yozotxtApplicationFrameContainer.getTop() - mBinding.yozotxtFastScrollDocumentPercent.getHeight() / 2f);
    }

    @Override
    public void onFling(float vx, float vy) {
        if (mIsSearchState) {
            return;
        }
        if (!txtScrollView.isReadMode()) {
            return;
        }

        // Flinging at the very top leaves the title bar as it is. A positive vy shows the bar, and
        // other flings hide it.
        if (txtScrollView != null && txtScrollView.getScrollY() == 0) {
            return;
        }
        if (AnimationUtil.shouldUseAnimByVelocity(vy)) {
            cancelTitleScrollAnimator();
            mIsShowTitleBar = vy > 0;
            startTitleScrollAnimator(mIsShowTitleBar, null);
        }

    }

    @Override
    public void onFlingFix(int fixValue) {
        // While the bar is shown, an upward-negative fix is limited to one title height. While it
        // is hidden, the container is reset to 0.
        if (mIsShowTitleBar) {
            if (fixValue < 0) {
                fixValue = Math.max(fixValue, -titleHeight);
            }
        } else {
            fixValue = 0;
        }
        setDocumentLayoutScrollY(fixValue,7);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int usableHeight) {
        // The one-shot callback runs before the window mode check, so it fires even when the rest
        // of this method is skipped.
        if (visible && null != this.onKeyboardVisibleCallback) {
            this.onKeyboardVisibleCallback.run();
            this.onKeyboardVisibleCallback = null;
        }
        boolean changed;

        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        // In window mode 7 nothing is tracked. keyboardVisible and usableHeight keep their
        // previous values.
        if (UiUtil.fillWindowInfo(this, windowInfo) && windowInfo.windowMode == 7) {
            return;
        }

        boolean wasVisible = this.keyboardVisible;
        changed = wasVisible != visible;
        this.keyboardVisible = visible;

        if (this.txtScrollView != null && !this.txtScrollView.isReadMode()) {
            // this.usableHeight still holds the previous value here and is updated only at the
            // end. Bars are handled only outside read mode.
            if (visible && this.usableHeight != usableHeight) {
                showAllBars(() -> {
                        }, isPortrait() || this.txtScrollView.isReadMode(),
                            true);
                txtScrollView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                txtScrollView.scrollToCursor();
                            }
                        });
            } else {
                if (changed) {
                    if (!visible && !isTurnView && txtScrollView != null) {
                        txtScrollView.post(() -> adjustScrollOverScroll());
                    }
                    showAllBars(
                            () -> {
                            }, DeviceInfo2.isFolded(this) ||
                                    windowInfo.windowMode < 1 || windowInfo.windowMode > 3 || wasVisible, true);
                }
            }
        }
        this.usableHeight = usableHeight;
    }

    /**
     * Replaces any callback still pending. It is cleared after the first visible-keyboard event.
     */
    public void onKeyboardVisibleCallbackOnce(Runnable callback) {
        this.onKeyboardVisibleCallback = callback;
    }

    @Override
    public void onMoreDialogCall(int viewId, Object object) {

        switch (viewId){
            case 25:
                // Outside XSpace and the safe box, the save path dialog opens directly. Otherwise
                // a reminder must be confirmed first, and its message depends on which of the two
                // applies.
                if (!mIsXSpaceFile && !VivoUtils.isSafeBox(getIntent())) {
                    showSelectSavePathDialog(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } else {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(TxtMainActivityNormal.this, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            showSelectSavePathDialog(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    });

                    int stringId = mIsXSpaceFile ? R.string.yozo_ui_save_as_remind_content
                            : R.string.yozo_ui_save_as_safe_remind_content;
                    printRemindPhoneVDialog.setMessageId(stringId);
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                }
                break;

            case 31:
                // After a successful cast, only the target device changes. Otherwise the SDK is
                // bound first, and the document is pushed only once binding has succeeded and the
                // path is non-empty.
                if (mIsCastSuccess) {
                    PushSdkHelper.getInstance().changeDevice();
                } else {
                    if (!mIsBindSuccess) {
                        PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
                        PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
                    } else {
                        String filePath = mFilePath;
                        if (!TextUtils.isEmpty(filePath)) {
                            PushSdkHelper.getInstance().pushDocument(filePath);
                        }
                    }
                }
                ReportHelper.reportDocJump(ReportHelper.BtnName.PUSH.getName(), null, ReportHelper.DocType.TXT.getType(), null, null);
                break;
            case 30:
                if (mIsXSpaceFile) {
                    PrintRemindPhoneVDialog print = new PrintRemindPhoneVDialog(this, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            pdfPrint();
                        }
                    });
                    print.showPrintRemindVDialog();
                } else {
                    pdfPrint();
                }
                //分享页面统计
                ReportHelper.reportDocJump(ReportHelper.BtnName.PRINT.getName(), ReportHelper.DocType.TXT.getType(), null, null, null);
                break;
            case 32:
                // Requires mFilePath to be non-null, because new File throws on null.
                final File file = new File(mFilePath);
                FileModel file1 = FileModel.from(file);

                FIleInfoBottomDialog fIleInfoBottomDialog = new FIleInfoBottomDialog(file1, file, this,
                        mIsLandscape ? R.style.yozo_ui_BottomDialog_New_landscape : R.style.yozo_ui_BottomDialog_New);
                fIleInfoBottomDialog.setCanceledOnTouchOutside(true);
                fIleInfoBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                fIleInfoBottomDialog.show();
                otherDlg = fIleInfoBottomDialog;
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.TXT.getType(), ReportTypeEdit.FileOption.FILE_INFO.getName());
                break;
            case 34:
                // object must be a Dialog, or this cast throws. otherDlg keeps only the most
                // recent dialog.
                otherDlg = (Dialog) object;
                break;
            case 27:
                ReportHelper.reportDocJump(ReportHelper.BtnName.OPEN_OTHER.getName(), ReportHelper.DocType.TXT.getType(), null, null, null);
                doOtherOpen();
                break;
            case 35:
                connectTalraVel(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMultiWindowModeChanged(int mode, int width, int height, int newMode, int newWidth, int newHeight) {
        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getResources().getConfiguration());
        AbstractToolbar bottomToolbar = null;
        if (mBinding != null) {
            bottomToolbar = mBinding.yozotxtBottomToolBar;
        }
        if (bottomToolbar != null) {
            // Orientation lock and rotate are enabled only in mode 0.
            bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, 0 == mode);
            bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, 0 == mode);
        }

        AbstractToolbar titleToolbar = null;
        if (null != mBinding) {
            titleToolbar = mBinding.yozotxtTitleToolbar;
        }
        ContentDescriptionUtils.setTextViewType(titleToolbar);

        if (titleToolbar != null) {
            titleToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, 0 == mode);
            titleToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, 0 == mode);
        }
        // Leaving modes 1–6 for mode 0 restores the normal layout. Entering 4–6 with the bar
        // hidden first keeps the status bar and title bar hidden.
        if (mode >= 1 && mode <= 6 && newMode == 0) {
            setMultiWindowChangedStatus(false);
        }
        if (mode == 0) {
            if (newMode >= 1 && newMode <= 3) {
                setMultiWindowChangedStatus(true);
            } else if (newMode >= 4 && newMode <= 6) {
                if (!mIsShowTitleBar) {
                    ActivityStatusBarUtil.putStatusBarState(TxtMainActivityNormal.this, false);
                    hideTitleBar(null, false);
                }
                setMultiWindowChangedStatus(true);
            } else if (newMode != 0) {
                changeUIParams(getResources().getConfiguration().orientation);
            }
        }
        //正常全屏状态下
        if (mode == 0
                && newMode != 0
                || (DeviceInfo2.isFolded(this) && (mode == 1 || mode == 2 || mode == 3) &&
                    (newMode == 1 || newMode == 2 || newMode == 3) &&
                    height != newHeight)) {
            // Insets are forced to refresh when leaving mode 0. On a folded device they are also
            // refreshed when moving between modes 1–3 with a height change.
            InsetsUtils.forceRefreshWindow(getWindow());
        }

        if(null != talraVelHelper){
            talraVelHelper.onMultiWindowModeChanged(mode);
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (null != multiWindowHelper) {
            multiWindowHelper.requestUpdate();
        }

        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getResources().getConfiguration());
        // Configuration handling is skipped until creation has finished.
        if (!mCreated) {
            return;
        }
        orientationChanged(getResources().getConfiguration());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isManualClose = false;
        try {
            // Extras may fail to unparcel, so the read is guarded. Only intents marked ManualClose
            // are acted on.
            isManualClose = intent.getBooleanExtra("ManualClose", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isManualClose) {
            return;
        }
        if (txtModel != null && txtModel.mustSave()) {
            Toast.makeText(this, getResources().getString(R.string.yozo_ui_file_open_full), Toast.LENGTH_LONG).show();
            // Kept until the save prompt is cancelled.
            newIntent = intent;
            saveThenClose(new CloseCallback() {
                @Override
                public void onCancel() {
                    newIntent = null;
                }

                @Override
                public void onNoSave() {

                }

                @Override
                public void onSave() {

                }
            });
        }

    }

    @Override
    public void onPageNumberDismiss() {
        if (mBinding.yozotxtDocumentPercent.getVisibility() != View.GONE) {
            mBinding.yozotxtDocumentPercent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onRestart sets mIsOnRestart, and it is reset here so it applies to a single resume.
        stopGetFileTask();

        mIsOnRestart = false;
        isRunningBackground = true;
        saveScreenOrientationWhenPause();
        if (null != txtModel && null != mMDIHelper) {
            // Lets the task frame know whether this task holds unsaved changes.
            mMDIHelper.changeFileStatus(getTaskId(), txtModel.mustSave());
        }
    }


    @Override
    public void onReportFeedBack() {

    }

    @Override
    public void onReportSend() {

    }

    @Override
    public void onReportUpgrade() {

    }

    @Override
    public void onReportOpen() {

    }

    @Override
    public void onReportSend(String id) {

    }

    @Override
    public void onReportOpen(String id) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == 10000) {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestWriteExternalStoragePermissionSucceedCallback != null) {
                        requestWriteExternalStoragePermissionSucceedCallback.run();
                    }
                    requestWriteExternalStoragePermissionSucceedCallback = null;
                    requestWriteExternalStoragePermissionFailedCallback = null;
                } else {
                    // No rationale to show means the user chose not to be asked again. Only these
                    // denials are counted, in the shared preference "count", which keeps its value
                    // across launches.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(TxtMainActivityNormal.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        SharedPreferencesUtil.getInstance(this).putIntSP("count", SharedPreferencesUtil.getInstance(this).getIntSP("count", 0) + 1);
                        // The first such denial still finishes the task. From the second on, the
                        // app settings prompt is shown instead, and the return below keeps the
                        // task open.
                        if (SharedPreferencesUtil.getInstance(this).getIntSP("count", 0) > 1) {
                            int titleResId = R.string.yozo_ui_write_external_storage_permission_tip_title;

                            int contentResId = DeviceInfo2.isRomAtLeast14() ? R.string.yozo_ui_permission_text_tetainment_storage_rom14 : R.string.yozo_ui_permission_text_tetainment_storage;

                            // The failed callback runs only from this prompt. A plain denial never
                            // runs it, and both callbacks are cleared only on grant or here.
                            notifyGoToAppSetting(10000, titleResId, contentResId, new Runnable() {
                                @Override
                                public void run() {
                                    if (requestWriteExternalStoragePermissionFailedCallback != null) {
                                        requestWriteExternalStoragePermissionFailedCallback.run();
                                    }
                                    requestWriteExternalStoragePermissionSucceedCallback = null;
                                    requestWriteExternalStoragePermissionFailedCallback = null;
                                }
                            });
                            return;
                        }
                    }
                    // Reached on any denial that does not lead to the settings prompt, including
                    // one where a rationale could still be shown.
                    finishAndRemoveTask();
                }
            }
        } catch (Exception exception) {
        }
    }

    @Override
    protected void onRestart() {
        // Set before super so the flag is already in place for the rest of the restart sequence.
        mIsOnRestart = true;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String filePath = getIntent().getStringExtra("File_Path");
        ReportHelper.reportDocDelayed(filePath);
        // Binds the push SDK once per activity instance, not on every resume.
        if (!isBindSdk) {
            bindPushSdk();
            isBindSdk = true;
        }
        isRunningBackground = false;
        findViewById(android.R.id.content).requestLayout();

        restoreScreenOrientationWhenResume();

        if (printDialog != null) {
            printDialog.dismiss();
            printDialog = null;
        }

        // Unlike the multi-window callback, this has no null check, so multiWindowHelper must be
        // set before the first resume.
        multiWindowHelper.requestUpdate();

        if (mMDIHelper != null) {
            mMDIHelper.updateTaskLookTime(getTaskId());
        }

        // A pending save request is consumed once, by routing through the back-press flow.
        if (mShowSaveDialog) {
            mShowSaveDialog = false;
            needReport = true;
            onBackPressed();
        }
        nightModeChanged();
        changeTalraVelFabVisibility(false);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveReadOffset();
        // Saving instance state also triggers an immediate auto-save when the model has unsaved
        // changes.
        if (mAutoSaveHandle != null && txtModel != null && txtModel.mustSave()) {
            mAutoSaveHandle.reStartNow(false, txtModel.savingFile());
        }
    }
    protected void onScaleChanged(float scale) {
        boolean needCallVibrator = false;
        // Exact float comparison: the vibration fires only when the scale lands exactly on 1.0 or
        // 5.0. isMaxMin latches, so it vibrates once per arrival and re-arms only after the scale
        // moves to another value.
        if (scale == 5.0f || scale == 1.0f){
            if (isMaxMin == false)
                needCallVibrator = true;
        } else {
            isMaxMin = false;
        }
        if (needCallVibrator) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            isMaxMin = true;
        }
        showScalePercent(scale);
    }

    protected void onScaleConfirm(float scale, PointF pointF) {
        showScalePercent(scale);
        // The scale percent stays visible for 500 ms after the gesture ends.
        mHandler.postDelayed(this::hideScalePercent, 500);
    }

    @Override
    public void onScrolling(int t) {
        hideContinueView();
        // The zoom progress bar is dismissed on the first scroll after the zoom task has finished.
        if (mWaitZoomFontScrollBar && mZoomFontTask != null) {
            if (mZoomFontTask.getStatus() != AsyncTask.Status.RUNNING) {
                dismissProgressBar();
                mWaitZoomFontScrollBar = false;
            }
        }
        changeTalraVelSeparatorVisibility();
        if (mBinding.yozotxtFastScrollDocumentPercent.getVisibility() == View.VISIBLE) {
            mBinding.yozotxtFastScrollDocumentPercent.setVisibility(View.GONE);
        }
        // The percent overlay follows only touch-driven scrolling, and only while no search result
        // is displayed.
        if (txtScrollView != null && txtScrollView.isShowScrollPercent() && txtScrollView.isScrollFromTouch() && mBinding.yozotxtSearchResult.getVisibility() != View.VISIBLE) {
            float viewHeight = txtScrollView.getHeight();
            float documentHeight = txtModel.getTotalHeight();

            float scrollY = txtScrollView != null ? txtScrollView.getScrollY() : 0;

            // Fraction of the scrollable range that has been scrolled, capped at 1. A document no
            // taller than the view counts as 100%. With a document height of 3000, a view height
            // of 1000 and scrollY 500, this gives 500 / 2000 = 0.25, shown as "25.0%".
            float percent = documentHeight  <= viewHeight ? 1 : Math.min(scrollY / (documentHeight - viewHeight), 1);
            String percentText = df.format(percent * 100) + "%";
            mBinding.yozotxtDocumentPercent.setText(percentText);
            if (mBinding.yozotxtDocumentPercent.getVisibility() != View.VISIBLE) {
                mBinding.yozotxtScalePercent.setVisibility(View.GONE);
                mBinding.yozotxtDocumentPercent.setVisibility(View.VISIBLE);
                showZoomFontLayout(false);
            }
            if (mAutoSaveHandle != null) {
                mAutoSaveHandle.reset();
            }
        }
    }

    @Override
    public void onShowSelectedAnchor() {
        mSelectedStatus = true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        onStartForTalraVel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The SDK is unbound at most once per bind, because the flag is cleared here.
        if (isBindSdk) {
            unbindPushSdk();
            isBindSdk = false;
        }

        // Document size is reported 500 ms after stopping, and only when mReportFileType is 0.
        if (mReportFileType == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ReportHelper.reportDocSizeEvent(getFilePathToReport(),"txt");
                }
            }, 500);
        }
        onStopForTalraVel();
    }

    protected void onSystemSettingChanged(Uri uri) {
        // Only changes to the auto-rotate setting update the toolbar orientation.
        if (Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION).equals(uri)) {
            updateToolbarScreenOrientation(false);
        }
    }

    public void onTitleToolbarItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean checked) {
        // Title items that also exist on the bottom toolbar go to the bottom handlers, so both
        // toolbars act the same. The bottom toolbar argument is passed as null.
        if (mBinding.yozotxtBottomToolBar.containsItem(itemId)) {
            onBottomToolbarItemCheckedChanged(null, itemId, checked);
        }
    }

    public void onTitleToolbarItemClicked(AbstractToolbar toolbar, int itemId) {
        if (mBinding.yozotxtBottomToolBar.containsItem(itemId)) {
            onBottomToolbarItemClicked(null, itemId);
        } else {
            performToolbarItemClicked(itemId);
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        // The repeat-open flag is cleared whether or not the toast appears, so one request yields
        // at most one toast. Window mode 7 suppresses the toast.
        if (mShowRepetToast) {
            UiUtil.WindowInfo info = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(this, info)) {
                if (info.windowMode != 7) {
                    ToastUtil.show(getString(R.string.yozo_string_repet_open), Toast.LENGTH_SHORT);
                }
            }
            mShowRepetToast = false;
        }
    }

    @Override
    public void onViewPageLoadFinished() {
        if (mWaitOpenScrollBar) {
            // Closing the loading dialog waits until the layout task is no longer running. If no
            // task was ever started, it closes at once.
            if (layoutTask == null || (layoutTask != null && layoutTask.getStatus() != AsyncTask.Status.RUNNING)) {
                dismissLoadingDialog();
                dismissProgressBar();
                mWaitOpenScrollBar = false;
                // The bottom toolbar is restyled 150 ms after the dialogs are dismissed, not in
                // the same pass.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeBottomToolbarStyle();
                    }
                }, 150);
            }
        }

        if (mWaitZoomFontScrollBar) {
            if (mZoomFontTask != null && mZoomFontTask.getStatus() != AsyncTask.Status.RUNNING) {
                dismissLoadingDialog();
                dismissProgressBar();
                mWaitZoomFontScrollBar = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeBottomToolbarStyle();
                    }
                }, 150);
            }
        }

        // 初始化屏幕阅读Helper
        initTalraVelHelper();
        doCheckReRead(getIntent());
        changeTalraVelFabVisibility(false);
    }



    public void openWithOtherApplication(final Dialog dlgNeedDismiss) {
        List<Map<String, Object>> appInfo = getAppInfo();
        final CommonListDialog dialog = new CommonListDialog(TxtMainActivityNormal.this);
        dialog.setCommonListDialogTitle(getResources().getString(R.string.yozotxt_select_app));
        final ListView listView = dialog.getCommonListView();
        listView.setAdapter(new ListAdapter(TxtMainActivityNormal.this, appInfo));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item must hold non-null "packageName", "className" and "app_type"
                // entries. Otherwise toString() throws here.
                Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClassName(item.get("packageName").toString(), item.get("className").toString());
                Uri data;
                if (mFilePath != null && mFilePath.length() > 0) {
                    File file = new File(mFilePath);
                    data = Uri.fromFile(file);
                    intent.setData(Uri.fromFile(file));
                } else {
                    data = null;
                }
                String type = item.get("app_type").toString();
                // setDataAndType replaces any data set above. An empty or null path launches the
                // target app with no data Uri.
                intent.setDataAndType(data, type);
                startActivity(intent);
                // Both dialogs are dismissed 500 ms after startActivity, not at once.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (dlgNeedDismiss != null && dlgNeedDismiss.isShowing()) {
                            dlgNeedDismiss.dismiss();
                        }
                    }
                }, 500);
            }
        });

        dialog.setCancelButton(getString(R.string.yozotxt_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setDialogWindowAttr();
    }

    public void performToolbarItemClicked(final int itemId) {
        if (itemId == R.id.yozotxt_title_bar_return) {
            // Taps on return within 500 ms of the previous one are ignored.
            if (Utils.isFastClickSetTime(500)) {
                return;
            }

            // Back from edit mode only returns to read mode and does not close the document.
            // Entering read mode runs 50 ms after hideInput.
            if (txtScrollView != null && !txtScrollView.isReadMode()) {
                hideInput();
                mHandler.postDelayed(this::enterReadMode2, 50);
                return;
            }
            saveOrClose();
        } else if (itemId == R.id.yozo_ui_toolbar_button_more) {
            // A second tap on "more" while the dialog is visible closes it, and the fast-click
            // guard does not apply.
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
                return;
            }

            if (Utils.isFastClick()) {
                return;
            }
            ReportHelper.reportDocTwo();
            AutoSaveEntity autoSaveEntity = new AutoSaveEntity();
            autoSaveEntity.setAutoSave(VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE));
            boolean isXSpaceNewFile = VivoUtils.isXSpaceFile(getIntent()) || mIsXSpaceApp;
            VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED);

            autoSaveEntity.setShowAutoSaveLayout(!isXSpaceNewFile);
            autoSaveEntity.setFirstTimeShow(isShowContentFileSaveSettingToast);
            // The first-time flag is consumed on this opening, so the auto-save settings page is
            // preselected only once.
            if (isShowContentFileSaveSettingToast) {
                autoSaveEntity.setViewPageShowPosition(1);
            }
            mMoreDlg = VivoComponent.more(this,
                    0,
                    mFilePath, this, autoSaveEntity);
            mMoreDlg.show(getSupportFragmentManager(), "PhoneMoreDialog");
            isShowContentFileSaveSettingToast = false;
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_search) {
            mIsSearched = false;
            mIsSearchState = true;
            mBinding.yozotxtApplicationFrameTitleBar.setDisplayedChild(1);
            showInput(mReadEditSearch);
        } else if (itemId == R.id.read_tv_search || itemId == R.id.yozo_ui_iv_icon_search) {
            EditText etInput;
            if (itemId == R.id.read_tv_search) {
                etInput = mReadEditSearch;
            } else {
                etInput = mWriteEditSearch;
            }
            String searchStr = etInput.getText().toString();
            doSearch(searchStr);
        } else if (itemId == R.id.yozo_ui_iv_find_replace_switch) {
            // The replace action button is visible exactly when the replace layout is.
            mReplaceLayout.setVisibility(mReplaceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mReplaceAction.setVisibility(mReplaceLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else if (itemId == R.id.read_iv_back || itemId == R.id.yozo_ui_iv_back) {
            searchQuit();
            mBinding.yozotxtApplicationFrameTitleBar.setDisplayedChild(0);
            mBinding.yozotxtSearchResult.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isReadMode = txtScrollView.isReadMode();
                    // The bottom toolbar is shown in read mode and hidden in edit mode. It is
                    // animated only if its current visibility disagrees with the mode. While the
                    // keyboard is up, the check waits 250 ms.
                    if (isReadMode != (mBinding.yozotxtBottomToolLayout.getVisibility() == View.VISIBLE)) {
                        Runnable onFinished = new Runnable() {
                            @Override
                            public void run() {
                                changeBottomToolbarStyle();
                            }
                        };
                        if (isReadMode) {
                            AnimationUtil.bottomToolbarSlideInShow(mBinding.yozotxtBottomToolLayout, onFinished);
                        } else {
                            AnimationUtil.bottomToolbarSlideOutHide(mBinding.yozotxtBottomToolLayout, onFinished);
                        }
                    }
                }
            }, keyboardVisible ? 250 : 0);
            //重置搜索内容
            mReadEditSearch.setText("");
            mSearchProgress.setText("");
            mWriteEditSearch.setText("");
            mWriteEditReplace.setText("");
            mIsSearchState = false;
            hideInput();
        } else if (itemId == R.id.iv_find_previous) {
            String findText = getFindText();
            // An empty search string does nothing.
            if (findText.length() > 0) {
                searchPrevious(findText);
            }
        } else if (itemId == R.id.iv_find_next) {
            String findText = getFindText();
            if (findText.length() > 0) {
                searchNext(findText);
            }
        } else if (itemId == R.id.yozo_ui_tv_replace_all) {
            // Mode 1 replaces all matches, and mode 0 replaces only one.
            replaceContent(1, mWriteEditSearch.getText().toString(), mWriteEditReplace.getText().toString());
        } else if (itemId == R.id.yozo_ui_tv_replace_one) {
            replaceContent(0, mWriteEditSearch.getText().toString(), mWriteEditReplace.getText().toString());
        } else if (itemId == R.id.read_iv_clear) {
            mReadEditSearch.setText("");
            searchQuit();
            mIsSearched = false;
            mBinding.yozotxtSearchResult.setVisibility(View.GONE);
        } else if (itemId == R.id.yozo_ui_toolbar_button_edit) {
            {
                // The extension is the text after the last dot. A path with no dot reports the
                // whole path. mFilePath must be non-null here.
                String[] split = mFilePath.split("\\.");
                ReportHelper.reportDocJump(ReportHelper.BtnName.EDIT.getName(),
                        ReportHelper.DocType.TXT.getType(), null, null, split[split.length -1]);
            }
            // The tag is null for files that were never flagged. Calling equals on the constant,
            // not on the tag, keeps a null tag from throwing and sends it to the final else
            // branch.
            Integer tag = (Integer) mBinding.yozotxtTitleToolbar.getTag(R.id.yozo_ui_toolbar_button_edit);
            if (FILE_IS_TOO_LARGE.equals(tag)) {
                showToastMessage(getText(R.string.yozotxt_edit_file_too_large).toString());
                // The size is reported in whole kilobytes, truncated. For example, 12,000,000
                // bytes becomes "11718".
                ReportHelper.reportFileSizeOpen("" + (int) (new File(mFilePath).length() / 1024));
            } else if (FILE_IS_RECYCLED.equals(tag)) {
                Toast toast = Toast.makeText(this, R.string.yozo_ui_phone_file_recycled_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (FILE_IS_QUARANTINED.equals(tag)) {

            } else {
                enterEditModeAnim();
            }
        } else if (itemId == R.id.yozo_ui_toolbar_button_save) {
            // Saves are ignored while the title toolbar is blocked.
            if (BlockUtil.isBlocked(mBinding.yozotxtTitleToolbar)) {
                return;
            }
            // The save button is disabled through the runnable passed to save.
            save(new DisableSaveBtnRunnable());
        } else if (itemId == R.id.yozotxt_font_reduce) {
            zoomFont(false);
        } else if (itemId == R.id.yozotxt_font_plus) {
            zoomFont(true);
        } else if (itemId == R.id.yozo_ui_toolbar_button_undo) {
            TxtUndoManager.getUndoManager().undo();
        } else if (itemId == R.id.yozo_ui_toolbar_button_redo) {
            TxtUndoManager.getUndoManager().redo();
        } else if (itemId == R.id.yozo_ui_toolbar_button_task || itemId == R.id.yozo_ui_toolbar_button_task_edit) {
            if (Utils.isFastClick()) {
                return;
            }
            showTaskPopwindow();
        }
    }

    private class DisableSaveBtnRunnable implements Runnable {

        @Override
        public void run() {
            mBinding.yozotxtTitleToolbar.setItemEnabled(R.id.yozo_ui_toolbar_button_save, false);
        }
    }

    protected void preOpen(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // Files over 10,000,000 bytes cannot enter edit mode. The edit button is dimmed and
            // tagged FILE_IS_TOO_LARGE, and the edit click handler checks that tag.
            if (file.length() > 10000000L) {
                TitleToolbar toolbar = mBinding.yozotxtTitleToolbar;
                ContentDescriptionUtils.setTextViewType(toolbar);
                toolbar.setItemAlpha(R.id.yozo_ui_toolbar_button_edit, true);
                toolbar.setTag(R.id.yozo_ui_toolbar_button_edit, FILE_IS_TOO_LARGE);
            }
            WriteActionLog.onEvent(this, "FILE_SIZE", "TXT" + "\t" + DoorsInfoAccessor.formatFileSize(file));
        }
    }

    @Override
    public void prepareShowSoftInput(final Runnable callback) {
        // Bars are shown before the keyboard only in edit mode, in landscape and outside
        // multi-window. In every other case the callback runs immediately.
        if (txtScrollView.isReadMode() || isPortrait() || UiUtil.isInMultiWindow(this)) {
            callback.run();
        } else {
            showAllBars(callback, false, true);
        }
    }

    @Override
    public void pushDocument() {
    }

    public void realConnectTalraVel(){
        if (talraVelHelper!=null){
            talraVelHelper.connect();
        }
    }

    protected void requestWriteExternalStoragePermission(final Runnable succeedRunnable, final Runnable failedRunnable) {
        // Below API 23, runtime permission requests do not exist, so the success callback runs
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (succeedRunnable != null) succeedRunnable.run();
            } else {
                // Both callbacks are stored for the result of request code 10000. A later request
                // overwrites any callbacks still pending.
                requestWriteExternalStoragePermissionSucceedCallback = succeedRunnable;
                requestWriteExternalStoragePermissionFailedCallback = failedRunnable;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
            }
        } else {
            if (succeedRunnable != null) succeedRunnable.run();
        }
    }

    public void restoreScreenOrientationWhenResume() {
        // Null means no earlier orientation was recorded, and then nothing is restored.
        if (isPortraitBefore != null) {
            int orientation;
            // With auto-rotate off, the activity is locked to the orientation it had before.
            if (UiUtil.isAutoRotateOff(this)) {
                orientation = isPortraitBefore ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                setRequestedOrientation(orientation);
            } else {
                if (checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)) {
                    setRequestedOrientation(isPortraitBefore ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                } else {
                    orientation = currentScreenOrientation;
                }
                setRequestedOrientation(orientation);
            }
        }
    }

    protected void saveReadOffset() {
        if (txtModel == null) {
            return;
        }
        // With no loaded record, a new one is keyed by mFilePath so the save below still has a
        // file name for the 24-hour check.
        if (openTxtFileInfo == null) {
            openTxtFileInfo = new OpenTxtFileInfo();
            openTxtFileInfo.setFileName(mFilePath);
        }
        if (txtScrollView != null) {
            // The mark offset is refreshed from the visible rate before it is copied into the
            // record below, so the saved value matches the current view.
            txtModel.setMarkOffset(txtScrollView.getCurrentViewVisibleRate());
        }
        //保存阅读进度
        if (txtScrollView != null && txtScrollView.getScrollY() > 200 || txtModel.getCurrentPageIndex() > 0) {
            openTxtFileInfo.setReadOffset(txtModel.getMarkOffset());
        } else {
            openTxtFileInfo.setReadOffset(0L);
        }
        openTxtFileInfo.setFontSize(txtModel.getFontSize());
        // The 24-hour timestamp is refreshed on every save, so setContinueFromLastPosition offers
        // the prompt only for files saved within the last 24 hours.
        openIn24HoursChecker.update(openTxtFileInfo.getFileName());
        FileDataSourceImpl.getInstance().save(openTxtFileInfo);
    }

    public void saveScreenOrientationWhenPause() {
        // Null while finishing, so a later read can tell "no orientation kept" apart from
        // landscape.
        isPortraitBefore = this.isFinishing() ? null : this.isPortrait();
    }
    public void setCacheFile(boolean cacheFile) {
        isCacheFile = cacheFile;
    }

    public void setContinueFromLastPosition() {
        OpenTxtFileInfo openFileRecord = getTxtOpenInfo();
        if (openFileRecord != null && openIn24HoursChecker.in24Hours(openFileRecord.getFileName())) {
            Loger.d("曾经打开过 且在24小时内打开过");
            GoToInfo goToInfo = getGoToInfo(openFileRecord);
            if (goToInfo.shouldShow(txtScrollView)) {
                mBinding.yozoUiTxtContinueFromLastPosition.setVisibility(View.VISIBLE);
                mBinding.yozoUiTxtContinueFromLastPosition.findViewById(R.id.continue_button).setOnClickListener(
                        (view) -> {
                            continueLastRead(openFileRecord, view);
                        });
                // Any pending 40001 is removed before a new one is posted, so repeated calls
                // restart the delay instead of stacking messages.
                mHandler.removeMessages(40001);
                mBinding.yozoUiTxtContinueFromLastPosition.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                AppCompatTextView textView = mBinding.yozoUiTxtContinueFromLastPosition.findViewById(R.id.textView_msg);
                AppCompatTextView button = mBinding.yozoUiTxtContinueFromLastPosition.findViewById(R.id.continue_button);
                // The spoken text is the message, then the tap format string, then the button
                // label.
                String text = textView.getText().toString() + getResources().getString(R.string.yozo_ui_content_description_tap_format_str) + button.getText().toString();
                mBinding.yozoUiTxtContinueFromLastPosition.announceForAccessibility(text);
                // The delay is 5000 ms with TalkBack on, otherwise 3000 ms.
                mHandler.sendEmptyMessageDelayed(40001, ContentDescriptionUtils.isTalkBackEnabled(this) ? 5000 : 3000);
                return;
            }
        }
        // Reached when there is no record, it is older than 24 hours, or shouldShow returns false.
        hideContinueView();
    }



    protected void setScreenOrientation(int screenOrientation) {
        setRequestedOrientation(screenOrientation);
        currentScreenOrientation = screenOrientation;
    }

    protected void setupScaleMotionProxy(ViewGroup parent, View originalView, boolean enable) {
        if (parent == null) {
            return;
        }
        // Only a TxtScrollView gets the proxy. Any earlier helper layout is removed first, so
        // repeated calls never stack overlays, and enable=false just removes it.
        if (originalView instanceof TxtScrollView) {
            View target = parent.findViewById(R.id.a0000_scale_motion_helper_layout_id);
            if (target != null) {
                parent.removeView(target);
            }
            if (enable) {
                FrameLayout helperView = new FrameLayout(this);
                helperView.setId(R.id.a0000_scale_motion_helper_layout_id);
                txtScaleMotionHelper = new TxtScaleMotionHelper(helperView, (TxtScrollView) originalView, new TxtScaleOperateView.OnZoomChangedListener() {
                    @Override
                    public void onChanged(float scale) {
                        TxtMainActivityNormal.this.onScaleChanged(scale);
                    }

                    @Override
                    public void onConfirm(float scale, PointF focus) {
                        TxtMainActivityNormal.this.onScaleConfirm(scale, focus);
                    }
                }, event -> {
                    // Every touch is forwarded to the scroll view, and false is returned to the
                    // helper.
                    originalView.dispatchTouchEvent(event);
                    return false;
                });
                helperView.setOnTouchListener(txtScaleMotionHelper);
                // -1, -1 are MATCH_PARENT for width and height, so the helper covers the whole
                // parent.
                parent.addView(helperView, -1, -1);
            }
        }
    }

    @Override
    public boolean shouldAdjustSize() {
        return true;
    }

    public void showAlertDialog2(boolean permission) {
        LayoutInflater from;
        int resource;
        if (VivoUtils.isAtomNote(TxtMainActivityNormal.this)) {
            from = LayoutInflater.from(TxtMainActivityNormal.this);
            resource = com.syrotro.office.home.ui.R.layout.permmision_layout_phone_vdialog;
        } else {
            from = LayoutInflater.from(TxtMainActivityNormal.this);
            resource = com.syrotro.office.home.ui.R.layout.permmision_layout_phone_old_vdialog;
        }
        showPhoneVDialog(from.inflate(resource, null),permission);
    }



    @Override
    public void showCursorClickDialog(RectF cursor) {
        // Only one selection dialog is kept. The old one is dismissed before the field is
        // replaced.
        if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
            mTextSelectDlg.dismiss();
        }
        long fileSize = txtModel.getFileLength();
        String docState = isInEditMode() ? ReportHelper.DocStat.Edit.getName() : ReportHelper.DocStat.Preview.getName();
        // A null selection info makes this a cursor-only dialog.
        mTextSelectDlg = new TextSelectDialog(TxtMainActivityNormal.this, mBinding.yozotxtApplicationFrameContainer, null, this, fileSize, false);
        mTextSelectDlg.setDocState(docState);
        mTextSelectDlg.showCursorDialog(cursor);
    }

    public void showMessage() {
        // An earlier loading dialog is dismissed first so only one stays on screen.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = new ProgressDialog(this, R.style.yozotxt_loading_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.yozotxt_loading, null);
        ProgressBar progressBar = view.findViewById(R.id.yozotxt_progress_bar);
        ProgressBarStyler.applyVigourStyle(progressBar);
        // show() comes before setContentView so the custom layout replaces the default
        // ProgressDialog content instead of being overwritten when the dialog is created.
        dlg.show();
        dlg.setContentView(view);
        dlg.setIndeterminate(true);
        // The dialog cannot be cancelled, but Back finishes and removes the whole task. Returning
        // false lets the key event continue.
        dlg.setCancelable(false);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finishAndRemoveTask();
                }
                return false;
            }
        });
    }

    public void showPhoneVDialog(View inflate,boolean permission) {//隐私弹窗
        VDialog alertDialog = new VDialogBuilder(TxtMainActivityNormal.this, -2).setPositiveButton(com.syrotro.office.home.ui.R.string.yozo_ui_permission_text_agree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agree(permission);
                        // Both consent flags are written only after agree() has run.
                        VivoUtils.saveData(1, TxtMainActivityNormal.this);
                        VivoUtils.saveData2(1, TxtMainActivityNormal.this);
                    }
                }).setNegativeButton(com.syrotro.office.home.ui.R.string.yozo_ui_font_download_text_not_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing consent closes the task. The dialog cannot be dismissed any other way.
                finishAndRemoveTask();
            }
        }).create();
        alertDialog.setAutoTitleScrollable();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setIcon(com.syrotro.office.home.ui.R.drawable.ic_yozo_vivo_logo);
        alertDialog.setView(VivoUtils.permissionText(TxtMainActivityNormal.this, inflate, alertDialog));
        alertDialog.show();
    }

    public void showTaskTip() {
        VivoUtils.SignDataType signDataType = VivoUtils.SignDataType.TYPE_SHOW_MULTI_TASK;//多任务tips
        // Needs mTaskHelper to be set. The tip appears only while the sign is set, outside
        // screen-read mode and with at least two tasks.
        if (VivoUtils.readCommonFileSign(this, signDataType) && !TalraVelHelper.isInTalraVelMode && mTaskHelper.getTaskSize() >= 2) {
            View toolBarButtonMultiWin = mBinding.yozotxtTitleToolbar.getItemView(R.id.yozo_ui_toolbar_button_task);
            if (toolBarButtonMultiWin != null) {
                multiTaskToast = new VTipsPopupWindow(this);
                multiTaskToast.setHelpTips(getResources().getString(R.string.yozo_ui_multi_task));
                multiTaskToast.setArrowGravity(53);
                multiTaskToast.setFollowSystemColor(false);
                multiTaskToast.showPointTo(toolBarButtonMultiWin, 0,
                        com.syrotro.vivo.txtreader.tool.Utils.dip2px(OfficeBaseApplication.getInstance(), 10f));
                // The sign is cleared only after the tip is actually shown, so a missing toolbar
                // button leaves it for a later try.
                VivoUtils.writeCommonFileSign(this, signDataType, false);
            }
        }
    }

    @Override
    public void showTextSelectedDialog(final TextSelectedInfo textSelectedInfo) {
        if (textSelectedInfo != null) {
            if (mTextSelectDlg != null && mTextSelectDlg.isShowing()) {
                mTextSelectDlg.dismiss();
            }
            long fileSize = txtModel.getFileLength();
            String docState = isInEditMode() ? ReportHelper.DocStat.Edit.getName() : ReportHelper.DocStat.Preview.getName();
            mTextSelectDlg = new TextSelectDialog(TxtMainActivityNormal.this, mBinding.yozotxtApplicationFrameContainer, textSelectedInfo, this, fileSize, false);
            mTextSelectDlg.setDocState(docState);
            // Negative scroll Y, added to the visible part of the bottom bar, gives the space the
            // dialog must fit around.
            int preUndockedToolbarHeight = -getDocumentLayoutScrollY();
            // Visible height of the bottom bar. For example, height 200 with translationY 50 gives
            // 150.
            int bottomToolbarHeight = (int) (mBinding.yozotxtBottomLayout.getHeight() - mBinding.yozotxtBottomLayout.getTranslationY());
            if (mTextSelectDlg.canSelectDialogShow(preUndockedToolbarHeight + bottomToolbarHeight)) {
                mTextSelectDlg.showSelectDialog(bottomToolbarHeight);
            }
        }
    }

    @Override
    public void showToastMessage(String msg) {
        // The previous toast is cancelled so rapid messages replace each other instead of
        // queueing.
        if (toast != null) {
            toast.cancel(); //取消
        }
        toast = new Toast(this);
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    protected void updateToolbarScreenOrientation(boolean showUnCheckUI) {
        if (mBinding != null) {
            BottomToolbar bottomToolbar = mBinding.yozotxtBottomToolBar;
            AbstractToolbar titleToolbar = mBinding.yozotxtTitleToolbar;
            ContentDescriptionUtils.setTextViewType(titleToolbar);
            if (bottomToolbar != null && titleToolbar != null) {

                // With auto-rotate off, the toolbar offers the change-orientation item; otherwise
                // it offers the lock item. The title bar mirrors this only while the bottom bar is
                // hidden.
                if (UiUtil.isAutoRotateOff(this)) {
                    bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                    bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !isPortrait());

                    if (bottomToolbar.getVisibility() != View.VISIBLE) {
                        titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                        titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
                    }
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !isPortrait());

                } else {
                    bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                    bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);

                    if (bottomToolbar.getVisibility() != View.VISIBLE) {
                        titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                        titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
                    }
                    boolean isLockOrientation = checkScreenOrientation(12);
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, isLockOrientation);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, isLockOrientation);
                }

                if (!showUnCheckUI) {
                    setScreenOrientation(2);
                }
            }
        }
    }

    /**
     * Static, holding the activity only weakly, so a running task does not keep a finished
     * activity alive.
     */
    private static class ProcessGetTxtTextTask extends AsyncTask<Void, Void, Integer> {

        private final WeakReference<TxtMainActivityNormal> activityWeakReference;

        private final long textLimitCount;
        private String contentFilePath;

        public ProcessGetTxtTextTask(TxtMainActivityNormal txtMainActivity, long textLimitCount) {
            this.activityWeakReference = new WeakReference<>(txtMainActivity);
            this.textLimitCount = textLimitCount;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Result codes: 0 written, -6000 activity or model gone, -6101 write failed.
            int result = -6000;
            TxtMainActivityNormal txtMainActivity = activityWeakReference.get();
            if (txtMainActivity != null && txtMainActivity.txtModel != null) {
                String content = TxtContentRequestHandle.handleFileContentRequest(new TxtContentRequestHandle.TxtContentRequest(textLimitCount, txtMainActivity.txtModel.getAllParagraphs()));
                // The folder name has one-second resolution, so two requests in the same second
                // share a folder and the second overwrites temp.txt.
                String contentPath = FileUtil.USER_TEMP_CONTENT_PATH + File.separator + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
                String tag = "TxtMainActivityNormal";
                if (!new File(contentPath).exists()) {
                    // A mkdirs failure is only logged. The FileWriter below then throws and the
                    // result becomes -6101.
                    if (!new File(contentPath).mkdirs()) {
                        Log.i("FilesExportService", tag + " " + contentPath + ", mkdirs failed");
                    }
                }
                contentFilePath = contentPath + File.separator + "temp.txt";
                FileWriter writer = null;
                try {
                    writer = new FileWriter(new File(contentFilePath));
                    writer.write(content);
                    writer.flush();
                    writer.close();
                    result = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -6101;
                } finally {
                    closeQuietly(writer);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            TxtMainActivityNormal txtMainActivity = activityWeakReference.get();
            if (txtMainActivity != null) {
                Intent intent = new Intent("com.syrotro.content.reply.broadcast");
                intent.putExtra("path", txtMainActivity.mFilePath);
                intent.putExtra("result", result);
                // result is checked first. contentFilePath is set only when the background work
                // ran, so it is non-null when result is 0.
                if (result == 0 && new File(contentFilePath).exists()) {
                    intent.putExtra("content", contentFilePath);
                }
                // The reply broadcast is limited to this app's own package.
                intent.setPackage(txtMainActivity.getPackageName());
                txtMainActivity.sendBroadcast(intent);
            }
        }

    }

    class  TaskReceiver extends BroadcastReceiver
    {
        @Override
        public void  onReceive(android.content.Context  context,  android.content.Intent  intent) {
            String action = null;
            int taskId = -1;
            try
            {
                action = intent.getAction();
                taskId = intent.getIntExtra("taskId",  -1);
            }
            catch  (Exception  e)
            {
                e.printStackTrace();
            }

            if  (action  ==  null)  {
                return;
            }

            // forcefinish and finish act only when the intent's taskId is not -1 and equals this
            // task.
            if  (action.equals("forcefinish"))
            {
                if  (taskId != -1  &&  taskId == getTaskId())
                {
                    finishAndRemoveTask();
                }
            }
            else  if  (action.equals("finish"))
            {
                if  (taskId  !=  -1  &&  taskId  ==  getTaskId())
                {
                    try
                    {
                        // The parent task id is kept so later handling knows which task sent the
                        // finish. If the extra is missing it stays -1.
                        mParentTaskId  =  intent.getIntExtra("parent_taskid",  -1);
                    }
                    catch  (Exception  e)
                    {
                        e.printStackTrace();
                    }

                    // The task is not closed here. The flag is set so that a save dialog is shown
                    // later.
                    mShowSaveDialog  =  true;
                }
            }
            else  if  (action.equals("task_change"))
            {
                checkTaskUpdate();
            }
            else  if  (action.equals("move_to_front"))
            {
                try
                {
                    // move_to_front reads the key "task_id", not "taskId" as the other actions do.
                    taskId  =  intent.getIntExtra("task_id",  -1);
                }
                catch  (Exception e)
                {
                    e.printStackTrace();
                    taskId  =  -1;
                }

                UiUtil.WindowInfo  windowInfo  =  new  UiUtil.WindowInfo();
                if  (taskId  ==  getTaskId()  &&  taskId  !=  -1  &&  UiUtil.fillWindowInfo(TxtMainActivityNormal.this,  windowInfo))
                {
                    if  (windowInfo.windowMode  !=  7)
                    {
                        mShowRepetToast  =  true;
                    }
                }

                // Called for every move_to_front, whether or not the task id matched.
                onTaskMoveToFront(intent);
            }
            else  if  (action.equals("task_added"))
            {
                docChanged();
            }
        }
    }

    /**
     * 导出pdf到指定路径，结束后广播结果并关闭页面
     */
    public class ExportPdfFormVivoTask extends AsyncTask<Void, Void, Integer> {
        Dialog exportPdfDialog;
        String pdfPath;

        public ExportPdfFormVivoTask(Dialog exportPdfDialog, String pdfPath) {
            this.exportPdfDialog = exportPdfDialog;
            this.pdfPath = pdfPath;
        }

        @Override
        protected Integer doInBackground(Void... strings) {
            File pdfFile = new File(pdfPath);
            if (isCancelled()) {
                return null;
            }

            return getPrintTxtModel().saveToPdf3(pdfFile, this::isCancelled, true, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shrink the activity before the progress dialog appears. This task always ends by
            // finishing the task.
            smallActivity();
            if (exportPdfDialog != null && !exportPdfDialog.isShowing()) {
                exportPdfDialog.show();
            }
        }

        private void dismissAndFinish() {
            exportPdfDialog.dismiss();
            finishAndRemoveTask();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A result of 0 means no usable PDF, so any partial file is deleted. Only results 1
            // and 2 report the path in the broadcast. Any positive result starts a media scan.
            if (result == 0) {
                File file = new File(pdfPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            sendBroadcast_pdf(result, result == 1 || result == 2 ? pdfPath : "");

            if (result > 0) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(pdfPath)));
                sendBroadcast(intent);
            }
            isExportPdf = false;

            // Wait 300 ms before closing the dialog and removing the whole task, so the broadcasts
            // above are sent before the activity goes away.
            new Handler().postDelayed(this::dismissAndFinish, 300);
        }


    }

    /**
     * 导出pdf，目标文件已存在时先导出到临时目录再复制过去
     */
    public class ExportPdfTask extends AsyncTask<Void, Void, File> implements RecoverySystem.ProgressListener {

        ExportPdfProgressDialog exportPdfDialog;
        String pdfPath;
        String filePath;
        boolean isTemp;
        boolean success = false;

        /**
         * 判断是取消而不是失败
         *
         * @return true 取消
         */
        private boolean isCancelRequested() {
            return this.isCancelled();
        }

        public ExportPdfTask(ExportPdfProgressDialog exportPdfDialog, String filePath) {
            this.exportPdfDialog = exportPdfDialog;
            this.filePath = filePath;
            pdfPath = getPdfExportPath(filePath);
            File exportFile = new File(pdfPath == null ? "" : pdfPath);
            if (exportFile.exists()) {
                String exporDir = StoragePaths.tempOfficeDir;
                File dir = new File(exporDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Use a millisecond timestamp as the temp name so an export does not reuse an
                // earlier temp file. onPostExecute copies this file to the real target.
                pdfPath = exporDir + File.separator + System.currentTimeMillis() + ".pdf";
                isTemp = true;
            }
            exportPdfDialog.setCancelClickedListener(() -> cancelExport());
        }


        /**
         * Cancel both the task and the partial output. The file is kept once success is set, which
         * only onPostExecute does.
         */
        private void cancelExport() {
            cancel(true);
            File file = new File(pdfPath);
            if (file.exists() && !success) {
                file.delete();
            }
            if (exportPdfDialog != null && exportPdfDialog.isShowing()) {
                exportPdfDialog.dismiss();
            }
        }

        private void showExportResult() {
            new ExportPdfResultPhoneDialog(TxtMainActivityNormal.this, success, new ExportPdfResultPhoneDialog.Callback() {
                @Override
                public void onConfirmClicked() {
                    if (success) {
                        ReportHelper.reportPositionClick(ReportHelper.currentDocType());
                        File file = new File(pdfPath);
                        if (file.exists()) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.putExtra("ExportPdf", true);
                                intent.putExtra("ExportTime", System.currentTimeMillis());
                                intent.setComponent(new ComponentName("com.syrotro.vivo.office", "com.syrotro.pdf.PDFActivity"));
                                intent.putExtra("File_Path", file.getAbsolutePath());
                                intent.putExtra("InnerCall", true);
                                TxtMainActivityNormal.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void cancel() {

                }
            }).show(getSupportFragmentManager(), "");

        }

        //       填充导出动画的进度
        private void updateProgress(int now) {
            if (exportPdfDialog != null) {
                exportPdfDialog.setProgress(now);
            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            File pdfFile = new File(pdfPath);
            if (isCancelled()) {
                return null;
            }

            // The return code is ignored. onPostExecute decides success only by whether the file
            // exists.
            getPrintTxtModel().saveToPdf3(pdfFile, this::isCancelRequested, false, ExportPdfTask.this);
            return pdfFile;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (exportPdfDialog != null && !exportPdfDialog.isShowing()) {
                exportPdfDialog.show();
            }
        }


        @Override
        protected void onPostExecute(File result) {
            if (exportPdfDialog != null && exportPdfDialog.isShowing()) {
                exportPdfDialog.dismiss();
            }
            if (result != null && result.exists()) {

                success = true;
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(pdfPath)));
                TxtMainActivityNormal.this.sendBroadcast(intent);
                if (exportPdfDialog != null) {
                    exportPdfDialog.setProgress(100);
                }
                // The export went to a temp file because the target already existed. Replace the
                // target, delete the temp file, then point pdfPath at the target so the result
                // dialog opens the final file.
                if (isTemp) {
                    String copyPdfPath = getPdfExportPath(filePath);

                    File exportFile = new File(copyPdfPath);

                    if (exportFile.exists()) {
                        exportFile.delete();
                    }
                    FileUtil.copyFile(pdfPath, copyPdfPath);

                    new File(pdfPath).delete();
                    pdfPath = copyPdfPath;
                }


                // Show the result dialog after 500 ms, once the progress dialog is dismissed and
                // set to 100.
                new Handler().postDelayed(() -> {

                    showExportResult();
                }, 500);
            } else {
                if (exportPdfDialog != null) {
                    exportPdfDialog.dismiss();
                }
            }


        }

        @Override
        public void onProgress(int progress) {
            // Progress arrives on the export thread, so the dialog update is posted to the UI
            // thread.
            TxtMainActivityNormal.this.runOnUiThread(() -> updateProgress(progress));
        }
    }

    //   传入文件，导出pdf
    public class PrintTask extends AsyncTask<Void, Void, File> {

        private long conversionTime;

        public PrintTask(Dialog printDialog) {
            // The dialog is stored in the activity field, not in the task, so later code can still
            // reach it.
            TxtMainActivityNormal.this.printDialog = printDialog;
        }

        /**
         * 判断是取消而不是失败
         *
         * @return true 取消
         */
        private boolean isCancelRequested() {
            return this.isCancelled();
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                // In landscape, wait 200 ms before converting. An interrupt during that wait ends
                // the task with a RuntimeException.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            String cachePdfPath = FileHelper.changeFileNameToPDF(mFilePath, FileSystemShare.fileShareCachePath);
            // A null cache path returns null, and onPostExecute then only dismisses the print
            // dialog.
            if (cachePdfPath == null) {
                return null;
            }
            File pdfFile = new File(cachePdfPath);
            if (isCancelled()) {
                return null;
            }

            getPrintTxtModel().saveToPdf3(pdfFile, this::isCancelRequested);
            return pdfFile;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (printDialog != null && !printDialog.isShowing()) {
                // conversionTime is set only when this call shows the dialog. If the dialog was
                // already showing, printVivo receives 0.
                conversionTime = System.currentTimeMillis();
                printDialog.show();
            }

        }

        @Override
        protected void onPostExecute(File result) {
            if (result == null || !result.exists()) {
                printDialog.dismiss();
            } else {
                PrintHelper pringHelper = new PrintHelper(TxtMainActivityNormal.this);
                pringHelper.printVivo(result, "application/pdf", false, 1, 0, conversionTime);
            }
        }
    }

    /**
     * 保存文件任务
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {

        /**
         * The shorter constructors keep resetSaveFlag true and isAutosave false.
         */
        boolean resetSaveFlag = true;
        boolean isAutosave = false;
        boolean isAutosavePreModelEdit = false;
        boolean isSaveAs = false;
        String filePath;
        Runnable task;

        SaveTask(String filePath, Runnable task) {
            this.filePath = filePath;
            this.task = task;
        }

        SaveTask(String filePath, boolean resetSaveFlag, Runnable task) {
            this.filePath = filePath;
            this.resetSaveFlag = resetSaveFlag;
            this.task = task;
        }

        SaveTask(String filePath, boolean resetSaveFlag, boolean isAutosave, Runnable task) {
            this.filePath = filePath;
            this.resetSaveFlag = resetSaveFlag;
            this.isAutosave = isAutosave;
            this.task = task;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A null return means the save failed. onPostExecute relies on this.
            return txtModel.save(this.filePath, this.resetSaveFlag);
        }

        @Override
        protected void onPostExecute(String filePath) {

            if (!isAutosave) {
                if (filePath != null) {
                    VivoUtils.sendFileSavedBroadcast(TxtMainActivityNormal.this, "txt", filePath);
                    // After a save-as the document points to a new file. Drop the cache and
                    // multi-space state, tell the multi-window helper the new name, and clear the
                    // URI tag.
                    if (isSaveAs) {
                        setCacheFile(false);
                        if (mIsXSpaceFile) {
                            VivoUtils.clearXSpaceSign(getIntent());
                            mIsXSpaceFile = false;
                        }
                        if (mMDIHelper != null) {
                            mMDIHelper.fileNameChanged(getTaskId(), filePath);
                        }
                        mFileUriTag = "";
                    }
                } else {
                    // A failed multi-space save reports failure and returns at once, so the
                    // delayed tail below (dismissing dialogs, reporting, follow-up task) never
                    // runs for it.
                    if (mIsXSpaceFile && !isSaveAs) {
                        int fileId = -1;
                        try {
                            fileId = getIntent().getIntExtra("file_id", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyXSpaceFile(fileId, false);
                        ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                        return;
                    }
                }
            }

            final String xSpaceFilePath = filePath;

            // Wait 500 ms so the progress dialog stays visible before results and follow-up tasks
            // appear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtil.Instance().dismissDlg();
                    // The save dialog stays open for a cached multi-space file on a manual save,
                    // because XSpaceUpdateRunnable dismisses it once the update finishes. Autosave
                    // always dismisses it here.
                    if (!(isCacheFile() && mIsXSpaceFile) || isAutosave) {
                        ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                    }

                    // The suffix is the text after the last dot. For "notes.txt" it is "txt". A
                    // name with no dot reports the whole name.
                    String[] strings = mFileName.split("\\.");
                    String suffixEvent = strings[strings.length - 1];
                    ReportHelper.fileSuffixEvent(suffixEvent);

                    if (isAutosavePreModelEdit) {
                        enterEditMode(false, true);
                    }

                    if (!isAutosave) {
                        if (mAutoSaveHandle != null) {
                            mAutoSaveHandle.resetSavePath(mFileName);
                        }
                        if (isCacheFile()) {
                            // When sharing, the "saved" dialog is skipped and the share runs at
                            // once.
                            boolean isFileSharing = task instanceof FileSharingRunnable;
                            if (mIsXSpaceFile) {
                                int fileId = -1;
                                try {
                                    fileId = getIntent().getIntExtra("file_id", -1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateXSpaceFile(xSpaceFilePath, fileId, task);
                                return;
                            }

                            // The file now has a real location, so later saves are no longer
                            // treated as cache saves.
                            setCacheFile(false);
                            if (!isFileSharing) {
                                new FileSaveCompletePhoneVDialog(
                                        TxtMainActivityNormal.this,
                                        new FileSaveCompletePhoneVDialog.Callback() {
                                            @Override
                                            public void checkNow() {
                                                if (task != null) {
                                                    task.run();
                                                }
                                                VivoUtils.skipVivoFileManager(TxtMainActivityNormal.this, filePath, true);
                                                // After jumping to the file manager, the parent task
                                                // id goes back to its "none" value of -1.
                                                mParentTaskId = -1;
                                            }

                                            @Override
                                            public void sure() {
                                                if (task != null) {
                                                    task.run();
                                                }
                                            }
                                        },
                                        getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();

                            } else {
                                if (task != null) {
                                    task.run();
                                }
                            }
                        } else {
                            showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                            if (task != null) {
                                task.run();
                            }
                        }

                    }
                }
            }, 500);

        }

        @Override
        protected void onPreExecute() {
            if (isAutosave) {
                // Autosave leaves edit mode before saving, and the delayed tail in onPostExecute
                // returns to edit mode only when this was true.
                isAutosavePreModelEdit = !txtScrollView.isReadMode();
                if (isAutosavePreModelEdit) {
                    enterReadMode();
                }
                if (SystemConfig.PHONE) {
                    ProgressDialogUtil.Instance().showSaveNewDlg(TxtMainActivityNormal.this);
                } else {
                    ProgressDialogUtil.Instance().showAutoSaveDialog(TxtMainActivityNormal.this,
                            getResources().getString(com.syrotro.office.base.R.string.a0000_file_autosaving));
                }
            } else {
                ProgressDialogUtil.Instance().showSaveNewDlg(TxtMainActivityNormal.this);
                if (mIsXSpaceFile && !isSaveAs) {
                    int fileId = -1;
                    try {
                        fileId = getIntent().getIntExtra("file_id", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tell the multi-space side that a save is starting. onPostExecute sends the
                    // matching false only when the save fails. A missing "file_id" extra gives -1.
                    notifyXSpaceFile(fileId, true);
                }
            }
        }

        public void setSaveAs(boolean saveAs) {
            isSaveAs = saveAs;
        }
    }

    /**
     * 多空间文件更新结果处理
     */
    private class XSpaceUpdateRunnable implements Runnable {
        public int errorCode = -1;
        /**
         * 0 means success and 1 means failure. Other values show nothing and still run the
         * follow-up task.
         */
        private final int type;// 保存结果类型，成功或失败
        private final Runnable task;

        public XSpaceUpdateRunnable(int type, Runnable task) {
            this.type = type;
            this.task = task;
        }

        @Override
        public void run() {
            if ((mXSpaceUpdateHelper != null) && mXSpaceUpdateHelper.isConnected()) {
                mXSpaceUpdateHelper.disconnect();
            }
            // Dismiss the save dialog here because SaveTask leaves it open when a cached
            // multi-space file is handed to updateXSpaceFile, so this runnable is where that save
            // flow ends.
            ProgressDialogUtil.Instance().dissmissSaveNewDialog();

            switch (type) {
                case 0:
                    showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                    break;
                case 1:
                    String message = null;
                    // Error code 2 means the file no longer exists and 3 means there is not enough
                    // space. Any other code, including the default -1, gets the generic failure
                    // message.
                    if (errorCode == 2) {
                        message = getString(R.string.yozo_ui_xspace_save_fail_file_not_exist);
                    } else if (errorCode == 3) {
                        message = getString(R.string.yozo_ui_xspace_save_fail_space_not_enough);
                    } else {
                        message = getString(R.string.yozo_ui_xspace_save_fail);
                    }
                    showToastMessage(message);
                    if (txtModel != null) {
                        // Mark the model as needing a save so the user can save again after the
                        // multi-space update fails.
                        txtModel.setMustSave(true);
                    }
                    break;
                default:
                    break;
            }

            // 失败时不执行后续任务
            if (type != 1) {
                // Only these three task types are continued after a multi-space update. Closing is
                // delayed 200 ms on mHandler, after the toast and disconnect above.
                if (task instanceof DisableSaveBtnRunnable) {
                    task.run();
                } else if (task instanceof FileSharingRunnable) {
                    task.run();
                } else if (task instanceof CloseAppRunnable) {
                    mHandler.postDelayed(task, 200);
                }
            }
        }
    }            // 标识已经另存的

    /**
     * Static, holding the activity only weakly, so a running copy does not keep a closed activity
     * alive; once the activity is gone every callback returns without doing anything.
     */
    private static class GetProviderFileTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<TxtMainActivityNormal> activityWeakReference;
        private final Uri mFileUri;
        private final String mTempFileDirectory;
        private final String mTempFileName;
        private final String mProgressTitleName;
        private int mErrorType = -1;

        GetProviderFileTask(TxtMainActivityNormal activity, Uri mFileUri, String mTempFileDirectory, String mTempFileName, String mProgressTitleName) {
            activityWeakReference = new WeakReference<>(activity);
            this.mFileUri = mFileUri;
            this.mTempFileDirectory = mTempFileDirectory;
            this.mTempFileName = mTempFileName;
            this.mProgressTitleName = mProgressTitleName;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null)
            {
                return false;
            }
            InputStream   provideInputStream = null;
            FileOutputStream tmpFileOs = null;
            boolean       result             = false;
            try
            {
                // Without mounted external storage there is nowhere to write the temp copy, so
                // this reports false and ends in the failure dialog.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    return result;
                }
                try
                {
                    provideInputStream = activity.getContentResolver().openInputStream(mFileUri);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    // Only 0 picks the "file not found" message; 1 and the initial -1 both get the
                    // generic open-failed text.
                    mErrorType = 0;
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                    mErrorType = 1;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Covers every catch above as well as a provider that returns null.
                if (provideInputStream == null)
                {
                    return result;
                }

                File tempFileDirectory = new File(mTempFileDirectory);
                if (!tempFileDirectory.exists())
                {
                    boolean isSuccess = tempFileDirectory.mkdirs();
                    if (!isSuccess)
                    {
                        return result;
                    }
                }
                File file = new File(mTempFileDirectory, mTempFileName);
                tmpFileOs = new FileOutputStream(file);
                byte[] bytes       = new byte[512];
                int    inputLength = 0;
                boolean isCanceled = false;
                // Cancellation is checked before each 512-byte read, so a cancel stops the copy at
                // the next chunk boundary.
                while (!isCanceled)
                {
                    if (isCancelled())
                    {
                        isCanceled = true;
                        continue;
                    }
                    inputLength = provideInputStream.read(bytes);
                    // A read of -1 marks end of stream; 0 is also treated as the end.
                    if (inputLength <= 0)
                    {
                        break;
                    }
                    tmpFileOs.write(bytes, 0, inputLength);
                }
                tmpFileOs.close();
                provideInputStream.close();
                // A cancelled copy reports false even though part of the file was already written.
                return !isCanceled;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                closeQuietly(tmpFileOs);
                closeQuietly(provideInputStream);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean hasCopied)
        {
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null)
            {
                return;
            }
            if (hasCopied)
            {
                String tempFilePath = mTempFileDirectory + File.separator + mTempFileName;
                activity.mContentFileTempPath = tempFilePath;
                Intent  intent = activity.getIntent();
                // XSpace temp files open straight from the temp path as a cache file, skipping the
                // MD5 lookup and the public copy.
                boolean isXSpaceTempFile = VivoUtils.isXSpaceFile(intent) && tempFilePath.contains(FileUtil.APP_TEMP_FILES_PATH);
                if (isXSpaceTempFile)
                {
                    activity.setCacheFile(true);
                    activity.processOpenFile(tempFilePath);
                    return;
                }
                // The content MD5 plus the source Uri identify a file saved earlier from the same
                // source; a match is opened instead of the temp copy.
                String tempFileMD5 = FileUtil.getFileMD5(new File(tempFilePath));
                ContentProviderFileUtil.MatchingFileInfo matchingFileInfo = ContentProviderFileUtil.getExistMatchingFile(mFileUri, tempFileMD5, ContentProviderFileUtil.MatchingType.ALL);
                if (matchingFileInfo != null)
                {
                    activity.isSaved = true;
                    activity.processOpenFile(matchingFileInfo.getFilePath());
                    // The matched file has been edited since, so after 3 s the user is offered the
                    // unedited source, matched again with NOTEDIT.
                    if (matchingFileInfo.isEdited())       //表示当前打开内容最近一次编辑的文件
                    {
                        // 隔3s提示
                        activity.mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.toolTipNeedOpenSourceFile(tempFilePath, matchingFileInfo.getFilePath(), mFileUri, tempFileMD5, ContentProviderFileUtil.MatchingType.NOTEDIT);
                            }
                        }, 3 * 1000L);
                        return;
                    }

                }
                else
                {
                    // The temp file is copied into the documents directory under a non-clashing
                    // name; the copy task opens it and records it, so the temp path must not also
                    // be opened here.
                    if (activity.mNeedPublicSave)
                    {
                        String parentDocFilePath = VivoUtils.getVivoDocumentsDirectory(activity);
                        if (parentDocFilePath != null)
                        {
                            File parentDocFile = new File(parentDocFilePath);
                            boolean isCreated;
                            if (!parentDocFile.exists())
                            {
                                isCreated = parentDocFile.mkdirs();
                            }
                            else
                            {
                                isCreated = true;
                            }
                            if (isCreated)
                            {
                                String distFileName     = parentDocFilePath + "/" + mTempFileName;
                                String docFileTargetName = FileUtil.createOrRenameFile(new File(distFileName));
                                CopyAndOpenFileTask task         = new CopyAndOpenFileTask(activity, tempFilePath, docFileTargetName, mFileUri, tempFileMD5, false);
                                task.execute();
                                return;
                            }
                        }
                    }
                    // Reached when public save is off, the documents directory is null, or it
                    // cannot be created: the temp copy is opened as a cache file.
                    activity.setCacheFile(true);
                    activity.processOpenFile(tempFilePath);
                }
            }
            else
            {
                // Posted to the handler so the progress dialog is dismissed before the error
                // dialog shows; its close button leaves the activity through onBackPressed.
                activity.mBinding.yozotxtApplicationFrameTitleBar.setVisibility(View.GONE);
                activity.mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        String descriptionMessage;
                        if (mErrorType == 0)
                        {
                            descriptionMessage = activity.getResources().getString(R.string.yozo_ui_text_open_failed_file_not_found);
                        }
                        else
                        {
                            descriptionMessage = activity.getResources().getString(R.string.yozo_ui_text_open_failed);
                        }
                        DialogFactory.createTwoButtonDialogFromResIds(activity, null, descriptionMessage, R.string.yozo_ui_text_close_document, 0, ((dialogInterface, i) -> activity.onBackPressed()), null).show();
                        WriteActionLog.onEvent(activity, "TXT_FILE_WRONG", activity.mFilePath);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute()
        {
            // 显示弹窗
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null)
            {
                return;
            }
            activity.showLoadingDialog(mProgressTitleName);
        }
    }


    /**
     * Inner class, since relayout reads and writes the activity's model and views directly.
     */
    private class ZoomFontTask extends AsyncTask<Void, Void, Void> {

        private final int fontSize;
        private int oldRequestedOrientation;

        ZoomFontTask(int fontSize) {
            this.fontSize = fontSize;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The view cache is prepared before the model is refit to the new size and
                // disposed after, bracketing the relayout.
                txtScrollView.prepareViewCache();
                txtModel.resetFontSize(fontSize);
                txtScrollView.disposeViewCache();
                saveTxtFileInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (txtScrollView == null)
                return;
            updateSeekBarValue();
            int[] values = getMarkOffsetPageAndLine();
            int pageIndex = values[0];
            int lineIndex = values[1];
            PageView viewPager = txtModel.getPage(pageIndex);
            float scrollPercent = 0;
            if (viewPager != null) {
                scrollPercent = (float) lineIndex / viewPager.getMaxLine();
            }
            if (isTurnView) {
                pageTurnView.resetPageImageFlag();
                pageTurnView.gotoPage(pageIndex);
            } else {
                // The percent indicator is hidden while the page sizes and position are rebuilt,
                // then shown again.
                txtScrollView.setShowScrollPercent(false);
                txtScrollView.clearSelection();
                txtScrollView.resetPageSizes();
                txtModel.setCurrentPageIndex(pageIndex);
                txtScrollView.goToPage(pageIndex, 0, scrollPercent);
                txtScrollView.resetCursorRect();
                txtScrollView.setShowScrollPercent(true);
                // The saved selection is reapplied 200 ms later and cleared so it is used once;
                // unlocking the orientation waits until then.
                if (mSelection != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtScrollView.setSelectionInfo(mSelection);
                            mSelection = null;
                            setRequestedOrientation(oldRequestedOrientation);
                            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                        }
                    }, 200L);
                } else {
                    setRequestedOrientation(oldRequestedOrientation);
                    mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Orientation is locked for the relayout so a rotation cannot start a second layout
            // pass midway; the previous request is saved to restore afterwards.
            mWaitZoomFontScrollBar = true;
            if (!isProgressBarShowing()) {
                showMessage();
            }
            oldRequestedOrientation = getRequestedOrientation();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    private class SearchAllTask extends AsyncTask<Void, Void, Void> {
        private final String searchText;
        private boolean isScreenOrientationUser;
        private int screenOrientation;

        private final Runnable showInputTask = new Runnable() {
            @Override
            public void run() {
                showInput(mReadEditSearch);
            }
        };

        public SearchAllTask(String searchText) {
            this.searchText = searchText;
        }

        private void runSearchInActivity() {
            search(searchText, true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (txtSearchControl != null) {
                txtSearchControl.doSearchAll(searchText);
            }

            try {
                // Adds a fixed 800 ms before onPostExecute, so the searching dialog stays up at
                // least that long.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            isEditAfterSearch = false;
            // A cancelled search leaves search mode and reports zero results.
            if (txtSearchControl.isSearchingCancelled()) {
                searchQuit();
                onSearchAllFinished(0);
            } else {
                int count = txtSearchControl.getSearchCounts();
                if (count == 0) {
                    showSearchingDialog(false, this, null);
                } else {
                    showSearchingDialog(false, this);
                }
                if (txtScrollView != null) {
                    txtScrollView.setAllFindData(txtSearchControl.getAllOffsetData(), searchText);
                }
                onSearchAllFinished(txtSearchControl.getSearchCounts());
                // Posted so the jump to the first match runs after this callback has finished
                // updating the dialog and result data.
                mHandler.post(() -> runSearchInActivity());
            }

            // Rotation goes back to the user only when auto-rotate is on and the lock button is
            // unchecked; otherwise the screen stays pinned to the orientation captured at start.
            if (isScreenOrientationUser) {
                TxtMainActivityNormal.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                TxtMainActivityNormal.this.setRequestedOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        @Override
        protected void onPreExecute() {
            showSearchingDialog(true, this);
            // Read before locking, so it is the orientation the user was in when the search began.
            screenOrientation = getResources().getConfiguration().orientation;
            // 屏幕方向未被锁定时，搜索结束后交还给用户控制
            isScreenOrientationUser = !UiUtil.isAutoRotateOff(TxtMainActivityNormal.this) && !mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Copies the temp file into its public location, records the Uri-to-file mapping and opens the
     * result.
     */
    private static class CopyAndOpenFileTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<TxtMainActivityNormal> activityWeakReference;
        private final String srcFilePath;
        private final String  dstFilePath;
        private final Uri     uri;
        private final String  srcFileMD5;
        private final boolean newTask;

        CopyAndOpenFileTask(TxtMainActivityNormal activity, String srcFilePath, String dstFilePath, Uri uri, String srcFileMD5, boolean newTask)
        {
            activityWeakReference = new WeakReference<>(activity);
            this.srcFilePath = srcFilePath;
            this.dstFilePath = dstFilePath;
            this.uri = uri;
            this.srcFileMD5 = srcFileMD5;
            this.newTask = newTask;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return FileUtil.copyFile(srcFilePath, dstFilePath);
        }

        @Override
        protected void onPostExecute(Boolean copyResult) {

            // delete the temp file.
            File tmpFile = new File(srcFilePath);
            // The temp file is deleted whatever the copy result and before the activity check, so
            // it is removed even if the activity is gone.
            tmpFile.delete();

            if (!copyResult) {
                return;
            }
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null ) {
                return;
            }
            // The database key is the MD5 of the Uri string, stored with the content MD5 and
            // destination path; getExistMatchingFile finds it on the next open.
            String srcUriMD5String = FileUtil.getStringMD5(uri.toString());
            boolean result = ContentProviderFileUtil.saveFileInfo2DB(srcUriMD5String, srcFileMD5, dstFilePath);
            Log.i("OpenProcess", "DB insert path = " + dstFilePath + ", result = " + result);
            if (result) {
                // newTask opens the copy as a new document; otherwise it replaces this activity's
                // content and the "saved" tip appears 1.5 s later.
                if (newTask) {
                    VivoUtils.openNewFile(activity, dstFilePath, activity.mFileUriTag);
                } else {
                    activity.mHandler.postDelayed(activity::toolTipPublicSaved,1500);
                    activity.processOpenFile(dstFilePath);
                }
            }
            // The media scan runs whenever the copy succeeded, even if the database insert failed.
            FileDataSourceImpl.getInstance().refreshMediaStoreScanner(activity, dstFilePath);
        }
    }

    /**
     * Reads the file off the main thread, then builds the page view on the main thread once the
     * pages match the screen size.
     */
    private class OpenTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean isEditModel;

        OpenTask(boolean isEditModel) {
            this.isEditModel = isEditModel;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_READ_FILE", "");
            try {
                boolean isAccess = TalraVelHelper.isSupportTalraVel(TxtMainActivityNormal.this);
                return txtModel.readFile(isAccess);
            } catch (Exception e) {
                e.printStackTrace();
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_EXCETION", e.toString());
                // Any exception during reading is returned as false, so it goes down the
                // open-failed path below.
                return false;
            } finally {
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_PRE_EXECUTE_FINISH", "");
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // AsyncTask calls onCancelled instead of this method after cancel(), so this branch
            // only logs.
            if (isCancelled()) {
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_READ_CANCEL", "");
                return;
            }
            if (!isSuccess) {
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_EXCETION", "");
                // The last piece after splitting on dots is taken as the suffix, e.g. "notes.txt"
                // gives "txt"; a name without a dot yields the whole name.
                String[] sp = mFilePath.split("\\.");
                ReportHelper.reportDocSuffixOpen(sp[sp.length - 1]);
                final String errType = Integer.toString(1);
                mReportFileType = -1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper.reportDocError(errType, mFilePath, "txt");
                    }
                }, 500);
                dismissLoadingDialog();
                dismissProgressBar();
                String msg = getResources().getString(R.string.yozotxt_file_type_error_msg1);
                final MessageDialog dialog = new MessageDialog(instance, MessageDialog.LayoutStyle.OpenFailed);
                dialog.setMessageText(String.format(msg, mFileName));
                dialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOtherOpenButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWithOtherApplication(dialog);
                    }
                });
                // Closing the failure dialog in any way leaves the activity. setCancelable(false)
                // means only the dialog's own buttons can close it.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onBackPressed();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                dialog.setDialogWindowAttr();
            }
            // This reporting and the view setup below also run after the failure branch above.
            String[] sp = mFileName.split("\\.");
            ReportHelper.reportFileSourceOpen(sp[sp.length - 1], "1");
            mReportFileType = 5;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reports the elapsed milliseconds since startOpenTime, or "0" when no start
                    // time was recorded.
                    ReportHelper.reportDocTime(startOpenTime > 0 ? "" + (System.currentTimeMillis() - startOpenTime) : "0", mFilePath);
                }
            }, 500);
            int pageW = (int) txtModel.getPageSize().x;
            int pageH = (int) txtModel.getPageSize().y;

            // Views are built directly only when the pages were laid out for the current screen size
            if (mScreenWidth == pageW && mScreenHeight == pageH) {
                if (isTurnView) {
                    createTurnView();
                } else {
                    createScrollView();
                }
                if (isEditModel) {
                    // Posted so that actionEdit runs on a later message, after the view created
                    // above is attached.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            actionEdit();
                        }
                    });
                } else {
                    changeUIParams(getResources().getConfiguration().orientation);
                }
                mWaitOpenScrollBar = true;
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_READ_FINISH", "");
                readFileFinish = true;
                setContinueFromLastPosition();
            } else {
                // The pages were laid out for a different size, so lay them out again instead of
                // showing them.
                mHandler.post(mLayoutRunnable);
            }
        }
    }

    /**
     * Re-lays out the pages off the main thread. The requested orientation is locked in
     * onPreExecute and restored in onPostExecute.
     */
    private class LayoutTask extends AsyncTask<Void, Void, Void> {
        private final boolean isKeyboardVisible;
        private boolean isScreenOrientationUser;
        private int screenOrientation;
        private int oldRequestedOrientation;

        private LayoutTask(boolean isKeyboardVisible) {
            this.isKeyboardVisible = isKeyboardVisible;
        }

        @Override
        protected void onPreExecute() {
            // The message is shown only when no progress bar, loading dialog or print dialog is
            // already on screen.
            if (!isProgressBarShowing() && !isFileLoadingDlgShowing()) {
                if (printDialog == null || !printDialog.isShowing()) {
                    showMessage();
                }
            }
            screenOrientation = getResources().getConfiguration().orientation;
            // Rotation goes back to following the user only if auto-rotate is on and the toolbar's
            // orientation lock item is unchecked.
            isScreenOrientationUser = !UiUtil.isAutoRotateOff(TxtMainActivityNormal.this) && !mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);
            oldRequestedOrientation = getRequestedOrientation();
            // Keep the orientation fixed while the pages are re-laid out
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The cancel check is passed in so the model can stop the layout part way through.
                txtModel.doCancellableReLayout(() -> isCancelled());
                if (isCancelled()) {
                    // A cancelled layout schedules a fresh one through mLayoutRunnable.
                    // onPostExecute does not run on this path, so the orientation lock is not
                    // undone here.
                    isDoLayout = false;
                    mHandler.post(mLayoutRunnable);
                    return null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                // Cleared on every exit, including after an exception.
                isDoLayout = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled()) {
                return;
            }
            updateSeekBarValue();
            float skipSize = 0F;
            if (isTurnView) {
                int gotoPage = txtModel.getPageIndexByParaIndex();
                pageTurnView = new PageTurnView(instance, txtModel, instance, mScreenWidth, mScreenHeight);
                mBinding.yozotxtApplicationFrameContainer.addView(pageTurnView);
                pageTurnView.resetPageImageFlag();
                pageTurnView.gotoPage(gotoPage);
            } else {
                int[] pageLine = getMarkOffsetPageAndLine();
                int gotoPage = pageLine[0];
                int line = pageLine[1];
                float yDistance = 0;
                PageView pageView = txtModel.getPage(gotoPage);
                if (pageView != null) {
                    yDistance = line / (float) pageView.getMaxLine();
                }
                if (txtScrollView == null) {
                    txtScrollView = new TxtScrollView(instance, txtModel, instance, mScreenWidth, mScreenHeight);
                    txtScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    mBinding.yozotxtApplicationFrameContainer.addView(txtScrollView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                } else {
                    txtScrollView.resetPageSizes();
                }
                txtScrollView.setShowScrollPercent(false);
                setupScaleMotionProxy(mBinding.yozotxtApplicationFrameContainer, txtScrollView, true);
                txtModel.setCurrentPageIndex(gotoPage);
                // On the last page the offset is forced to skipSize, which is 0, so it opens at
                // the top of that page.
                if (gotoPage == txtModel.getPageCount() - 1) {
                    yDistance = skipSize;
                }
                txtScrollView.goToPage(gotoPage, 0, yDistance);
                txtScrollView.showDocument();
                txtScrollView.post(() -> resetScrollCursorRect());
                txtScrollView.setShowScrollPercent(true);
                if (txtSearchControl != null && txtSearchControl.getSearchCounts() > 0) {
                    mHandler.postDelayed(() -> applySearchResults(), 200);
                }
            }
            // Either returns to following the sensor or puts back the orientation requested before
            // the layout started.
            if (isScreenOrientationUser) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(oldRequestedOrientation);
            }
            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            dismissProgressBar();
            dismissLoadingDialog();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeBottomToolbarStyle();
                }
            }, 150);
            if (isKeyboardVisible) {
                // txtScrollView is used here even when the turn view was built above.
                txtScrollView.post(() -> showScrollInput());
            }
            showZoomFontLayout(mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_font_size));
        }

        private void resetScrollCursorRect() {
            txtScrollView.resetCursorRect();
        }

        private void applySearchResults() {
            if (txtScrollView != null) {
                txtScrollView.setAllFindData(txtSearchControl.getAllOffsetData(), txtSearchControl.getSearchText());
                txtScrollView.search(txtSearchControl.getSearchIndex());
            }
        }

        private void showScrollInput() {
            TxtMainActivityNormal.this.txtScrollView.showInput();
        }

    }

    /**
     * Static, and holds the activity only weakly, so the copy does not keep a finished activity
     * alive. Each callback does nothing once the activity is gone.
     */
    private static class GetQuarantineFileTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<TxtMainActivityNormal> activityWeakReference;
        private final ParcelFileDescriptor pfd;
        private final String fileName;
        /**
         * -1 means no specific error; 0 means the file was not found, which selects its own
         * message; 1 means a SecurityException occurred.
         */
        private int mErrorType = -1;

        GetQuarantineFileTask(TxtMainActivityNormal activity, ParcelFileDescriptor pfd, String fileName) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.pfd = pfd;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.showLoadingDialog(fileName);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // Copy the content behind the descriptor into the app's temp folder
                    String path = FileUtil.APP_TEMP_FILES_PATH + File.separator + fileName;
                    File dest = new File(path);
                    // Stops a fileName containing ".." or separators from resolving to a location
                    // outside the temp folder.
                    if (!isInsideFolder(new File(FileUtil.APP_TEMP_FILES_PATH + File.separator), dest)) {
                        return false;
                    }
                    if (dest.exists()) {
                        dest.delete();
                    }
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(dest);
                        is = new FileInputStream(pfd.getFileDescriptor());
                        int byteCount;
                        byte[] bytes = new byte[1024];

                        // Copies in 1 KB chunks until read() reports end of stream.
                        while ((byteCount = is.read(bytes)) > 0) {
                            fos.write(bytes, 0, byteCount);
                        }
                        fos.close();
                        is.close();
                        return true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mErrorType = 0;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        mErrorType = 1;
                    } finally {
                        closeQuietly(fos);
                        closeQuietly(is);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(pfd);
            }

            return false;
        }

        /**
         * Compares canonical paths, with a separator appended to the folder path. Without it,
         * "/a/temp2/x" would count as inside "/a/temp".
         */
        private static boolean isInsideFolder(File folder, File file) throws IOException {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            final TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            if (isSuccess) {
                // Opens the copy using the same path that doInBackground wrote to.
                activity.setCacheFile(true);
                activity.processOpenFile(FileUtil.APP_TEMP_FILES_PATH + File.separator + fileName);
            } else {
                activity.mBinding.yozotxtApplicationFrameTitleBar.setVisibility(View.GONE);
                activity.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        // Only a missing file gets its own message. Every other failure gets the
                        // generic open-failed text.
                        String content = mErrorType == 0 ?
                                activity.getResources().getString(R.string.yozo_ui_text_open_failed_file_not_found) :
                                activity.getResources().getString(R.string.yozo_ui_text_open_failed);
                        DialogFactory.createTwoButtonDialogFromResIds(activity
                                , null, content, R.string.yozo_ui_text_close_document, 0, (dialog, which) -> activity.onBackPressed(), null).show();
                        WriteActionLog.onEvent(activity, "TXT_FILE_WRONG", activity.mFilePath);
                    }
                });
            }
        }

    }

}

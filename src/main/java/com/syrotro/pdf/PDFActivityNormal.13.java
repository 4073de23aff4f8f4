package com.syrotro.pdf;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.io.tools.SharedPreferencesUtil;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.pdf.moredlg.CommonListDialog;
import com.syrotro.pdf.moredlg.ListAdapter;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.share.FileSystemShare;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.upgrade.UpgradeHelper;
import com.syrotro.utils.FileUtils;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VersionUtils;
import com.syrotro.vivo.office.vivo_sdk.CraskSDKUtil;
import com.syrotro.vivo.pdf.R;
import emo.main.AndroidScreenUtil;
import emo.main.OpenFileLoadingDialog;
import emo.main.SystemConfig;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import com.syrotro.pdf.DialogFactory;

/*负责打开、查看pdf文档的Activity*/
public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {
    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    private int[] SIGN_COLORS ;

    protected int mActivityCode;
    protected boolean backPressed;
    private EditText mEditSearch;
    private TextView mZoomToast;
    private String mFileName;
    private String mFilePath;
    private String mSavePath;
    OpenFileLoadingDialog loadingDialog;
    private MDIAppFrameHelper mMDIHelper = null;
    private boolean isRunningBackground = false;
    private java.util.Timer mTimer;
    private final PDFHandler mHandler = new PDFHandler();
    private boolean mIsLandscape = false;
    private MoreDialog mMoreDlg = null;
    private boolean mIsOnCreate = false;
    private IsfTrackView isfTrackView;
    private reporting.ReportHelper mReportHelper = null;
    private int mReportFileType = 0;
    private boolean mUICreated = false;

    /**
     * Guards onScheduleFinish so doFinish is not called again after the activity has finished.
     */
    private boolean mFinished = false;

    private boolean mSaveEnable = false;
    public boolean isEditState = false;

    /**
     * Last night mode seen, compared on each configuration change.
     */
    private boolean currentNightMode = false;
    private AlertDialog nightModeChangedDialog;
    private Dialog insertSignPopup;

    private PdfDocumentView documentView;
    private boolean isTextAnnotDirty = false;
    private Bundle mSavedInstanceState = null;
    private PasswordDialog dlgPassword = null;

    private RelativeLayout pdfPlayView = null;

    private DisplayManager mDisplayManager;

    private boolean isRTL;

    private boolean isPdfPlaying = false;

    /**
     * Stays 0 below API 28 or when the window has no cutout.
     */
    private int safeInsetTop = 0;

    /**
     * -1 means no text annotation is selected.
     */
    protected int selectedAnnotIndex = -1;
    protected int pageIndexOfselectedAnnotIndex = -1;

    /**
     * Starts at most one MDI helper per activity; later calls return at once while mMDIHelper is
     * set.
     */
    protected void mdiStartMDIHelper(final String filePath) {
        if (mMDIHelper != null) {
            return;
        }

        mMDIHelper = new MDIAppFrameHelper(PDFActivityNormal.this, mActivityCode, getTaskId(), filePath, false, new MDIAppFrameHelper.MDIAppFrameListener() {

            @Override
            public int getActivityCode() {
                return mActivityCode;
            }

            // doFinish runs only when mFinished is still false. The helper is disconnected before
            // the task is removed, and finishAndRemoveTask is posted so it runs after this
            // callback has returned true.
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
                        Log.i("__MDI", "****** onScheduleFinish: " + mActivityCode);
                        finishAndRemoveTask();
                    }
                });
                return true;
            }

            @Override
            public void onTaskList(String fileName, int docId) {

            }

            @Override
            public boolean isBackground() {
                return isRunningBackground;
            }

            // Reports unsaved work when either the ISF track view's p() is true or mSaveEnable is
            // set.
            @Override
            public boolean needSave() {
                return (isfTrackView != null && isfTrackView.p())
                        || mSaveEnable;
            }
        });
        mMDIHelper.connect();
    }
    public void morDialogProcess(int type) {

        final List<Map<String, Object>> appInfo = getSendAppInfo();
        final CommonListDialog commonListDialog = new CommonListDialog(this);
        commonListDialog.setCommonListDialogTitle(getResources().getString(
                com.syrotro.appres.R.string.yozo_ui_share));
        final ListView listView = commonListDialog.getCommonListView();
        ListAdapter adapter = new ListAdapter(this, appInfo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                parent.getAdapter().getItem(position);
                File file = null;
                // new File(null) throws NullPointerException, so a missing mFilePath ends the pick
                // here with the dialog left open.
                try {
                    file = new File(mFilePath);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                if (!file.exists()) {
                    return;
                }
                // Files under the Android cache path are copied into USER_TEMP_PATH/share before
                // sharing. If the copy fails, the original file is shared instead.
                if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
                    File shareFile = new File(SystemConfig.USER_TEMP_PATH + File.separator + "share" + File.separator);
                    if (!shareFile.exists()) {
                        shareFile.mkdirs();
                    }
                    String sharePath = shareFile.getAbsolutePath() + File.separator + file.getName();
                    if (FileUtils.copyFileData(file.getAbsolutePath(),
                            sharePath)) {
                        file = new File(sharePath);
                    }
                } else if (Build.VERSION.SDK_INT <= 23) {
                    if (file.getAbsolutePath().startsWith(getYozoCacheDir())) {
                        File shareFile = new File(SystemConfig.USER_TEMP_PATH + File.separator + "share" + File.separator);
                        if (!shareFile.exists()) {
                            shareFile.mkdirs();
                        }
                        String sharePath = shareFile.getAbsolutePath() + File.separator + file.getName();
                        if (FileUtils.copyFileData(file.getAbsolutePath(),
                                sharePath)) {
                            file = new File(sharePath);
                        }
                    }
                }

                Intent intent = new Intent();
                Uri fileUri;
                // If the provider lookup throws, the method returns before
                // commonListDialog.dismiss().
                try {
                    fileUri = FileShareUriUtil.getFileUriFromFileProvider(PDFActivityNormal.this, file);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                Map<String, Object> listItem = (Map<String, Object>) parent
                        .getAdapter().getItem(position);
                String packageName = listItem.get("packageName")
                        .toString();
                listItem.get("className").toString();
                // Any package whose name contains "mms" goes through startShareActivity with the
                // File, not the content URI intent built below.
                if (packageName.contains("mms")){
                    startShareActivity(file);
                }else {
                    // The intent is pinned to the picked package. The read and write grants let
                    // that app open the FileProvider URI.
                    intent.setPackage(packageName);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setType("application/pdf");
                    Log.d("office", "send file path " + fileUri.toString() + " path " + mFilePath);
                    // setDataAndType sets the URI and MIME type together, replacing the type set
                    // above.
                    intent.setDataAndType(fileUri, "application/pdf");
                    startActivity(Intent.createChooser(intent, "send to third app"));
                }
                commonListDialog.dismiss();
            }
        });
        commonListDialog.setCancelButton(getString(
                com.syrotro.office.home.ui.R.string.ui_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonListDialog.dismiss();
            }
        });

        commonListDialog.show();
        commonListDialog.setDialogWindowAttr();
    }
    /**
     * Does nothing when mSavePath is null or empty. Type 2 shares, type 3 prints, and any other
     * type is ignored.
     */
    public void moreDialogGeneralProcess(int type) {
        if (TextUtils.isEmpty(mSavePath)) {
            return;
        }
        switch (type) {
            case 2: {
                shareFile(mSavePath);
            }
            break;
            case 3: {
                sendFileToPrint(mSavePath);
            }
            break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Environment.isExternalStorageManager exists only from API 30 (R), hence the version
        // guard. If access was granted, creation resumes with the saved state. Otherwise the
        // activity finishes.
        if (requestCode == 10002) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }
            {
                if (Environment.isExternalStorageManager()) {
                    create(mSavedInstanceState);
                }else {
                    finish();
                }
            }
        }

        // The upgrade check runs only when both request and result code are 11. Any exception from
        // the upgrade is only printed.
        if (resultCode == 11 && requestCode == 11) {
            if (VersionUtils.isNeedUpgrade(PDFActivityNormal.this)) {
                UpgradeHelper upgradeHelper = null;
                try {
                    upgradeHelper = new UpgradeHelper(PDFActivityNormal.this);
                    upgradeHelper.processUpgrade(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAnnotFindByClicked(int annotIndex, int pageIndex, TextAnnotBean bean, PdfAnnot annot) {
        // Annotation selection is handled only on 64-bit builds.
        if (!is64bit()) return;
        // The old annotation is hidden before the selected one is shown. The index and page pair
        // stays -1 until something is selected.
        if (isInEditMode()) {
            selectedAnnotIndex = annotIndex;
            pageIndexOfselectedAnnotIndex = pageIndex;
            hideTextAnnotAndRefreshView();
            showSelectedTextAnnot(pageIndex, bean, annot);
            isTextAnnotDirty = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // DisplayCutout needs API 28 (P). Without a cutout, safeInsetTop keeps its previous
            // value, 0 by default.
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                safeInsetTop = displayCutout.getSafeInsetTop();
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.yozopdf_title_bar_other) {
            // A second tap on the more button while the dialog is visible closes it instead of
            // opening another.
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
                return;
            }
            reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.MORE.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
            Rect vizBounds = new Rect();
            findViewById(R.id.yozopdf_application_frame).getGlobalVisibleRect(vizBounds);

            Rect vizRBounds = new Rect();
            View rightView = findViewById(R.id.yozopdf_title_bar_other);
            if (rightView != null) {
                rightView.getGlobalVisibleRect(vizRBounds);
            }

            // The dialog is placed by the top of the button's visible rect. If the button is not
            // found, the rect stays empty and top is 0.
            mMoreDlg = MoreDialog.newInstance(4, vizRBounds.top, mSavePath);
            mMoreDlg.setHostView(findViewById(R.id.yozopdf_application_frame));
            mMoreDlg.setCallback(new BaseDialogFragment.Callback() {
                @Override
                public void onMoreDialogCall(int action, Object user) {
                    // The dialog is dismissed before any action is handled. Action 9 is tested
                    // apart from the else-if chain below.
                    mMoreDlg.dismiss();
                    // 缩略图
                    if (action == 9) {
                        reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.THUMBNAIL.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                        if (mReportHelper != null) {
                            mReportHelper.reportThumbnail(Integer.toString(mReportFileType));
                        }
                        showThumbnailDialog();
                    }

                    if (action == 1) {
                        reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.EXPORT_PDF.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    } else if (action == 2) {
                        morDialogProcess(3);
                        reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.PRINT.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    } else if (action == 3) {
                        reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.PUSH.getName(), null, reporting.ActionReporter.ModuleType.PDF.getValue(), null, null);
                    } else if (action == 4) {
                        morDialogProcess(2);
                    } else if (action == 8) {
                        reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.OPEN_OTHER.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    } else if (action == 7) {
                        reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.SETTING.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    }
                }

                @Override
                public Object getYozoStateValue(int valueId, Object... args) {
                    return null;
                }

                @Override
                public void pushDocument() {
                    PDFActivityNormal.this.pushDocument();
                }
            });
            mMoreDlg.setReportListener(this);
            mMoreDlg.show(getSupportFragmentManager(), "MoreDialog");
        } else if (id == R.id.yozopdf_title_bar_edit) {
            reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.EDIT.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
            //功能埋点
            actionBrush();
        } else if (id == R.id.yozopdf_title_bar_return) {
            if (isEditState) {
                // The last dot-separated part is reported as the extension. For example,
                // "report.v2.pdf" gives "pdf", and a name with no dot reports the whole name.
                String[] arrs = mFileName.split("\\.");
                reporting.ActionReporter.reportEditExit(arrs[arrs.length - 1], "2");
                drawStateReset();
                findViewById(R.id.yozopdf_title_bar_text).setVisibility(View.VISIBLE);
                findViewById(R.id.yozopdf_title_bar_save).setVisibility(View.GONE);
                findViewById(R.id.yozopdf_title_bar_undo).setVisibility(View.GONE);
                findViewById(R.id.yozopdf_title_bar_redo).setVisibility(View.GONE);

                // Moves the zoom toast back above the control bar and clears any offset applied
                // during editing.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mZoomToast.getLayoutParams();
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
                mZoomToast.setLayoutParams(params);
                mZoomToast.setTranslationY(0);
                showControlBar(false);
                // isEditState is cleared before changeTitleStyle(true) runs.
                isEditState = false;
                changeTitleStyle(true);
            } else {
                backPressed();
            }
        } else if (id == R.id.yozopdf_title_bar_search_control) {
            doSearch();
        } else if (id == R.id.yozopdf_title_bar_search_return) {
            quitSearch();
            showControlBar(false);
        } else if (id == R.id.yozopdf_control_bar_search_prev) {
            if (documentView == null) {
                return;
            }
            // The scroller is stopped even when the search string is empty and no search follows.
            documentView.stopScroller();
            String searchString = mEditSearch.getText().toString();
            if (!searchString.isEmpty()) {
                searchPrevious(searchString);
            }
        } else if (id == R.id.yozopdf_control_bar_search_next) {
            if (documentView == null) {
                return;
            }
            documentView.stopScroller();
            String searchString = mEditSearch.getText().toString();
            if (!searchString.isEmpty()) {
                searchNext(searchString);
            }
        } else if (id == R.id.yozopdf_title_bar_search_text_delete) {
            // Clearing the search text also hides the search control bar.
            mEditSearch.setText("");
            showSearchControlBar(false, true, false);
        } else if (id == R.id.yozopdf_title_bar_save) {
            reporting.ActionReporter.reportSave();
            // The pending text annotation is committed, and the annotation mode restored, before
            // the save event runs.
            doUpdateOrNewTextAnnot();
            restoreTextAnnotMode();
            processSaveEvent(0);
        } else if (id == R.id.yozopdf_title_bar_undo) {
            history.UndoRedoManager.getInstance().undo();
        } else if (id == R.id.yozopdf_title_bar_redo) {
            history.UndoRedoManager.getInstance().redo();
        }
        /*播放模式顶部工具栏的退出按钮*/
        else if (id == R.id.yozopdf_play_utils_quit) {
            // Quitting play mode requires both the playing flag and an existing play view.
            if (isPdfPlaying && pdfPlayView != null) {
                switchPdfView();
                changeConfiguration();
            }
        }
        /*播放模式顶部工具栏的投屏按钮*/
        else if (id == R.id.yozopdf_play_utils_screen) {
            reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.PUSH.getName(), null, reporting.ActionReporter.ModuleType.PDF_PLAYING.getValue(), null, null);
            pushDocument();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        reporting.ActionReporter.reportAction(reporting.ActionReporter.ActionType.CONFIGURATIONCHANGED.getName(), reporting.ActionReporter.ModuleType.PDF.getValue(), null, null, null);
        if (mReportHelper != null) {
            // Reports "1" when mIsLandscape is set and "2" otherwise. The value is read before
            // this change is handled here.
            mReportHelper.reportOrientation(Integer.toString(mReportFileType), mIsLandscape ? "1" : "2", "1");
        }

        // While playing, only the base handling runs and every step below is skipped.
        if (isPdfPlaying) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        // If night mode flips while the password dialog is up, that dialog is dropped and a
        // close-document prompt replaces it. Any earlier prompt is dismissed first so only one
        // exists. The early return skips the remaining handling.
        if (dlgPassword != null && dlgPassword.isShowing()) {
            boolean isNightMode = emo.main.Utils.isNightMode(this);
            if (currentNightMode != isNightMode) {
                currentNightMode = isNightMode;
                dlgPassword.dismiss();
                if (nightModeChangedDialog != null && nightModeChangedDialog.isShowing()) {
                    nightModeChangedDialog.dismiss();
                    nightModeChangedDialog = null;
                }
                nightModeChangedDialog = DialogFactory.createMessageDialog(PDFActivityNormal.this, null,
                        getString(com.syrotro.office.home.ui.R.string.yozo_ui_prompt_night_mode_changed), com.syrotro.office.home.ui.R.string.yozo_ui_text_close_document, 0, (dialog, which) -> {
                            closeOnNightModeChanged(dialog, which);
                        }, null);
                nightModeChangedDialog.show();
                super.onConfigurationChanged(newConfig);
                return;
            }
        }

        super.onConfigurationChanged(newConfig);
        // Before the UI exists, changeConfiguration is posted to run later on the handler.
        if (mUICreated) {
            do_configurationChanged(newConfig);
        } else {
            mHandler.post(() -> changeConfiguration());
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            Window window = loadingDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Portrait uses the bottom height. Landscape uses the first entry of
                // getScreenHeightWidth minus the status bar height.
                params.height = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                        AndroidScreenUtil.getBottomHight(this) :
                        AndroidScreenUtil.getScreenHeightWidth(this)[0] - StatusBarUtil.getStatusBarHeight(this);
                window.setAttributes(params);
            }
        }

        boolean isNightMode = emo.main.Utils.isNightMode(this);
        // The permission dialog is restyled before currentNightMode is updated, then the
        // changed-mode dialog is shown.
        if (currentNightMode != isNightMode) {
            setPermissionDialogNightMode();
            currentNightMode = isNightMode;
            showChangedDialog();
        }

        // The drawing parameter dialog and the sign popup are closed on every configuration change
        // that reaches this point.
        PdfDrawingParamDialog.hidePdfDrawingParamDialog();
        if (insertSignPopup != null && insertSignPopup.isShowing()) {
            insertSignPopup.dismiss();
            insertSignPopup = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("__MDI", "### PDFActivityNormal.onCreate() , hashCode = " + this.hashCode() + ", pid = " + android.os.Process.myPid() + ", task = "+getTaskId());
        // Set before super.onCreate, so it is already true while the base class creates.
        SystemConfig.PHONE = true;
        super.onCreate(savedInstanceState);

        isRTL = getResources().getConfiguration().getLayoutDirection()==View.LAYOUT_DIRECTION_RTL;

        mIsOnCreate = true;

        // 设置发送日志
        CraskSDKUtil.openSendLog();

        // Kept so create() can run later from onActivityResult once storage access is granted.
        mSavedInstanceState = savedInstanceState;
        // Baseline for the night-mode comparisons in onConfigurationChanged.
        currentNightMode = emo.main.Utils.isNightMode(this);
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // false makes the timer thread non-daemon.
        mTimer = new Timer(false);
        /**
         * 判断 app 是否对文件读写权限、获得、同意
         */
        boolean permissionYes = hasPermission();
        SharedPreferencesUtil.getInstance(this).getSP("isAgree").equals("true");
        // Without storage permission, create() is deferred until the permission flow returns.
        if (!permissionYes) {
            requestRuntimePermissions(this, PERMISSIONS_STORAGE);
        } else {
            create(mSavedInstanceState);
        }
        // Filled only after create() has run above, so SIGN_COLORS is still null during that call.
        // It holds five colors, with black fourth.
        SIGN_COLORS = new int[]{this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1),
                this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2),
                this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3),
                this.getResources().getColor(com.syrotro.office.base.R.color.black),
                this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4)
        };

    }

    @Override
    public void onCurrentPageIndex(int position) {
        // The position argument is ignored, and the page text is rebuilt from current state.
        updatePageNumberText();
    }
}

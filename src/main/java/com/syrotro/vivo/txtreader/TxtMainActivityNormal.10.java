package com.syrotro.vivo.txtreader;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.ui.device.DeviceInfo2;
import app.util.DialogFactory;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.PageTurnView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import emo.commonkit.Units;
import emo.main.ProgressDialogUtil;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface,
        MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener,
        Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {
    // 默认字体颜色
    public static int defFontColor = 0xff000000;
    protected int mActivityCode;
    private ProgressDialog dlg;
    private TxtModel txtModel;
    // 单页模式,左右翻页
    private PageTurnView pageTurnView;
    private TxtModel printTxtModel;
    /**
     * 应用框
     */
    private MDIAppFrameHelper mMDIHelper = null;

    private boolean isRunningBackground = false;
    private ConfigurableTextHolder configurableTextHolder;
    private boolean isCacheFile;
    private final Handler mHandler = new Handler(this);

    private TextSelectDialog mTextSelectDlg = null;
    private boolean isTurnView = false;
    private int titleHeight;
    private FileSaveHintPhoneVDialog fileSaveHintPhoneVDialog;

    private Runnable requestWriteExternalStoragePermissionSucceedCallback;
    private Runnable requestWriteExternalStoragePermissionFailedCallback;

    private String mFilePath;
    private String mFileUriTag;

    private boolean keyboardVisible = false;
    private boolean mIsSearchState = false;
    private boolean mFinished = false;
    private YozotxtLayoutMainBinding mBinding;

    private boolean isExportPdf = false;
    private String pdfPath = "";
    ExportPdfFormVivoTask exportPdfFormVivoTask;
    private TxtScrollView txtScrollView;

    // 0: 首次进入, 表示尚未成功上报过
    // -1: 表示本次已做过上报, 无需重复上报
    private int mReportFileType = 0;

    TalraVelHelper talraVelHelper;

    String docId, docTitle;
    Uri originFileUri;
    boolean readFromCurrentPage, isContentEmpty;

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

    static class GoToInfo {
        final int pageIndex;
        final float yDistance;

        GoToInfo(int pageIndex, float yDistance) {
            this.pageIndex = pageIndex;
            this.yDistance = yDistance;
        }

        /**
         * 决定展示还是不展示ContinueView，scrollView尚未绘制时大小为0
         */
        public boolean shouldShow(View scrollView) {
            // Page 0 and below never show the view. Page 1 shows it only when the saved offset
            // reaches half the visible height, e.g. 500 for a 1000-pixel view. Later pages always
            // show it.
            if (pageIndex <= 0) {
                return false;
            }
            if (pageIndex == 1) {
                Rect outRect = new Rect();
                scrollView.getDrawingRect(outRect);
                int height = outRect.height();
                // An unmeasured view reports height 0, and in that case the view is shown instead
                // of comparing against zero.
                if (height == 0) {
                    return true;
                }
                return yDistance >= (height >> 1);
            }
            return true;
        }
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
        try {
            if (context.getFilesDir() == null) {
                return vector;
            }
            String yozo_path = context.getFilesDir().getAbsolutePath();
            File file = new File(yozo_path + "/" + "properties.yozo");
            // Mode "rw" creates an empty properties.yozo when it is missing, which then yields an
            // empty list.
            RandomAccessFile rafile = new RandomAccessFile(file, "rw");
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
                int[] obj = (int[]) msg.obj;
                int s = obj[0];
                int e = obj[1];
                txtScrollView.setTalraVelSelection(s, e);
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
        boolean isSplitWindow = UiUtil.getWindowInfo(this, info)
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

}

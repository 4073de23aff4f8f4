package com.syrotro.vivo.txtreader;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ClipboardUtil;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.entity.TaskBean;
import com.syrotro.vivo.setting.UpgradeActivity;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.vivo.txtreader.undo.TxtUndoManager;
import com.syrotro.xspace.XSpaceUpdateHelper;
import com.syrotro.xspace.XSpaceUpdateListener;
import emo.main.AutoSaveHandle;
import emo.main.OfficeBaseApplication;
import emo.main.ProgressDialogUtil;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class TxtMainActivityNormal extends AppCompatActivity implements
        View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener,
        KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener,
        ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    TalraVelHelper talraVelHelper;
    /**
     * 文件路径
     */
    private String mFilePath;
    private boolean mNeedPublicSave = true;
    /**
     * 编辑文件model
     */
    private TxtModel txtModel;
    /**
     * 主内容
     */
    private TxtScrollView txtScrollView;
    /**
     * mdi帮助者
     */
    private MDIAppFrameHelper mMDIHelper = null;
    /**
     * 长按弹出框
     */
    private TextSelectDialog mTextSelectDlg = null;
    /**
     * 横竖屏切换
     */
    private boolean isTurnView = false;
    private final Handler mHandler = new Handler(this);
    private ZoomFontTask mZoomFontTask = null;
    private boolean mWaitZoomFontScrollBar = false;
    /**
     * 查询状态
     */
    private boolean mIsSearchState = false;
    private TextView mBtnSearchControl;
    private EditText mReadEditSearch;
    private ConfigurableTextHolder configurableTextHolder;
    private boolean isExportPdf = false;
    private String pdfPath = "";
    private ProgressDialog dlg;
    private boolean mThirdOpen = false;
    private boolean isSaved = false;
    private boolean first = true;
    ExportPdfFormVivoTask exportPdfFormVivoTask;
    private FileContentRequestReceiver fileContentRequestReceiver;
    private YozotxtLayoutMainBinding mBinding;
    private AutoSaveHandle mAutoSaveHandle;
    private FileSaveHintPhoneVDialog fileSaveHintPhoneVDialog;
    private int titleHeight;
    private View talraVelSeparator;
    private XSpaceUpdateHelper mXSpaceUpdateHelper;
    boolean readFromCurrentPage;


    @Override
    public void actionCopy(String text) {
        ReportHelper.reportFeature(ReportHelper.FeatureSet.COPY.getName(), ReportHelper.DocType.TXT.getType());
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

    private class FileContentRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the activity on top of the back stack answers the request. A missing
            // "textLimitCount" extra gives a limit of 0.
            if (isTopActivityInBackstack()) {
                long size = 0L;
                try {
                    size = intent.getLongExtra("textLimitCount", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTaskGetText = new ProcessGetTxtTextTask(TxtMainActivityNormal.this,size);
                mTaskGetText.execute();
            }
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

    private void adjustScrollOverScroll() {
        txtScrollView.adjustOverScroll();
    }

    /**
     * Keeps the recent-file list in properties.yozo under the app files dir. With mark true the
     * path is moved to the front of the list; with mark false it is removed. Each entry is stored
     * as two bytes per char, low byte first, and ends with '\n' written the same two-byte way.
     */
    public boolean WriteFilePath(Context context, String Name, boolean mark) {
        File name = new File(Name);
        // Only a path being added must be non-empty and exist on disk, so a removal can still drop
        // a path whose file is gone.
        if (mark && (Name.length() == 0 || !name.exists())) {
            return false;
        }
        if (context.getFilesDir() == null) {
            return false;
        }

        boolean flag = false;
        if (Name == null || Name.length() == 0) {
            return false;
        }

        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path + "/properties.yozo");
        // First add with no list file yet: the file is created holding just this one entry.
        if (!file.exists() && mark) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                for (int i = 0; i < Name.length(); i++) {
                    char c = Name.charAt(i);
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
            try {
                int i, j;
                Vector<String> nameLists = getWriteFilePath(context);
                for (i = 0; i < nameLists.size(); i++) {
                    if (nameLists.get(i).equals(Name)) {
                        nameLists.remove(i);
                        flag = true;
                    }
                }
                if (mark) {
                    nameLists.insertElementAt(Name, 0);
                }
                // The old file is deleted and rewritten from the start, so no bytes from a longer
                // earlier list are left behind.
                file.delete();
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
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
            }
        }
        // Returns true only for a removal (mark false) that found the path in the list. An add
        // always returns false.
        return flag && !mark;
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
        if (!UiUtil.checkWindowInfo(this, windowInfo)) {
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

}

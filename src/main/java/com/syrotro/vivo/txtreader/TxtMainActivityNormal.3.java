package com.syrotro.vivo.txtreader;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.fragment.MDFileFragment;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.tool.StringUtil;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.vivo.txtreader.view.PageView;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TxtMainActivityNormal extends AppCompatActivity implements
        View.OnClickListener, TxtEventListener,
        TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener,
        KeyboardCheckManager.KeyboardListener, Handler.Callback,
        UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    /**
     * Static, so it is shared by every instance of this activity in the process.
     */
    public static boolean recordRecentOpenFile = false;
    private EditText mReadEditSearch;
    private EditText mWriteEditSearch;
    private EditText mWriteEditReplace;
    private TxtScrollView txtScrollView;
    private TxtModel txtModel;
    private TextView mSearchProgress;

    private String mFilePath = null;
    private String mRealFilePath = null;
    private String mFileName = null;
    private boolean mNeedPublicSave = true;
    private boolean mIsShowTitleBar = true;

    private boolean isFirstShowFavoriteToast = false;


    private int titleHeight;

    /**
     * Messages posted to this handler are delivered to this activity's handleMessage.
     */
    private final Handler mHandler = new Handler(this);
    private OpenTask mOpenTask = null;
    private boolean mIsOpen = false;
    private boolean keyboardVisible = false;
    // 是否是搜索状态.
    private boolean mIsSearchState = false;
    // 是否已经进行过一次搜索了,如果已经搜索过一次了,在输入框中改变值时不需要重新进行搜索.
    private boolean mIsSearched = false;
    private boolean mFinished = false;

    protected int mScreenWidth;
    protected int mScreenHeight;
    private boolean mThirdOpen = false;
    private LayoutTask layoutTask = null;

    private ContentObserver contentObserver;
    private YozotxtLayoutMainBinding mBinding;
    private boolean isDoLayout = false;
    protected boolean isScreenReRead;
    TalraVelHelper talraVelHelper;
    Uri originFileUri;
    String docId;
    String docTitle;
    private ActivityMultiWindowHelper multiWindowHelper;
    boolean isReadModeBeforeRead;
    boolean readFromCurrentPage;

    /**
     * 用其他应用打开当前文件.
     */
    private class OtherOpenRunnable implements Runnable {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mFilePath)) {
                MDFileFragment.otherAppOpen(TxtMainActivityNormal.this, "text/plain", mFilePath);
            }
        }
    }

    /**
     * 通过系统分享当前文件.
     */
    private class FileSharingRunnable implements Runnable {
        @Override
        public void run() {
            ArrayList<String> list = new ArrayList<>();
            list.add(mFilePath);
            FileSystemShare.shareChooseSystemFiles(mIsXSpaceFile, mFilePath, list, TxtMainActivityNormal.this);
        }
    }

    /**
     * 进行搜索操作.
     *
     * @param s 搜索内容
     */
    private void doSearch(String s) {
        if (s.length() > 0) {
            // Any previous search is quit before the new one starts, so results do not pile up.
            // Empty input only shows a toast and leaves mIsSearched unchanged.
            searchQuit();
            View viewById = findViewById(R.id.yozo_vivo_title_bar_view_search);
            if (viewById != null) {
                viewById.requestFocus();
            }
            searchStart(s);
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
                .setOnClickListener(view -> onTalraVelExitClick(view));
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
                // On page 1 the jump is offered only when yDistance is at least half the drawing
                // height, e.g. height 800 gives a threshold of 400. Page 0 or less is never
                // offered.
                return !(yDistance < height >> 1);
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
        return null;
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
}

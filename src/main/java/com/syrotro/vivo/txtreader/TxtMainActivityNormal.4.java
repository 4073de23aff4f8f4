package com.syrotro.vivo.txtreader;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syrotro.ui.device.DeviceInfo2;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.insets_utils.InsetsUtils;
import com.syrotro.insets_utils.WindowInsetsAnimationMonitorHelper;
import com.syrotro.multiprocess.TaskHelper;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.view.PageView;
import com.syrotro.vivo.txtreader.view.Paragraph;
import com.syrotro.widget.ContentFileSettingDialog;
import emo.main.Utils;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.util.List;

public class TxtMainActivityNormal extends AppCompatActivity implements Handler.Callback, TxtEventListener,
        BaseDialogFragment.Callback,
        TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener,
        ActivityMultiWindowHelper.MultiWindowModeListener, UiUtil.DisplayCutoutModeListener,
        View.OnClickListener, EditableActivity, KeyboardCheckManager.KeyboardListener {

    private static final Integer FILE_IS_RECYCLED = 2;
    private static final Integer FILE_IS_QUARANTINED = 3;
    private TxtModel txtModel;
    private String mFilePath;
    private String mRealFilePath;
    private int titleHeight;
    private TextView mFilenameView;
    private ConstraintLayout mTitleBarView;
    private WindowInsetsAnimationMonitorHelper mAnimationMonitorHelper;
    private boolean mIsTopStatusBarShow_VersionCodes30 = false;
    private boolean mNeedPublicSave = true; // 保存策略，是否需要公有盘
    // 白名单文件
    private boolean mIsWhiteList = false;
    // xSpace
    private boolean mIsXSpaceFile = false;
    private boolean mIsXSpaceApp = false;
    private TaskHelper mTaskHelper = null;
    private YozotxtLayoutMainBinding mBinding;
    private boolean mIsShowTitleBar = true;
    private final Handler mHandler = new Handler(TxtMainActivityNormal.this);
    private ContentObserver contentObserver;
    private int mParentTaskId = -1;

    private final Runnable forceRefreshWindowRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.post(this::refreshWindow);
        }

        private void refreshWindow() {
            InsetsUtils.forceRefreshWindow(TxtMainActivityNormal.this.getWindow());
        }
    };
    private final AbstractToolbar.Callback titleToolbarCallback;
    private final BottomToolbar.Callback bottomToolbarCallback;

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
                bundle = getContentResolver().call(Uri.parse(provider), method, null, null);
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

}

package com.syrotro.vivo.txtreader;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.WindowInsetListener;
import app.util.DialogFactory;
import com.google.gson.Gson;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.ExportPdfProgressDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.PrintLoadingDialog;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.utils.BlockUtil;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.FontFileParseHelper;
import com.syrotro.utils.entity.TaskBean;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.TxtScaleMotionHelper;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.tool.StringUtil;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.PageTurnView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.xspace.XSpaceNotifyHelper;
import com.syrotro.xspace.XSpaceUpdateListener;
import emo.main.FileHelper;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.FileOpenHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity for reading and editing a text file: opening with autosave recovery, search and
 * replace, layout changes on rotation or folding, PDF export and print, and screen-read events.
 */
public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface,
        MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback,
        UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener,
        EditableActivity, BaseDialogFragment.Callback {

    protected int mScreenWidth;
    protected int mScreenHeight;
    private boolean mIsLandscape = false;

    private YozotxtLayoutMainBinding mBinding;
    private String mFilePath;
    private String mFileName;
    private TextView mFilenameView;
    private DialogFragment mMoreDlg = null;
    private DialogFragment dialogFragmnet = null;
    private Dialog otherDlg = null;
    private TextSelectDialog mTextSelectDlg = null;
    private int bgColor = -1;
    private boolean isTurnView = false;

    private TxtModel txtModel;
    private TxtScrollView txtScrollView;
    private PageTurnView pageTurnView;
    private TxtScaleMotionHelper txtScaleMotionHelper;
    TalraVelHelper talraVelHelper;
    String docId;

    private final Handler mHandler = new Handler(this);
    public static int defFontSize = 20;
    public static int defFontColor = Color.BLACK;

    private TextView mSearchProgress;
    private EditText mWriteEditSearch;
    private EditText mWriteEditReplace;
    private View mBtnSearchNext;
    private View mBtnSearchPre;
    private View mReplaceLayout;
    private View mReplaceAction;
    private EditText mReadEditSearch;
    private View mSearchEditClear;
    private TextView mBtnSearchControl;
    private OpenTxtFileInfo openTxtFileInfo;
    private TxtMainActivityNormal instance;
    protected boolean fontParsed = false;
    private boolean keyboardVisible = false;
    private boolean currentNightMode = false;
    private boolean isExportPdf = false;
    private String exportPdfDirectory = "";
    private boolean isNEXScreen = false;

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
                        return diff > 0 ? 0 : (diff < 0 ? -1 : 1);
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

    /**
     * Holds only the last dialog created by notifyGoToAppSetting.
     */
    public VDialog detainmentVDialog;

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

    private boolean isActivityVisible = true;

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

}

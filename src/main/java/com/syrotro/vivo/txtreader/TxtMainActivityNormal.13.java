package com.syrotro.vivo.txtreader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.VivoComponent;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.entity.AutoSaveEntity;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.BlockUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.adapter.ListAdapter;
import com.syrotro.vivo.txtreader.ui.dialog.CommonListDialog;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.vivo.txtreader.undo.TxtUndoManager;
import emo.doors.info.DoorsInfoAccessor;
import emo.main.AutoSaveHandle;
import emo.main.Utils;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener,
        TxtEventListener,
        TextSelectDialog.TextSelectActionInterface,
        MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener,
        Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {
    /**
     * Marker values stored as the edit button's tag. They are compared with equals, not ==,
     * because the tag is read back as an Integer object.
     */
    private static final Integer FILE_IS_TOO_LARGE = 1;
    private static final Integer FILE_IS_RECYCLED = 2;
    private static final Integer FILE_IS_QUARANTINED = 3;

    private YozotxtLayoutMainBinding mBinding;
    private String mFilePath;
    private View mReplaceAction;
    private TxtModel txtModel;

    private boolean isShowContentFileSaveSettingToast = false;

    private boolean mIsXSpaceApp = false;
    private boolean mShowRepetToast = false;
    private boolean mIsLandscape = false;
    private DialogFragment mMoreDlg = null;
    private boolean mSelectedStatus = false;

    /**
     * The activity itself handles this handler's messages through Handler.Callback.
     */
    private final Handler mHandler = new Handler(this);
    private boolean mWaitOpenScrollBar = false;
    private ZoomFontTask mZoomFontTask = null;
    private boolean mWaitZoomFontScrollBar = false;
    private boolean keyboardVisible = false;
    private boolean mIsSearchState = false;
    private boolean mIsSearched = false;
    private boolean isBindSdk = false;
    private int mReportFileType = 0;
    private EditText mReadEditSearch;//顶部搜索框
    private TextView mSearchProgress;
    private EditText mWriteEditSearch;//查找替换搜索内容
    private EditText mWriteEditReplace;//替换内容
    private View mReplaceLayout;//是否显示查找替换布局
    TalraVelHelper talraVelHelper;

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

    private LayoutTask layoutTask = null;
    /**
     * One decimal place, with at least one integer digit, for example "0.5" or "100.0".
     */
    private final DecimalFormat df = new DecimalFormat("#0.0");

    private TxtScrollView txtScrollView;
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

    private AutoSaveHandle mAutoSaveHandle;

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

    private Runnable requestWriteExternalStoragePermissionSucceedCallback;
    private Runnable requestWriteExternalStoragePermissionFailedCallback;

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


    boolean isMaxMin = false;
    private Toast toast;

    private int currentScreenOrientation;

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


    /**
     * Tri-state: null means not recorded, otherwise it holds whether the activity was in portrait.
     */
    private Boolean isPortraitBefore;
}

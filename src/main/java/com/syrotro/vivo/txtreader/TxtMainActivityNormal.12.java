package com.syrotro.vivo.txtreader;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import push.sdk.PushSdkHelper;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.insets_utils.InsetsUtils;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.FIleInfoBottomDialog;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import emo.main.OfficeBaseApplication;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.text.DecimalFormat;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener,ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {


    private boolean mIsXSpaceFile = false;
    private MDIAppFrameHelper mMDIHelper = null;
    private boolean isRunningBackground = false;
    private Intent newIntent = null;

    private boolean mIsShowTitleBar = true;
    private boolean mIsLandscape = false;
    private DialogFragment mMoreDlg = null;
    private Dialog otherDlg = null;

    private int titleHeight;//标题栏高度

    private YozotxtLayoutMainBinding mBinding;
    private String mFilePath;
    private TxtModel txtModel;
    private TxtScrollView txtScrollView;
    private boolean isTurnView = false;
    private boolean mIsOnRestart = false;
    private boolean keyboardVisible = false;
    private int usableHeight;
    private boolean mIsSearchState = false;
    private boolean mCreated = false;
    private ActivityMultiWindowHelper multiWindowHelper;

    private Runnable onKeyboardVisibleCallback;
    private boolean isBindSdk = false;
    private boolean mIsCastSuccess;
    private boolean mIsBindSuccess;
    private boolean mShowSaveDialog = false;
    private boolean needReport = false;
    private final DecimalFormat df = new DecimalFormat("#0.0");
    private Runnable requestWriteExternalStoragePermissionSucceedCallback;
    private Runnable requestWriteExternalStoragePermissionFailedCallback;

    public interface CloseCallback {
        void onSave();

        void onNoSave();

        void onCancel();
    }

    Dialog printDialog;
    TalraVelHelper talraVelHelper;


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
        if (UiUtil.getWindowInfo(this, windowInfo) && windowInfo.windowMode == 7) {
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
                    PushSdkHelper.getInstance().changeDevice2();
                } else {
                    if (!mIsBindSuccess) {
                        PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
                        PushSdkHelper.getInstance().bindSdk2(OfficeBaseApplication.getInstance(), 3, 3);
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

}

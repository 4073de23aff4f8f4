package com.syrotro.vivo.txtreader;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.CutoutPadder;

import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.report.OS3_1Parameter$BottomFunction;
import com.report.ReportHelper;
import com.syrotro.AppFrameViewFactory;
import com.syrotro.EditableActivity;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.UserAgreementDialog;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.multiprocess.TaskHelper;
import com.syrotro.popupwindow.setting.ContentFileSaveSettingToast;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.entity.TaskBean;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.PageTurnView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.widget.PermissionDetainmentDialog;
import com.syrotro.widget.PermissionDialogPhone;
import com.syrotro.widget.PermissionUseDirecte;
import emo.main.AutoSaveHandle;
import emo.main.ExportPdfLoadingVDialog;
import emo.main.MainTool;
import emo.main.OfficeBaseApplication;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

/**
 * 文本主类.
 */
public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener,
        TextSelectDialog.TextSelectActionInterface, EditableActivity, MoreDialog.ReportListener,
        KeyboardCheckManager.KeyboardListener, Handler.Callback,
        UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, BaseDialogFragment.Callback {
    private ProcessGetTxtTextTask mTaskGetText = null;

    private MDIAppFrameHelper mMDIHelper = null;

    private TaskHelper mTaskHelper = null;

    private TaskReceiver mTaskReceiver = null;

    private boolean isRunningBackground = false;

    private ContentFileSaveSettingToast contentFileSaveSettingToast;

    private VTipsPopupWindow favoriteGuideToast;

    private AutoSaveHandle mAutoSaveHandle;

    private Intent newIntent = null;

    private String mFilePath;

    private String mContentFileTempPath;

    private String mFileUriTag;


    private YozotxtLayoutMainBinding mBinding;
    public PermissionDialogPhone permissionDialog;
    private ConfigurableTextHolder configurableTextHolder;
    private CutoutPadder matchDisplayCutoutModeHelper;
    private ActivityMultiWindowHelper multiWindowHelper;
    private OrientationEventListener orientationEventListener;
    private PageTurnView pageTurnView;
    TalraVelHelper talraVelHelper;
    private TxtScrollView txtScrollView;
    WindowManager windowManager;

    /**
     * 是否显示标题栏
     */
    private boolean mIsShowTitleBar = true;
    private boolean isFirstShowFavoriteToast = false;//是否是第一次收藏文件
    private DialogFragment mMoreDlg = null;

    private boolean mSelectedStatus = false;
    // 标识是否为翻页视图
    private boolean isTurnView = false;
    /**
     * 是否处于开始创建状态
     */
    private boolean mIsOnCreate = false;


    /**
     * 搜索状态
     */
    private boolean mIsSearchState = false;
    private String mFileName;
    private boolean mCreated = false;
    private boolean mFinished = false;
    //是否黑夜模式
    private boolean currentNightMode = false;
    private boolean isEditAfterSearch = false;
    private boolean isExportPdf = false;
    private String exportPdfDirectory="";
    private boolean isNEXScreen = false;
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
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter$BottomFunction.CHANGE_CONFIG.getName());
            // A checked lock pins user portrait, and unchecking returns rotation to the user
            // setting.
            setScreenOrientation(
                    isChecked ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (id == R.id.yozo_ui_bottom_toolbar_favorite) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter$BottomFunction.COLLEC.getName());
            // Checked maps to 1 and unchecked maps to 2.
            processFavorite(isChecked ? 1 : 2);
        }
    }

    protected void onBottomToolbarItemClicked(AbstractToolbar toolbar, int id) {
        if (id == R.id.yozo_ui_bottom_toolbar_share) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter$BottomFunction.SHARE.getName());
            doShare();
        } else if (id == R.id.yozo_ui_bottom_toolbar_search) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.TXT.getType(), OS3_1Parameter$BottomFunction.SEARCH.getName());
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
        registerReceiver(mTaskReceiver, intentFilter);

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

}

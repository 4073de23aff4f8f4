package com.syrotro.vivo.txtreader;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import com.syrotro.ui.device.ProgressBarStyler;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.multiprocess.TaskHelper;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.txtreader.beans.TextSelectedInfo;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.TxtScaleMotionHelper;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtContentRequestHandle;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScaleOperateView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import emo.main.OfficeBaseApplication;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener,
        TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener,
        KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener,
        ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    private boolean mShowRepetToast = false;
    private String mFilePath;
    private boolean isCacheFile;
    private TxtModel txtModel;
    private TxtScaleMotionHelper txtScaleMotionHelper;
    private TxtScrollView txtScrollView;
    private YozotxtLayoutMainBinding mBinding;

    private TextSelectDialog mTextSelectDlg = null;
    private ProcessGetTxtTextTask mTaskGetText = null;
    private TaskHelper mTaskHelper = null;

    private Toast toast;
    private final Handler mHandler = new Handler(this);
    private boolean mShowSaveDialog = false;
    private OpenTxtFileInfo openTxtFileInfo;
    private VTipsPopupWindow multiTaskToast;
    private int mParentTaskId = -1;
    private int currentScreenOrientation;

    protected final OpenIn24HoursChecker openIn24HoursChecker = new OpenIn24HoursChecker(this);
    private ProgressDialog dlg;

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

    private Boolean isPortraitBefore;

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
        alertDialog.setView(VivoUtils.permissionTextPhone(TxtMainActivityNormal.this, inflate, alertDialog));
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
                try {
                    FileWriter writer = new FileWriter(new File(contentFilePath));
                    writer.write(content);
                    writer.flush();
                    writer.close();
                    result = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -6101;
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

    private class FileContentRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the top activity answers, so a single request starts a single export.
            if (isTopActivityInBackstack()) {
                long textLimitCount = 0;
                try {
                    // A missing or unreadable extra leaves the limit at 0.
                    textLimitCount = intent.getLongExtra("textLimitCount", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTaskGetText = new ProcessGetTxtTextTask(TxtMainActivityNormal.this, textLimitCount);
                mTaskGetText.execute();
            }
        }
    }

    class  TaskReceiver extends BroadcastReceiver
    {
        @Override
        public void  onReceive(android.content.Context  paramContext,  android.content.Intent  paramIntent) {
            String action = null;
            int taskId = -1;
            try
            {
                action = paramIntent.getAction();
                taskId = paramIntent.getIntExtra("taskId",  -1);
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
                        mParentTaskId  =  paramIntent.getIntExtra("parent_taskid",  -1);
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
                    taskId  =  paramIntent.getIntExtra("task_id",  -1);
                }
                catch  (Exception e)
                {
                    e.printStackTrace();
                    taskId  =  -1;
                }

                UiUtil.WindowInfo  windowInfo  =  new  UiUtil.WindowInfo();
                if  (taskId  ==  getTaskId()  &&  taskId  !=  -1  &&  UiUtil.queryWindowInfo(TxtMainActivityNormal.this,  windowInfo))
                {
                    if  (windowInfo.windowMode  !=  7)
                    {
                        mShowRepetToast  =  true;
                    }
                }

                // Called for every move_to_front, whether or not the task id matched.
                onTaskMoveToFront(paramIntent);
            }
            else  if  (action.equals("task_added"))
            {
                docChanged();
            }
        }
    }

}

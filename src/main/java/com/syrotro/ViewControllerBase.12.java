package com.syrotro;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syrotro.ui.device.DeviceInfo2;
import push.sdk.PushSdkHelper;
import app.callback.ResultCallback;
import com.report.ReportHelper;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.dialog.PrintLoadingDialog;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.BlockUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.interfaces.ss.Worksheet;
import emo.main.ExportLongPictureView;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.main.thumbnail.ImageLoader;
import emo.main.thumbnail.MyAdapter;
import emo.ss.ctrl.SheetView;
import emo.utils.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一些公用的操作
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback,
        OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        MoreDialog.ReportListener,
        BaseDialogFragment.Callback {

    /**
     * Boxed so equals() can be used against the toolbar tag. A missing (null) tag simply compares
     * false.
     */
    private static final Integer FILE_IS_RECYCLED = 2;
    private static final Integer FILE_IS_QUARANTINED = 3;

    protected ViewAnimator titleWrap;
    protected TitleToolbar titleToolbar;
    public PrintLoadingDialog loadingDialog;

    protected OptionView optionView;

    protected BottomToolbar bottomToolbar;
    protected RelativeLayout bottomExportLayout;
    protected float titleHeight;

    /**
     * 用户点击分享长图相关
     */
    private MyAdapter myAdapter;
    private List<Integer> selectLongPicList;
    private List<Integer> selectLongPicListTmp;
    private boolean isSelectNotAll; //默认false,用于判断是全选还是点了不全选
    private boolean isExportSingleImg; //默认false,单页模式
    private boolean isExportSingleImgSharing; //默认false,单张图片分享中
    private View longPictureView;
    ExportLongPictureView exportLongPictureView;
    private ImageView closeButton;
    TextView longPicSelect;
    TextView longPicPreview;
    TextView longPicSelectAll;
    TextView longPicUnSelectAll;

    private boolean mIsCastSuccess;
    private boolean mIsBindSuccess;
    private ResultCallback mBindCallback;

    private boolean switchReadModeAnim;

    private boolean isDefaultFile;//是否是默认文件

    protected void onTitleToolbarItemCheckedChanged(AbstractToolbar toolbar, int id,
                                                    boolean checked) {
        // Items also present in the bottom toolbar are forwarded there with a null toolbar.
        boolean contains = bottomToolbar.containsItem(id);
        if (contains) {
            onBottomToolbarItemCheckedChanged(null, id, checked);
        }
    }

    protected void onTitleToolbarItemClicked(AbstractToolbar toolbar, int id) {
        // 序号,切换到底部工具栏的，需要转发
        boolean contains = bottomToolbar.containsItem(id);
        if (contains) {
            onBottomToolbarItemClicked(null, id);
        } else if (id == R.id.yozo_ui_toolbar_button_edit) {
            // A recycled document is refused before the verify dialog can appear.
            if (VivoUtils.isRecycled(activity.getIntent())) {
                ToastUtil.showToastCenter(activity.getResources().getString(R.string.yozo_ui_phone_file_recycled_message));
                return;
            }
            showVerifyDialog(new Runnable() {
                @Override
                public void run() {
                    performToolbarEditItemClickedAnim();
                }
            }, null);
        } else {
            performToolbarItemClicked(id);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null) {
            // A touch above the top of the share buttons dismisses the export view and is
            // consumed. Touches on or below the buttons return false and pass through. The
            // long-picture view must already be inflated.
            if (event.getY() < longPictureView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_export_longpic_share_buttons).getTop()) {
                // While a single-image share is starting, outside touches are swallowed so the
                // view is not torn down mid-share.
                if (isExportSingleImgSharing) {
                    return true;
                } else {
                    removeLongPicShareView();
                    // Clears the single-image paths so a later share does not resend stale files.
                    if (isExportSingleImg && exportLongPictureView.getSingleImgPathList().size() != 0) {
                        exportLongPictureView.getSingleImgPathList().clear();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void onViewMatchDisplayCutoutMode(int mode, int[] paddings) {
    }

    protected void pdfPrintVivo(int type) {
        if (loadingDialog == null) {
            loadingDialog = new PrintLoadingDialog(activity);
        }
        // Cancelling stops the task and removes the cached PDF built from the document path in the
        // share cache directory.
        PrintTask prnTask = new PrintTask(loadingDialog, type);
        prnTask.execute();
        loadingDialog.setCancelClickedListener(() -> {
            prnTask.cancel(true);
            //删除pdf缓存路径
            String pdfFilePath = FileHelper.changeFileNameToPDF(MainApp.getInstance().getFilePath(), FileSystemShare.fileShareCachePath);
            if (pdfFilePath != null) {
                File file = new File(pdfFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    protected void performToolbarEditItemClickedAnim() {
        performToolbarEditItemClickedAnim(null);
    }

    protected void performToolbarEditItemClickedAnim(Runnable editModeCallback) {
        if (isReadViewMode()) {
            // The tag must already hold a Boolean, because unboxing a null tag throws.
            if (((Boolean) titleWrap.getTag())) {
                // When the verify-dialog flag is set, the mode switch happens without animation.
                if (showVerifyDialog) {
                    performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                } else {
                    // The edit click only runs after the read-mode out-animation ends. The
                    // write-mode in-animation then follows and carries the callback.
                    showReadModeOutAnim(new Runnable() {
                        @Override
                        public void run() {
                            performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                            showWriteModeInAnim(editModeCallback);
                        }
                    });
                }
            } else {
                // This path forces the title fully in place and marks it shown before entering
                // write mode, so the tag stays in step with the translation.
                titleWrap.setTranslationY(0);
                titleWrap.setTag(Boolean.TRUE);
                changeBottomToolbarScrollParam();
                performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                showWriteModeInAnim(editModeCallback);
            }
        } else {
            showWriteModeOutAnim(new Runnable() {
                @Override
                public void run() {
                    performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                    showReadModeInAnim(null);
                }
            });
        }
    }

    /**
     * Action 321 runs for every id before the id is dispatched.
     */
    protected void performToolbarItemClicked(int id) {
        performAction(321, null);
        if (id == R.id.yozo_ui_toolbar_button_edit) {
            Integer tag = (Integer) titleToolbar.getTag(R.id.yozo_ui_toolbar_button_edit);
            // A recycled file shows a centred toast and a quarantined file is silently ignored.
            // Neither enters write mode.
            boolean isRecycleFile = FILE_IS_RECYCLED.equals(tag);
            boolean isQuarantineFile = FILE_IS_QUARANTINED.equals(tag);
            if (isRecycleFile) {
                Toast toast = Toast.makeText(activity, R.string.yozo_ui_phone_file_recycled_message, Toast.LENGTH_LONG);
                // 设置toast显示的位置
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else if (isQuarantineFile) {
                return;
            }
            rpBtnPreview(ReportHelper.BtnName.EDIT.getName(),null);
            performAction(752, null);


            YozoApplication.getInstance().performActionEvent(442, null);


            // For application type 0, a missing sheet view aborts the switch. A protected active
            // sheet is handed to dealProtectSheet instead of opening write mode.
            if (activity.getApplicationType() == 0) {
                Object result = getActionValue(605);
                if (result == null) {
                    return;
                }
                SheetView view = (SheetView) result;
                Worksheet workSheet = view.getActiveSheet();
                if (workSheet != null && workSheet.isProtected()) {
                    dealProtectSheet(null);
                    return;
                }
            }
            switchWriteMode();

        } else if (id == R.id.yozo_ui_toolbar_button_save) {


            // The save only proceeds when BlockUtil does not block it, which drops repeated save
            // clicks.
            if (BlockUtil.isBlockedSecond(this, 1)) {

                return;
            }
            save(false);// 不需要再重新命名保存
            WriteActionLog.onEvent(activity, "SAVE");
            WriteActionLog.onEvent(activity, "OFFICE_FILE_SAVE_DIRECT");
        } else if (id == R.id.yozo_ui_toolbar_button_undo) {
            // Undo and redo share the same 430 / 442 wrapper; only the middle action differs.
            performAction(430, null);
            performAction(37, null);
            performAction(442, null);
        } else if (id == R.id.yozo_ui_toolbar_button_redo) {
            performAction(430, null);
            performAction(38, null);
            performAction(442, null);
        } else if (id == R.id.yozo_ui_toolbar_button_close) {
            // In write mode, close returns to read mode. Only in read mode does it set closeFlag
            // and close the document.
            if (!isReadViewMode()) {
                switchReadModeAnim();
            } else {
                AppFrameActivityAbstract.closeFlag = true;
                performAction(430, null);
                close(true);
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_qq) {
            if (isExportSingleImg) {
                // Blocks dismissal by outside touch for 1500 ms after a single-image share starts.
                // The delayed runnable clears the flag.
                isExportSingleImgSharing = true;
                shareSinglePictures("com.tencent.mobileqq", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.tencent.mobileqq", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_wechat) {
            if (isExportSingleImg) {
                isExportSingleImgSharing = true;
                shareSinglePictures("com.tencent.mm", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.tencent.mm", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_dingding) {
            if (isExportSingleImg) {
                isExportSingleImgSharing = true;
                shareSinglePictures("com.alibaba.android.rimet", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.alibaba.android.rimet", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_email) {
            if (isExportSingleImg) {
                isExportSingleImgSharing = true;
                shareSinglePictures("com.android.email", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.android.email", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_more) {
            ArrayList<String> shareList = new ArrayList<>();
            shareList.add(MainApp.getInstance().getLongPicFilePath());
            // In single-image mode the chooser gets every single-image path. Otherwise it gets a
            // one-element list holding the long picture path.
            FileSystemShare.shareChooseSystemImageFiles("", isExportSingleImg ? exportLongPictureView.getSingleImgPathList() : shareList, activity);
        } else if (id == com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout) {
            selectPictureConfirm();
            // An unsaved long picture file is deleted before its path is reset to null. Share and
            // save are re-enabled here after being disabled when selection opened.
            if (!exportLongPictureView.isLongPicIsSave()) {
                MainApp.getInstance().deleteUnSaveLongPicture(MainApp.getInstance().getLongPicFilePath());
            }
            MainApp.getInstance().setLongPicFilePath(null);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setClickable(true);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setClickable(true);
        } else if (id == R.id.yozo_ui_export_long_picture_select) {
            // The value must be a Boolean; when it is true, selection mode is not entered.
            if ((Boolean) getActionValue(660)) {
                return;
            }
            // Share and save stay unclickable while pictures are being selected.
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setClickable(false);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setClickable(false);
            setLongPicSelectAreaView();
            setThumbnailVisibleOrNot();
            longPicPreview.setText(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_text_return));
            longPicSelect.setVisibility(View.GONE);
            // For type 2, unselect-all is offered only when every slide is already selected.
            if (MainApp.getInstance().getAppType() == 2 && selectLongPicList.size() == MainApp.getInstance().getSlideCount()) {
                longPicUnSelectAll.setVisibility(View.VISIBLE);
                longPicSelectAll.setVisibility(View.GONE);
                setSelectLongPicCount();
            } else {
                longPicUnSelectAll.setVisibility(View.GONE);
                longPicSelectAll.setVisibility(View.VISIBLE);
            }
            myAdapter.notifyDataSetChanged();
        } else if (id == R.id.yozo_ui_export_long_picture_select_all) {
            if (isSelectNotAll) {
                isSelectNotAll = false;
                setSelectPicConfirmState();
            }
            MainApp.getInstance().selectAllLongPic();
            if (MainApp.getInstance().getAppType() == 2 && selectLongPicList.size() == MainApp.getInstance().getSlideCount()) {
                longPicUnSelectAll.setVisibility(View.VISIBLE);
                longPicSelectAll.setVisibility(View.GONE);
            }
            // Type 1 makes the same check against the page count instead of the slide count.
            if (MainApp.getInstance().getAppType() == 1 && selectLongPicList.size() == MainApp.getInstance().getPageCount()) {
                longPicUnSelectAll.setVisibility(View.VISIBLE);
                longPicSelectAll.setVisibility(View.GONE);
            }
            myAdapter.notifyDataSetChanged();
            setSelectLongPicCount();
        } else if (id == R.id.yozo_ui_export_long_picture_unselect_all) {
            // Marks that the user cleared the selection, so a later select-all or return restores
            // the confirm state. The empty list is also pushed to MainApp.
            isSelectNotAll = true;
            setSelectPicConfirmState();
            selectLongPicList.clear();
            setSelectLongPicCount();
            myAdapter.notifyDataSetChanged();
            longPicUnSelectAll.setVisibility(View.GONE);
            longPicSelectAll.setVisibility(View.VISIBLE);
            MainApp.getInstance().setSelectLongPicList(selectLongPicList);
        } else if (id == com.syrotro.upgrade.R.id.dialog_title_cancel) {
            if (((AppFrameActivity) activity).isShowFindLayout()) {
                ((AppFrameActivity) activity).showFindLayout(0);
            }
            performAction(685, null);
            // The preview button's current text serves as the export state here. The preview or
            // single-picture return text leaves the export view entirely. The long-picture return
            // text only steps back from selection. Changing those strings changes which branch
            // runs.
            if (longPicPreview.getText().equals(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_preview)) || longPicPreview.getText().equals(MainApp.getResourceString(R.string.yozo_ui_export_single_pictures_text_return))) {
                isExportSingleImg = false;
                ImageLoader.getInstance().clearCache();
                MainApp.getInstance().removeLongPictureView();
                if (isReadViewMode()) {
                    bottomExportLayout.setVisibility(View.GONE);
                }
                ((AppFrameActivity) activity).setLongPictureViewShow(false);
                MainApp.getInstance().setLongPicViewShow(false);
                exportLongPicTitleHide();
            } else if (longPicPreview.getText().equals(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_text_return))) {
                if (isExportSingleImg) {
                    isExportSingleImg = false;
                    MainApp.getInstance().removeLongPictureView();
                    exportLongPicTitleHide();
                } else {
                    // An empty backup keeps the current selection. Otherwise the selection is
                    // restored from the backup, and the preview data is refreshed only when the
                    // user had cleared everything.
                    if (selectLongPicListTmp.size() != 0) {
                        selectLongPicList.clear();
                        selectLongPicList.addAll(selectLongPicListTmp);
                        if (isSelectNotAll) {
                            setPreViewAdapterData(selectLongPicList);
                            isSelectNotAll = false;
                            setSelectPicConfirmState();
                        }
                    }
                    exportLongPicTitleShow();
                }
                longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setClickable(true);
                longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setClickable(true);
            }
        } else if (id == com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout || id == R.id.export_picture_save_layout) {
            savePicture();
        } else if (id == com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout || id == R.id.export_picture_share_layout) {
            sharePicture();
        } else if (id == R.id.yozo_ui_ss_select_range_title_lay_back) {
            hideSelectRangeView();
        } else if (id == R.id.yozo_ui_toolbar_button_more) {
            YozoApplication.getInstance().performActionEvent(442, null);
            rpBtnPreview(ReportHelper.BtnName.MORE.getName(),null);
            ReportHelper.reportDocTwo();
            Rect viewPostion = new Rect();
            View moreItem = titleToolbar.getItemView(R.id.yozo_ui_toolbar_button_more);
            if (moreItem != null) {
                moreItem.getGlobalVisibleRect(viewPostion);
            }
            showMoreDialog(0);
        } else if (id == R.id.yozo_ui_toolbar_button_task || id == R.id.yozo_ui_toolbar_button_task_edit) {
            // Rapid repeated taps are ignored.
            if (!Utils.isFastClick()) {
                activity.taskItemClicked();
            }
        }
    }

    protected void postFixEditingBounds(Runnable showSoftInputRunnable) {
        // In landscape on an unfolded device with the status bar showing, the status bar is hidden
        // first. The soft input is shown only after that completes.
        if (!DeviceInfo2.isFolded(activity) && !UiUtil.isPortraitOrientation(activity) && activity.isStatusBarVisible()) {
            forceStatusBarShowOrHide(false, new Runnable() {
                @Override
                public void run() {
                    postShowSoftInput(showSoftInputRunnable);
                }
            });
        } else {
            postShowSoftInput(showSoftInputRunnable);
        }
    }

    protected void postSetShowOrHideTitleAndStatusBar(Runnable r, Integer hide) {
        // Only the latest pending 10008 message survives. A null delay sends at once. Otherwise
        // the value is the delay in ms; for example 300 runs r 300 ms later and drops any earlier
        // pending request.
        handler.removeMessages(10008);
        Message msg = handler.obtainMessage(10008, r);
        if (hide == null) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, hide);
        }
    }

    @Override
    public void preInit() {
        super.preInit();
        // 埋点统计
        if (this.activity.getApplicationType() == 2) {
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_PG");
        } else if (this.activity.getApplicationType() == 0) {
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_SS");
        } else if (this.activity.getApplicationType() == 1) {
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_WP");
        }

        // The default-file state must be computed before isDefaultFile() is read.
        judgeDefaultFile();
        if (isDefaultFile()){
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_DEFAULTFILE");
        }

        // The theme is set before the title and toolbars are set up.
        this.activity.setTheme(getThemeRes());
        if (titleWrap != null) {
            titleWrap.setVisibility(View.VISIBLE);
        }
        setTitleFileName(getFileName());
        setupTitleToolbarTemp();
        showToolbarItem(!isNewFile());
        closeButton.setOnClickListener(this);
        optionView.setGroupTabLayout();
        optionView.setVisibility(View.GONE);
        changeTitleAndOfficeLayoutParams(true, true);
        // Scrolls the container up by the rounded title height; for example, 56.4 px gives -56.
        officeViewContainerSetScrollY(Math.round(-titleHeight), 2);
        setupBottomToolbarTemp();
        processFavorite(0);
    }

    @Override
    public void preInitView() {
        super.preInitView();
        this.activity.setTheme(getThemeRes());
        if (titleWrap != null) {
            titleWrap.setVisibility(View.VISIBLE);
        }
        optionView.setVisibility(View.GONE);
        setMenuBarColor();
        changeTitleAndOfficeLayoutParams(true, true);
    }

    protected void processFixEditingBounds() {
        int height = getUsableHeight();
        performAction(618, height);
    }

    @Override
    public void pushDocument() {
        Log.d("ViewControllerBase", "点击投屏按钮：pushDocument()");
        // There are three states. After a successful cast, the device is changed. When not bound,
        // the callback is registered and binding starts. When bound, the current file is pushed,
        // and nothing happens for a null or empty path.
        if(mIsCastSuccess) {
            Log.d("ViewControllerBase", "适配点3, case 1");
            PushSdkHelper.getInstance().changeDevice();
            Log.d("ViewControllerBase", "changeDevice, ok");
        } else if(!mIsBindSuccess) {
            Log.d("ViewControllerBase", "适配点3, mIsBindSuccess:" + mIsBindSuccess);
            Log.d("ViewControllerBase", "适配点3, case 2");
            PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
            Log.d("ViewControllerBase", "setBindCallback, ok");
            PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3,3);
            Log.d("ViewControllerBase", "bindSdk, ok");
        } else {
            Log.d("ViewControllerBase", "适配点3, mIsBindSuccess:" + mIsBindSuccess);
            Log.d("ViewControllerBase", "适配点3, case 3");
            String filePath = MainApp.getInstance().getFilePath();
            Log.d("ViewControllerBase", "适配点3, filePath:" + filePath);
            if (filePath == null || TextUtils.isEmpty(filePath)) {
                return;
            }
            PushSdkHelper.getInstance().pushDocument(filePath);
            Log.d("ViewControllerBase", "pushDocument, ok");
        }
    }

    protected void refreshAfterSave(String filePath, MediaScannerConnection.OnScanCompletedListener listener) {
        if (activity == null) {
            return;
        }
        activity.setCreateFile(false);
        MainApp.getInstance().setReadonly(false);
        // filePath must be non-null. A PDF export keeps the current title, while the rename notice
        // and media scan run for every path.
        if (!filePath.endsWith(".pdf")) {
            setTitleFileName(new File(filePath).getName());
        }
        ((AppFrameActivity) this.activity).fileNameChanged(filePath);
        FileDataSourceImpl.getInstance().refreshMediaStoreScanner(this.activity, filePath, listener);
    }
}

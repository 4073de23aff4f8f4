package com.syrotro;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.util.DialogFactory;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.android.file.object.dao.DownloadFontInfo;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.dialog.SheetProtectCancelPhoneVDialog;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import emo.interfaces.ss.Worksheet;
import emo.main.ExportLongPictureView;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.EditRangeGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        MoreDialog.ReportListener,
        BaseDialogFragment.Callback
{

    /**
     * Maps a result code to the id of the option that asked for it.
     */
    private SparseIntArray optionResult = new SparseIntArray();

    private View longPictureView;

    private List<Integer> selectLongPicList;
    private List<Integer> selectLongPicListTmp;
    private GridView mGirdView;
    ExportLongPictureView exportLongPictureView;
    private GridView mPreviewGridView;
    private ImageView closeButton;
    protected ViewAnimator titleWrap;
    protected OptionView optionView;
    protected TitleToolbar titleToolbar;
    DownloadFontInfo currentFontInfo;
    /**
     * 是否导出单张图  默认false
     */
    private boolean isExportSingleImg;
    private Runnable shareNoPictureRunnable;
    private SheetProtectCancelPhoneVDialog sheetProtectCancelPhoneVDialog;
    Dialog dialog;
    /**
     * Built on first use and reused for later retries.
     */
    DownloadFontDialog reloadDialog;


    /**
     * 设置选择单张图分享时的页面布局
     */
    private void setSinglePicSelectAreaView() {
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.VISIBLE);
        }
        // In single-picture mode the preview grid and the share button row are hidden, while the
        // grid and the confirm, share and save buttons are shown.
        if (mPreviewGridView.getVisibility() == View.VISIBLE) {
            mPreviewGridView.setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setVisibility(View.GONE);
        }
    }

    private void setThumbnail() {
        // longPictureView must already be set. The grids and the selection list are shared through
        // MainApp, not created here.
        mGirdView = MainApp.getInstance().getLongPicGridView();
        mPreviewGridView = MainApp.getInstance().getmPreviewGridView();
        selectLongPicList = MainApp.getInstance().getSelectLongPicList();
        // A separate list holding the current selection, so later changes to selectLongPicList
        // leave it unchanged.
        selectLongPicListTmp = new ArrayList<>();
        selectLongPicListTmp.addAll(selectLongPicList);
        /**
         分享到qq
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_qq).setOnClickListener(this);
        /**
         分享到微信
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_wechat).setOnClickListener(this);
        /**
         分享到钉钉
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_dingding).setOnClickListener(this);


        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_email).setOnClickListener(this);
        /**
         分享到其他应用
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_more).setOnClickListener(this);

        /**
         以下为完成确定按钮
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setOnClickListener(this);

        /**
         以下为分享按钮
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setOnClickListener(this);

        /**
         以下为保存按钮
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setOnClickListener(this);

        // Touches on the button row go to this class's onTouch.
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setOnTouchListener(this);


        GridView gridView = (GridView) longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView);
        // Thumbnail taps go to this class's onItemClick.
        gridView.setOnItemClickListener(this);
    }

    private void setUnSelectLongPicCount() {
        TextView bottom_sure = longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure);
        bottom_sure.setText(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_long_picture_select_image_confirm));

    }


    private void setWriteLogShareAction(String path, String packageName) {
        if (path != null) {
            // Every path and package that matches nothing logs no event, and a null path logs
            // nothing. For Word files the four packages share one event. When a branch matches,
            // packageName must be non-null, since a switch on a null String throws
            // NullPointerException.
            if (path.endsWith(".doc") || path.endsWith("docx")) {
                switch (packageName) {
                    case "com.tencent.mobileqq":
                    case "com.tencent.mm":
                    case "com.android.email":
                    case "com.alibaba.android.rimet":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_WP_WECHAT");
                        break;
                    default:
                        break;
                }
            } else if (path.endsWith(".xls") || path.endsWith("xlsx")) {
                switch (packageName) {
                    case "com.tencent.mm":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_WECHAT");
                        break;
                    case "com.tencent.mobileqq":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_QQ");
                        break;
                    case "com.alibaba.android.rimet":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_DINGDING");
                        break;
                    case "com.android.email":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_EMAIL");
                        break;
                    default:
                        break;
                }
            } else if (path.endsWith("ppt") || path.endsWith("pptx")) {
                switch (packageName) {
                    case "com.tencent.mobileqq":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_QQ");
                        break;
                    case "com.tencent.mm":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_WECHAT");
                        break;
                    case "com.android.email":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_EMAIL");
                        break;
                    case "com.alibaba.android.rimet":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_DINGDING");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void sharePicture() {
        // The share flag is set before the empty check, so it stays set even when nothing is
        // shared.
        exportLongPictureView.setShareAndUnSave(true);
        if (selectLongPicList.size() == 0) {
            if (isExportSingleImg) {
                // Removing the pending runnable first means repeated taps on an empty selection
                // post only one notice, 500 ms after the last tap.
                longPictureView.removeCallbacks(shareNoPictureRunnable);
                longPictureView.postDelayed(shareNoPictureRunnable, 500);
            }
            return;
        }
        // Paths from an earlier export are cleared before the new export starts.
        if (exportLongPictureView.getSingleImgPathList() != null) {
            exportLongPictureView.getSingleImgPathList().clear();
        }
        performAction(653, null);

    }

    private void showConfiemSDcardDilaog(final boolean isTopdf) {
        String notice = activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_not_support_sdcard);
        Dialog dialog = DialogFactory.createTwoButtonDialogFromResIds(activity, null, notice,
                com.syrotro.upgrade.R.string.a0000_key_ok, com.syrotro.upgrade.R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The save dialog starts in the default save folder and is told whether
                        // the output is a PDF.
                        File initFile = new File(FileManagerUtility.getDefaultPath(activity));

                        int theme = getTheme();
                        Intent intent = activity.getIntent();
                        SelecetSavePathBaseDialog.Callback callback = new SelecetSavePathBaseDialog.Callback() {
                            @Override
                            public void showToast(String message) {
                                showToastMessage(message);
                            }
                        };
                        SaveToLoalDialog savesdDialog = new SaveToLoalDialog(activity, initFile, ViewControllerBase.this, isTopdf, theme, 0, intent, callback);
                        savesdDialog.show(activity.getSupportFragmentManager(), "");
                    }
                }, null);
        dialog.show();
    }

    private void showNetworkingApplicationDialog(DownloadFontInfo item, List<LackFontBean> netFonts) {

        // Two keys decide the flow. "download_prompt_new" is -1 when unset, and "download_prompt"
        // is an older flag. An unset new key with the old flag true shows the auto-download
        // prompt. Otherwise any stored value other than 2 downloads at once, for example 0 or 1. A
        // stored 2, or neither key set, shows the consent dialog again.
        SharePrefsHelper sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_options");
        Dialog promptDialog;
        if (sharePrefsHelper.getInt("download_prompt_new", -1) == -1 && sharePrefsHelper.getBoolean("download_prompt", false)) {
            VigourDialogBuilder builder = new VigourDialogBuilder(activity, -2);

            builder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download_title)
                    .setMessage(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download_content)
                    .setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download, (dialog, which) -> confirmDownloadPrompt(sharePrefsHelper, netFonts, dialog, which))
                    .setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_ui_manual_download, (dialog, which) -> denyFontDownload(sharePrefsHelper, dialog, which));
            promptDialog = builder.create();
            // This prompt cannot be cancelled, so the user must choose auto or manual download.
            promptDialog.setCancelable(false);
            promptDialog.setCanceledOnTouchOutside(false);
        } else {
            if ((sharePrefsHelper.getInt("download_prompt_new", -1) != -1 || sharePrefsHelper.getBoolean("download_prompt", false)) && sharePrefsHelper.getInt("download_prompt_new", -1) != 2) {
                downloadingShow();
                downloadFont(netFonts);
                return;
            }
            VigourDialogBuilder builder = new VigourDialogBuilder(activity, -2);

            builder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download).setVigourMessageFirst(com.syrotro.vivo.pdf.R.string.yozo_ui_prompt_font_download).setVigourCheckBoxMessage(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download_font).setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download_text_agree, (dialog, which) -> confirmFontDownload(builder, sharePrefsHelper, netFonts, dialog, which)).setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download_text_not_agree, (dialog, which) -> refuseFontDownloadToday(sharePrefsHelper, dialog, which));
            // The consent dialog is kept in the field, while the lambdas' own dialog parameters
            // shadow it.
            dialog = builder.create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Log.i("youjun", "dismiss");
                    // The default of 2 means an unset key also counts as a refusal. Any value
                    // other than 0 or 1 when the dialog closes is stored as 2 along with today's
                    // date. The font status is then reset to 0 and saved, so closing without a
                    // choice refuses the download. currentFontInfo must be non-null by then.
                    int prompt = sharePrefsHelper.getInt("download_prompt_new", 2);
                    if (prompt != 0 && prompt != 1) {
                        sharePrefsHelper.setInt("download_prompt_new", 2);
                        sharePrefsHelper.setString("refuse_time", TimeUtil.getCurrentDate("yyyy-MM-dd"));
                        currentFontInfo.setStatus(0);
                        currentFontInfo.save();
                    }
                }
            });
            ((CheckBox) builder.getVigourCheckBox()).setChecked(true);
            promptDialog = dialog;
        }
        promptDialog.show();
    }


    private void showOptionForResult(OptionAbstract option, int result, Object result1) {
        // Records which option asked for this result code. A second request with the same code
        // replaces the first.
        optionResult.put(result, option.id);
        showOption(result, result1);
    }


    private void showReloadDialog() {
        String notificationText = "";

        int netTYpe = NetWorkCheckUtil.getNetWorkType();
        switch (netTYpe) {
            case 0:
                notificationText = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_weak_WLAN_signal);
                break;
            case 1:
                notificationText = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_weak_data_network_signal);
                break;
            case 2:
                notificationText = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_network_error);
                break;
        }
        // The download progress is hidden before the retry dialog appears.
        downloadingHide();

        // The dialog is built once, so its text comes from the network type seen on the first
        // call. A type other than 0, 1 or 2 leaves the text empty.
        if (reloadDialog == null) {
            reloadDialog = new DownloadFontDialog(activity, false, notificationText, activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_again), getDialogLocation(), getDialogPosition(), dialogType -> checkFontIfNeeded(dialogType), 0);
        }
        // This check keeps the fragment from being added twice while it is already showing.
        if (!reloadDialog.isVisible()) {
            reloadDialog.show(activity.getSupportFragmentManager(), "reloadDialog");
        }

    }

    /*
     * 显示分享更多窗口
     * */
    private void showShareMoreWindow() {
        // The options panel is collapsed before the system share chooser opens.
        optionView.setExpanded(false);
        List<FileModel> filemodels = new ArrayList<>();
        FileModel fileModel = activity.getFileModel();
        filemodels.add(fileModel == null ? FileUtil.fileModelChangeFromFile(MainApp.getInstance().getOpenFile()) : fileModel);
        ArrayList<String> paths = new ArrayList<>();
        File file = MainApp.getInstance().getOpenFile();
        // The open file must be non-null. The share call gets both its path and a one-item path
        // list.
        paths.add(file.getAbsolutePath());
        FileSystemShare.shareChooseSystemFiles(VivoUtils.isXSpaceFile(activity.getIntent()), file.getAbsolutePath(), paths, activity);
    }

    /**
     * 展示 撤销工作表保护 Dialog
     *
     * @param okCallback runnable callback
     */
    private void showSheetProtectCancelDialog(Runnable okCallback) {
        // A null action value means there is no selected sheet, and nothing happens. Any other
        // value must be a SheetView.
        Object singleSelectSheetObj = getActionValue(605);
        if (singleSelectSheetObj == null) {
            return;
        }
        Worksheet worksheet = ((SheetView) singleSelectSheetObj).getModel().getSheet();
        // An empty password is tried first, so a sheet protected without a password is unprotected
        // at once with no dialog. Only this path shows the toast, after a 50 ms delay.
        if (worksheet.unProtect("")) {
            EditRangeGuard.deselectProtected(worksheet);
            if (okCallback != null) {
                okCallback.run();
            } else {
                switchWriteMode();
            }
            handler.postDelayed(() -> {
                showSheetProtectCanceledToast();
            }, 50);
        } else {
            // A dialog still showing is made dismissible and closed first, so only one password
            // dialog is ever open.
            if (sheetProtectCancelPhoneVDialog != null && sheetProtectCancelPhoneVDialog.getDialog() != null && sheetProtectCancelPhoneVDialog.getDialog().isShowing()) {
                sheetProtectCancelPhoneVDialog.setDialogDismissible(true);
                sheetProtectCancelPhoneVDialog.dismiss();
            }

            sheetProtectCancelPhoneVDialog = new SheetProtectCancelPhoneVDialog(MainApp.getInstance().getActivity(), new SheetProtectCancelPhoneVDialog.Callback() {
                @Override
                public boolean passwordSure(String password) {
                    // The return value tells the dialog whether the password was accepted. On
                    // success the protected selection is cleared and the caller's callback runs;
                    // with no callback, write mode is entered.
                    boolean success = worksheet.unProtect(password);
                    if (success) {
                        EditRangeGuard.deselectProtected(worksheet);
                        if (okCallback != null) {
                            okCallback.run();
                        } else {
                            switchWriteMode();
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public void passwordCancel() {
                    sheetProtectCancelPhoneVDialog.setDialogDismissible(true);
                }
            });
            sheetProtectCancelPhoneVDialog.setTitleId(com.syrotro.upgrade.R.string.yozo_ui_cancel_sheet_protect);
            sheetProtectCancelPhoneVDialog.showOpenPDFPasswordVDialog();
        }
    }


    /**
     * 显示编辑模式中的动画。
     * 1. options view fade in
     * 2. title toolbar fade in
     * 3. close button fade in
     * 4. title wrap slide in when it is not visible
     */
    private void showWriteModeInAnim(Runnable optionViewAnimEndRunnable) {
        // The back icon is set before the fade-in, so it shows from the first frame.
        closeButton.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark);

        // Only the options view's fade-in runs the given end action.
        AnimationUtil.titleFadeInShow(optionView, optionViewAnimEndRunnable);
        AnimationUtil.titleFadeInShow(titleToolbar, null);
        AnimationUtil.titleFadeInShow(closeButton, null);
        // The title wrap slides in only when hidden, so a visible title is not animated again.
        if (titleWrap.getVisibility() != View.VISIBLE) {
            AnimationUtil.titleToolbarSlideInShow(titleWrap, null);
        }
    }
}

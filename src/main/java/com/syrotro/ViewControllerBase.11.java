package com.syrotro;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrotro.ui.device.DeviceInfo2;

import app.render.ArrayUtils;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.dialog.YozoPgThumbDialog;
import com.syrotro.office.IYozoApplication;
import com.syrotro.ui.fragment.MDFileFragment;
import com.syrotro.ui.widget.FIleInfoBottomDialog;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.main.thumbnail.MyAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback,
        OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        MoreDialog.ReportListener, BaseDialogFragment.Callback {

    /**
     * Keyed by main option id. onOptionBack looks a main option up here to hand it the result of a
     * sub-option.
     */
    private final SparseArray<OptionAbstract> optionCache = new SparseArray<>();
    /**
     * Maps a sub-option id to the id of the main option waiting for its result. An entry is
     * removed once the sub-option returns, and all entries are cleared when a main option is
     * selected.
     */
    private final SparseIntArray optionResult = new SparseIntArray();
    Dialog dialog;
    TextView longPicSelectAll;
    TextView longPicUnSelectAll;
    protected ViewGroup bottomToolbarContainer;
    protected OptionView optionView;
    protected FileSaveRenameVDialog fileSaveRenameVDialog;
    protected Dialog oTherDlg;
    private MyAdapter myAdapter;
    private boolean isChangeLongPicItem;
    private boolean isSelectNotAll;
    private boolean mIsLandscape;
    private boolean isExportSingleImg;
    private boolean isDefaultFile;
    /**
     * 转长图弹出的dialog里面选择的list
     */
    private List<Integer> selectLongPicList;

    private Runnable onKeyboardVisibleCallback;
    private Runnable statusBarChangedCallback;

    @Override
    public void onExpandChanged(boolean expanded) {
        // This runs on every expand change, collapsing as well as expanding, before the keyboard
        // is hidden.
        performAction(321, null);
        if (expanded && activity.isKeyboardVisible()) {
            activity.hideSoftInput();
        }

        if (expanded) {
            adjustLocationOnOptionExpanded();
        }

        //如果是语音输入模式，则需要将模式还原
        if (optionView.getTag() != null &&
                (int) optionView.getTag() == R.id.yozo_ui_main_option_id_sound_input &&
                !expanded) {
            // Type 0 returns to the ss edit option, 1 to wp and 2 to pg. Any other type leaves the
            // current option shown.
            int applicationType = activity.getApplicationType();
            //刷新为主菜单，需要判断当前类型
            switch (applicationType) {
                case 0:
                    showOption(R.id.yozo_ui_main_option_id_ss_edit);
                    break;
                case 1:
                    showOption(R.id.yozo_ui_main_option_id_wp_edit);
                    break;
                case 2:
                    showOption(R.id.yozo_ui_main_option_id_pg_edit);
                    break;
                default:
                    break;
            }
            if (isDefaultFile()) {
                WriteActionLog.onEvent(activity, "HOME_EDIT_DEFAULTFILE");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens until the adapter is set. selectLongPicList must be non-null whenever
        // myAdapter is.
        if (myAdapter != null) {
            // toggle the clicked page in the long picture selection
            if (selectLongPicList.contains(position)) {
                for (int index = 0; index < selectLongPicList.size(); index++) {
                    if (selectLongPicList.get(index) == position) {
                        selectLongPicList.remove(index);
                    }
                }
            } else {
                selectLongPicList.add(position);
            }
            isChangeLongPicItem = true;
            // The list stays ascending after each toggle, so MainApp always gets a sorted copy.
            // For example, clicking 3 then 0 gives [0, 3].
            Collections.sort(selectLongPicList);
            MainApp.getInstance().setChangeLongPicItem(isChangeLongPicItem);
            MainApp.getInstance().setSelectLongPicList(selectLongPicList);
            myAdapter.notifyDataSetChanged();
            // The confirm state is refreshed only on transitions. Leaving the empty state turns
            // isSelectNotAll off here, and emptying the list turns it back on below.
            if (isSelectNotAll) {
                isSelectNotAll = false;
                setSelectPicConfirmState();
            }
            // Type 2 compares against the slide count and type 1 against the page count. Any other
            // type leaves the select/unselect-all buttons as they were.
            if (MainApp.getInstance().getAppType() == 2) {
                // When every page is selected, "unselect all" replaces "select all". For example,
                // 5 of 5 slides shows unselect all, and 4 of 5 shows select all.
                if (selectLongPicList.size() == MainApp.getInstance().getSlideCount()) {
                    longPicUnSelectAll.setVisibility(View.VISIBLE);
                    longPicSelectAll.setVisibility(View.GONE);
                } else {
                    longPicUnSelectAll.setVisibility(View.GONE);
                    longPicSelectAll.setVisibility(View.VISIBLE);
                }
            }
            if (MainApp.getInstance().getAppType() == 1) {
                if (selectLongPicList.size() == MainApp.getInstance().getPageCount()) {
                    longPicUnSelectAll.setVisibility(View.VISIBLE);
                    longPicSelectAll.setVisibility(View.GONE);
                } else {
                    longPicUnSelectAll.setVisibility(View.GONE);
                    longPicSelectAll.setVisibility(View.VISIBLE);
                }
            }
            if (selectLongPicList.size() == 0) {
                isSelectNotAll = true;
                setSelectPicConfirmState();
            }
            setSelectLongPicCount();
        }
    }

    @Override
    public void onOptionBack(OptionView.OptionInterface optionInterface) {
        OptionAbstract optionAbstract = (OptionAbstract) optionInterface;
        // With no recorded main option this yields -1. The lookup below then finds nothing (unless
        // something is cached under -1), so no result is delivered.
        int mainId = optionResult.get(optionAbstract.id, -1);

        OptionAbstract main = optionCache.get(mainId);
        if (main != null) {
            main.onResult(optionAbstract.id, optionAbstract.result);
        }
        // The result is cleared and the route removed, so a later back from the same sub-option
        // cannot deliver this result a second time.
        optionAbstract.result = null;
        optionResult.delete(optionAbstract.id);
    }

    @Override
    public void onMainOptionSelected(int sameId, String type) {
        // Selecting any main option drops every pending sub-option result route.
        optionResult.clear();
    }

    @Override
    public void onMoreDialogCall(int id, Object content) {
        if (id == 26) {
            rpBtnPreview(ReportHelper.BtnName.EXPORT_PDF.getName(), null);
            // For xSpace or safe-box files a reminder dialog is shown first, and the export runs
            // only when the user confirms it. The message text depends on whether the file is an
            // xSpace file.
            if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                //xSpace、保险箱点击导出pdf文件，先弹一个提示框
                PrintRemindPhoneVDialog printRemindVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        exportXspacePdf();
                    }
                });
                printRemindVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_from_more_dialog_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_from_phone_more_dialog_remind_content);
                printRemindVDialog.setTitleId(com.syrotro.vivo.pdf.R.string.yozopdf_more_dialog_print_pdf);
                printRemindVDialog.showPrintRemindVDialog();
            } else if (VivoUtils.isSafeBox(activity.getIntent())) {
                exportXspacePdf();
            } else {
                try {
                    exportPdf(MainApp.getInstance().getFilePath(), MainApp.getInstance().getAppType());
                } catch (Exception e) {
                }
            }

        } else if (id == 5) {
            rpBtnPreview(ReportHelper.BtnName.SEARCH.getName(), null);
            ((AppFrameActivity) activity).showFindLayout(3);

        } else if (id == 18) {
            rpBtnPreview(ReportHelper.BtnName.THUMBNAIL.getName(), null);
            // The thumbnail dialog starts at the current slide. Picking a page sends it back
            // through action 710.
            int currentSlideIndex = (int) activity.getActionValue(709);

            YozoPgThumbDialog yozoPgThumbDialog = new YozoPgThumbDialog(activity, currentSlideIndex, new YozoPgThumbDialog.Callback() {
                @Override
                public void onItemClicked(int selectPageNum) {
                    activity.performAction(710, selectPageNum);
                }
            });
            yozoPgThumbDialog.show(activity.getSupportFragmentManager(), "");

        } else if (id == 30) {
            if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        // For id 30, content must be non-null and its text must parse as an int,
                        // otherwise parseInt throws.
                        pdfPrintVivo(Integer.parseInt(content.toString()));
                    }
                }).showPrintRemindVDialog();
            } else {
                pdfPrintVivo(Integer.parseInt(content.toString()));
            }
            rpBtnPreview(ReportHelper.BtnName.PRINT.getName(), null);
        } else if (id == 3) {
            rpBtnPreview(ReportHelper.BtnName.PUSH.getName(), null);
        } else if (id == 4) {
            rpBtnPreview(ReportHelper.BtnName.SHARE.getName(), null);
            showMoreShareDialog();
        } else if (id == 27) {
            rpBtnPreview(ReportHelper.BtnName.OPEN_OTHER.getName(), null);
            String mimeType;
            // Type 0 maps to Excel and type 2 to PowerPoint. Every other type, including 1, is
            // sent as Word.
            switch (MainApp.getInstance().getAppType()) {
                case 0:
                    mimeType = "application/vnd.ms-excel";
                    break;
                case 2:
                    mimeType = "application/vnd.ms-powerpoint";
                    break;
                default:
                    mimeType = "application/msword";
                    break;
            }
            // A file counts as new unless it was opened by a note call that is not a new-note file
            // creation.
            boolean newFile = isNewFile() && (!VivoUtils.isVivoNoteCall(activity.getIntent()) ||
                    VivoUtils.isVivoNewNoteCreateFileCall(activity.getIntent()));
            // Without yozoApplication there is no prompt, and the file is handed straight to the
            // other app.
            boolean needAlertSave = activity.yozoApplication != null &&
                    (newFile || activity.yozoApplication.needAlertSave());
            if (needAlertSave) {
                String finalMimeType = mimeType;
                fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void save() {
                        // The listener is registered before any save starts, so the completion
                        // cannot be missed. The file is opened in the other app only after the
                        // save finishes.
                        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                            @Override
                            public void saveCompleted(String path) {
                                // Removing itself on the first completion keeps later saves from
                                // reopening the file in another app.
                                activity.yozoApplication.removeSaveListener(this);

                                if (newFile) {
                                    isSavedNewFile = true;
                                }

                                if (activity.isCacheFile()) {
                                    activity.setCacheFile(false);
                                }

                                refreshAfterSave(path, null);
                                MDFileFragment.otherAppOpen(activity, finalMimeType, MainApp.getInstance().getFilePath());
                            }
                        });

                        performAction(430, null);

                        boolean xSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());

                        // Cache files that are not xSpace files save through 158. New files first
                        // ask for a name and then save through 160 with {false, name}. Other files
                        // use 159 or 157.
                        if (activity.isCacheFile() && !xSpaceFile) {
                            performAction(158, false);
                        } else if (newFile) {
                            fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(), new FileSaveRenameVDialog.FileSaveRenameCallback() {
                                @Override
                                public void renamed(String name) {
                                    Object[] args = {false, name};
                                    performAction(160, args);
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            fileSaveRenameVDialog.showFileSaveRenameVDialog();
                        } else if (isNewFile()) {
                            boolean flag = true;
                            String saveCache;

                            saveCache = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());

                            if (saveCache != null && saveCache.length() > 0) {
                                File saveCacheDir = new File(saveCache);
                                if (saveCacheDir.exists()) {
                                    flag = saveCacheDir.canWrite();
                                } else {
                                    flag = saveCacheDir.mkdirs();
                                }
                            }

                            if (flag) {
                                performAction(159, false);
                            }
                        } else {
                            performAction(157, false);
                        }

                    }

                    @Override
                    public void notSave() {
                        // Declining the save opens the file at its current path in the other app.
                        MDFileFragment.otherAppOpen(activity, finalMimeType, MainApp.getInstance().getFilePath());
                    }
                });

                fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_open);

                // New files use the second variant of the save hint dialog.
                if (newFile) {
                    fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
                } else {
                    fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
                }
            } else {
                MDFileFragment.otherAppOpen(activity, mimeType, MainApp.getInstance().getFilePath());
            }
        } else if (id == 7) {
            rpBtnPreview(ReportHelper.BtnName.SETTING.getName(), null);
        } else if (id == 31) {
            try {
                pushDocument();
            } catch (Exception e) {
                ArrayUtils.handleException(e);
            }
        } else if (id == 32) {


            // 2 is Configuration.ORIENTATION_LANDSCAPE, and it selects the landscape bottom dialog
            // style.
            mIsLandscape = activity.getResources().getConfiguration().orientation == 2;
            FIleInfoBottomDialog fIleInfoBottomDialog = new FIleInfoBottomDialog(((AppFrameActivity) activity).getFileModel(), MainApp.getInstance().getOpenFile(),activity,mIsLandscape? R.style.yozo_ui_BottomDialog_New_landscape: R.style.yozo_ui_BottomDialog_New);
            fIleInfoBottomDialog.setCanceledOnTouchOutside(true);
            fIleInfoBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            fIleInfoBottomDialog.show();
            // The shown dialog is kept in oTherDlg. Id 34 lets a caller supply its own dialog in
            // the same way.
            oTherDlg = fIleInfoBottomDialog;
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.FILE_INFO.getName());
        } else if (id == 13) {
            showToastMessage(content.toString());
        } else if (id == 34) {
            oTherDlg = (Dialog) content;
        }
    }

    @Override
    protected void onPickedImage(Uri uri) {
        super.onPickedImage(uri);
    }

    @Override
    public void onSaveClicked(String s, String filename, boolean isWPPdf) {
        WriteActionLog.onEvent(activity, "SAVE_AS");
        // The report type is the text after the last dot. For example, "a.b.docx" gives "docx",
        // and a name with no dot is used whole.
        String[] temp = filename.split("\\.");
        String filetype = temp[temp.length - 1];
        ReportHelper.reportPresentStart(filetype);
        if (isWPPdf) {
            performAction(636, true);
        }

        // The listener is registered before actions 430 and 161 start the save, so the completion
        // is caught.
        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {


            @Override
            public void saveCompleted(String path) {
                if (activity.yozoApplication != null) {
                    activity.yozoApplication.removeSaveListener(this);
                }



                if (isDefaultFile()) {
                    WriteActionLog.onEvent(activity, "HOME_SAVE_DEFAULTFILE");
                }
                if (activity != null) {
                    activity.setCreateFile(false);
                }
                // s is the path chosen for the save. The file model and the title change only for
                // non-PDF output, so a PDF export keeps the open document's identity.
                activity.setOpenFileOriginPath(s);
                FileModel fileModel = FileModel.from(new File(s));
                if (!isWPPdf) {
                    ((AppFrameActivity) activity).upDatemFileModel(fileModel);
                }
                AidlFileSystem.execute(fileSystem -> fileSystem.recordFileOpen(s));
                if (!filename.endsWith(".pdf")) {
                    setTitleFileName(filename);
                    ((AppFrameActivity) activity).fileNameChanged(path);
                }
                MainApp.getInstance().setReadonly(false);
                FileDataSourceImpl.getInstance().refreshMediaStoreScanner(activity, path);

            }
        });


        performAction(430, null);

        // Starts the save to s. The completion listener above must already be in place.
        performAction(161, s);

        if (s != null) {
            // Logging is based on the target path's extension. When the target is not an office
            // file and isWPPdf is set, the export is logged by the open file's extension instead.
            if (s.endsWith("doc") || s.endsWith("docx")) {
                WriteActionLog.onEvent(activity, "OFFICE_WP_SAVE_AS_LOCAL");
            }else if (s.endsWith("xls") || s.endsWith("xlsx")) {
                WriteActionLog.onEvent(activity, "OFFICE_SS_SAVE_AS_LOCAL");
            }else if (s.endsWith("ppt") || s.endsWith("pptx")) {
                WriteActionLog.onEvent(activity, "OFFICE_PG_SAVE_AS_CLOUD");
            } else if (null != activity.getOpenFilePath() && isWPPdf) {
                /**导出pdf文件*/
                if (activity.getOpenFilePath().endsWith("doc") || activity.getOpenFilePath().endsWith("docx")) {
                    WriteActionLog.onEvent(activity, "OFFICE_WP_EXPORT_PDF");
                } else if (activity.getOpenFilePath().endsWith("ppt") || activity.getOpenFilePath().endsWith("pptx")) {
                    WriteActionLog.onEvent(activity, "OFFICE_PG_EXPORT_PDF");
                }
            }
            // Runs only when a target path was given.
            performAction(876, false);
        }
    }

    protected void onSignModeChanged(boolean isSignMode) {
        // While in sign mode the soft input toggle is hidden.
        optionView.setSoftInputVisible(!isSignMode);
    }


    /***
     * 横竖屏切换时调用
     *
     */
    protected void onSwitchMode(boolean horizontal) {
        Resources resources = activity.getResources();

        changeTitleStyle(horizontal, true);
        changeTitleAndOfficeLayoutParams(horizontal, true);

        // On unfolded devices portrait hides the bottom toolbar after 200 ms and landscape shows
        // it at once. Folded devices do the reverse: portrait hides it at once and landscape shows
        // it after 200 ms.
        if (!DeviceInfo2.isFolded(activity)) {
            if (!horizontal) {
                handler.postDelayed(() -> hideBottomToolbar(), 200);

            } else {
                bottomToolbarContainer.setVisibility(View.VISIBLE);
                changeBottomToolbarStyle();
            }
        } else {
            if (!horizontal) {
                bottomToolbarContainer.setVisibility(View.GONE);
                changeBottomToolbarStyle();
            } else {
                handler.postDelayed(() -> showBottomToolbar(), 200);

            }
        }

        ActivityStatusBarUtil.setupDisplayCutoutMode(activity, resources.getConfiguration());

        fixToastBottomMargin();

        setTitleTextVisible(horizontal, ((AppFrameActivity) activity).getMultiWindowMode());
    }

    @Override
    protected void onKeyboardChanged(boolean visible, int height) {
        super.onKeyboardChanged(visible, height);
        // While the activity's dg dialog is showing, only the base handling runs. The one-shot
        // keyboard callback stays pending until a later change.
        if (((AppFrameActivity) activity).dg != null && ((AppFrameActivity) activity).dg
                .isShowing()) {
            return;
        }

        final int orientation = activity.getResources().getConfiguration().orientation;

        if (visible) {
            if (optionView != null && optionView.isExpanded()) {
                optionView.setExpanded(false, false);
            }

            if (optionView != null) {
                optionView.setSoftInputChecked(true);
            }
            // In landscape on unfolded devices the option view is hidden while the keyboard is up.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceInfo2.isFolded(activity)) {
                if (optionView != null) {
                    optionView.setVisibility(View.GONE);
                }
            }

        } else {
            if (optionView != null) {
                optionView.setSoftInputChecked(false);
            }
            // When the keyboard closes in landscape, the option view comes back only if no
            // single-image export, long picture, search or search result is showing and the view
            // is not in read mode.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean longPictureViewShow = ((AppFrameActivity) activity).isLongPictureViewShow();
                if (!longPictureViewShow) {
                    setTitleViewVisibility(true);
                }
                if (optionView != null) {
                    int visibility = View.GONE;
                    if (isExportSingleImg || longPictureViewShow || ((AppFrameActivity) activity).isSearching() || ((AppFrameActivity) activity).isShowSearchResult()) {
                        optionView.setVisibility(visibility);
                    } else {
                        visibility = isReadViewMode() ? View.GONE : View.VISIBLE;
                        optionView.setVisibility(visibility);
                    }
                }
            }
        }

        /*
         * 流程：点击选项卡-》打开键盘-》选项卡获得焦点，展开子菜单-》阻止展开子菜单，点击键盘外空白-》选项卡失焦，键盘收起-》
         * 选项卡重置子菜单位置。
         * */
        if (optionView != null && !optionView.isExpanded()) {
            // Posted so the reset runs after the pending layout pass.
            optionView.post(new Runnable() {
                @Override
                public void run() {
                    optionView.resetSubQuickOptionLocation();
                }
            });
        }

        // The callback runs on the first keyboard change of either direction and is then cleared.
        if (onKeyboardVisibleCallback != null) {
            onKeyboardVisibleCallback.run();
            onKeyboardVisibleCallback = null;
        }
        postSetShowOrHideTitleAndStatusBar();
    }

    /**
     * only one time, run on the next onKeyboardChanged
     */
    public void onKeyboardVisibleCallbackOnce(Runnable onKeyboardVisibleCallback) {
        // Replaces any callback still pending, so only the latest one runs.
        this.onKeyboardVisibleCallback = onKeyboardVisibleCallback;
    }

    @Override
    protected void onStatusBarChanged(boolean isVisible) {
        super.onStatusBarChanged(isVisible);
        // One-shot: the callback is cleared after its first run.
        if (statusBarChangedCallback != null) {
            statusBarChangedCallback.run();
            statusBarChangedCallback = null;
        }
    }

    @Override
    protected void onSystemSettingChanged(Uri uri) {
        // Only a change to the rotation lock setting refreshes the toolbar orientation. Other
        // setting changes are ignored.
        if (Settings.System.getUriFor("accelerometer_rotation").equals(uri)) {
            //方向旋转锁定设置变化  refresh底栏旋转回调
            updateToolbarScreenOrientation(false);
        }
    }
}

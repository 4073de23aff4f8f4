package com.syrotro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.DeskFileInfoDialog;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.dialog.VivoComponent;
import com.syrotro.office.IYozoApplication;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.entity.AutoSaveEntity;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.AppInfo;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.FastScrollBar;
import com.syrotro.widget.FastScrollPreview;
import com.syrotro.widget.InterceptTouchRelativeLayout;
import emo.main.MainApp;
import emo.main.OpenPasswordPhoneVDialog;
import emo.main.Utils;
import emo.main.thumbnail.ImageLoader;
import emo.ss.ctrl.SheetView;

import java.io.File;
import java.util.ArrayList;

/**
 * Abstract class for all view controller to inherit and share same code
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback,
        OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener,
        View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {

    /**
     * Set elsewhere; showMoreDialog reads it once and then clears it.
     */
    private boolean isShowContentFileSaveSettingToast;


    private TextView titleView;
    protected View titleContainer;
    protected TitleToolbar titleToolbar;
    protected ViewGroup bottomToolbarContainer;
    protected BottomToolbar bottomToolbar;
    protected CardView editPasswordLayer;
    InterceptTouchRelativeLayout rootContainer;
    protected OptionView optionView;
    private int currentScreenOrientation = -1;


    protected void setStatusBarShowOrHide() {
    }

    /**
     * 设置缩略图
     */
    public void setThumbnailVisibleOrNot() {
        ImageLoader.getInstance().clearCache();
        LoadThumbnail();
    }

    protected void setTitleFileName(String fullPathName) {
        if (titleView != null) {
            // 默认显示的title 去掉文件名后缀
            String fileName = fullPathName;
            if (!TextUtils.isEmpty(fullPathName)) {
                int suffixIndex = fullPathName.lastIndexOf('.');
                // The index must be above 0, so a name whose only dot is the first character keeps
                // its full text, as does a name with no dot; "report.v2.docx" shows as
                // "report.v2". Null or empty input is shown unchanged.
                if (suffixIndex > 0) {
                    fileName = fullPathName.substring(0, suffixIndex);
                }
            }
            titleView.setText(fileName);
        }
    }

    public void setTitleTextVisible(boolean visible) {
        boolean show = visible;
        if (isEditViewMode()) {
            show = false;
        }
        // Requires the host activity to be an AppFrameActivity; any other type throws here.
        AppFrameActivity appFrameActivity = (AppFrameActivity) activity;
        int mode = appFrameActivity.getMultiWindowMode();

        setTitleTextVisible(show, mode);
    }

    public void setTitleTextVisible(boolean visible, int mode) {
        boolean show = visible;
        // On an unfolded device in multi-window mode 1, edit view mode also hides the title.
        // titleView is not null-checked here, unlike in setTitleFileName.
        if (!DeviceInfo2.isFolded(activity) && mode == 1) {
            if (isEditViewMode()) {
                show = false;
            }
        }
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleToolBarData(String name, String path) {
        super.setTitleToolBarData(name, path);
        titleToolbar.setTitleToolBarData(name, path);
    }

    protected void setTitleToolbarItem() {
        titleToolbar.setVisibleItem(getTitleToolbarVisibleItem(!isEditViewMode()));
    }

    protected void setTitleViewVisibility(final boolean visible) {

        if (titleView != null) {
            setTitleTextVisible(visible);
            // SHEET模式下的处理
            final Object o = getActionValue(605);
            if (o != null && ((SheetView) o).isLayoutPending()) {
                setTitleTextVisible(false);
            }
        }
    }

    protected void setToolbarItemEnabled(int id, boolean enabled) {
        if (titleToolbar != null && titleToolbar.containsItem(id)) {
            titleToolbar.setItemEnabled(id, enabled);
        } else {
            View item = titleContainer.findViewById(id);
            if (item != null) {
                item.setEnabled(enabled);
                // Disabled items stay visible but are dimmed to 30% opacity.
                item.setAlpha(enabled ? 1.0f : 0.3f);
            }
        }
    }

    protected void setToolbarItemVisible(int id, boolean visible) {
        if (titleToolbar != null && titleToolbar.containsItem(id)) {
            titleToolbar.setItemVisible(id, visible);
        } else {
            View item = titleContainer.findViewById(id);
            if (item != null) {
                item.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void setUndoRedoEnabled(boolean canundo, boolean canredo) {
        setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_undo, canundo);
        setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_redo, canredo);
    }

    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    protected void setupTitleToolbarTemp() {
        titleToolbar.setData(R.array.yozo_ui_title_toolbar_items);
        titleToolbar.setCallback(toolbarCallbackNotReady);
        titleToolbar.setVisibleItem(getTitleToolbarVisibleItem(!isNewFileByAction()));
    }

    protected void setupBottomToolbarTemp() {
        // The delayed post runs after the toolbar data and items set below, about 200 ms later.
        handler.postDelayed(this::showBottomToolbarIfNotNewFile, 200);
        bottomToolbar.setData(R.array.yozo_ui_bottom_toolbar_items);
        bottomToolbar.setCallback(toolbarCallbackNotReady);
        setBottomToolbarItem();
    }


    protected FastScrollBar setupFastScrollBar(FastScrollBar.Callback callback) {
        // A ViewStub replaces itself when inflated, so this lookup and inflate work only on the
        // first call.
        ViewStub vs = (ViewStub) rootContainer.findViewById(R.id.yozo_ui_app_frame_fast_scroll_bar_stub);
        FastScrollBar fastScrollBar = (FastScrollBar) vs.inflate();
        fastScrollBar.setCallback(callback);
        return fastScrollBar;
    }

    protected FastScrollPreview setupFastScrollPreview() {
        ViewStub vs = (ViewStub) rootContainer.findViewById(R.id.yozo_ui_app_frame_fast_scroll_preview_stub);
        FastScrollPreview fastScrollPreview = (FastScrollPreview) vs.inflate();
        return fastScrollPreview;
    }

    /**
     * 设置横屏/竖屏
     * @param orientation
     */
    protected void setScreenOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
        // Recorded even outside edit view mode; it stays -1 until the first call.
        currentScreenOrientation = orientation;
        if(isEditViewMode()) {
            // Landscape and portrait set the change-orientation item; user and user-portrait set
            // the lock item. Other values only request the orientation.
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
                }
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
                }
                case ActivityInfo.SCREEN_ORIENTATION_USER -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                }
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                }
                default -> {
                }
            }
        }
    }

    /**
     * 展示文件信息
     */
    public void showFileInfo() {
        FileModel info = activity.getFileModel();
        // Without a file model, one is built from the application's file path.
        if (info == null) {
            String filePath = activity.yozoApplication.getFilePath();
            info = FileModel.from(new File(filePath), false);
        }

        int applicationType = activity.getApplicationType();
        String type;
        // Type 0 maps to xlsx, 1 to docx, 2 to pptx; any other type passes an empty string.
        switch (applicationType) {
            case 0:
                type = "xlsx";
                break;
            case 1:
                type = "docx";
                break;
            case 2:
                type = "pptx";
                break;
            default:
                type = "";
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileModel", info);
        bundle.putBoolean("isNewFile", isNewFile());
        bundle.putString("appType", type);
        DeskFileInfoDialog dialog = new DeskFileInfoDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    protected void showFullScreenIcon(View iconButton) {
        Resources r = activity.getResources();
        int size = r.getDimensionPixelSize(R.dimen.yozo_ui_full_screen_button_size);
        int margin = r.getDimensionPixelSize(R.dimen.yozo_ui_full_screen_button_margin);
        int leftMargin = margin;
        int topMargin = margin;
        int rightMargin = margin;
        int bottomMargin = margin;
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets.getDisplayCutout();

            if (cutout != null) {
                // Each margin is the larger of the configured margin and the cutout's safe inset,
                // so a 16 px margin with an 80 px top inset gives a top margin of 80 px.
                leftMargin = Math.max(leftMargin, cutout.getSafeInsetLeft());
                topMargin = Math.max(topMargin, cutout.getSafeInsetTop());
                rightMargin = Math.max(rightMargin, cutout.getSafeInsetRight());
                bottomMargin = Math.max(bottomMargin, cutout.getSafeInsetBottom());
            }
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        // Pinned to the top-right corner of the office view container.
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.yozo_ui_app_frame_office_view_container);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.yozo_ui_app_frame_office_view_container);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;

        rootContainer.addView(iconButton, lp);
    }

    protected void showMainOptionFromQuick(int mainOptionId) {
        showMainOptionFromQuick(mainOptionId, -1, true);
    }

    protected void showMainOptionFromQuick(int mainOptionId, int visibleItemId) {
        showMainOptionFromQuick(mainOptionId, visibleItemId, true);
    }

    protected void showMainOptionFromQuick(int mainOptionId, int visibleItemId, boolean expand) {
        // Animation is off while switching and expanding, and restored at the end so later option
        // changes animate.
        optionView.setShowOptionFragmentWithAnim(false);
        optionView.switchMainOption(mainOptionId, true);
        if (expand) {
            optionView.setExpanded(true);
            optionView.dismissSubQuickOption();
        }
        // Only ids above 0 are scrolled into view; the overloads pass -1 for none.
        if (visibleItemId > 0) {
            optionView.makeOptionItemVisible(visibleItemId);
        }
        optionView.setShowOptionFragmentWithAnim(true);
    }

    protected void showMainOptionFromQuick(int mainOptionId, boolean expand) {
        showMainOptionFromQuick(mainOptionId, -1, expand);
    }

    /**
     * Callback given to both toolbars by the temporary setup methods.
     */
    private final AbstractToolbar.Callback toolbarCallbackNotReady;

    protected FileSaveRenameVDialog fileSaveRenameVDialog;
    protected DialogFragment mMoreDlg;

    public void showEditPwHint() {
        // Shown only while showVerifyDialog is set; the bottom toolbar is hidden until the
        // password is accepted.
        if (!showVerifyDialog) {
            return;
        }
        if (bottomToolbarContainer != null) {
            bottomToolbarContainer.setVisibility(View.GONE);
        }
        CardView cardView = editPasswordLayer;
        cardView.setVisibility(View.VISIBLE);
        cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_select_lay).setVisibility(View.GONE);
        View sureBtn = cardView.findViewById(com.syrotro.upgrade.R.id.yozo_id_sure_edit_password);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              performAction(445, new OpenPasswordPhoneVDialog.OnPasswordCheckedLister() {
                  @Override
                  public void onPasswordChecked(boolean success) {
                      if (success) {
                          // On success the document becomes editable and the hint is not shown
                          // again; the title then shows the full file name, extension included,
                          // when action value 626 is a File.
                          cardView.setVisibility(View.GONE);
                          MainApp.getInstance().setReadonly(false);
                          showVerifyDialog = false;
                          if (titleView != null) {
                              Object filePathObj = getActionValue(626);
                              if (filePathObj instanceof File) {
                                  File file = (File) filePathObj;
                                  titleView.setText(file.getName());
                              }

                          }
                          if (bottomToolbarContainer != null) {
                              bottomToolbarContainer.setVisibility(View.VISIBLE);
                          }
                      }
                  }

                  @Override
                  public void onEditPasswordCanceled() {

                  }
              });
            }
        });
        CheckBox cb = (CheckBox) cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_arrow_check);
        TextView textView = (TextView) cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_close_edit_hine);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the arrow box reveals the select layout, which starts hidden.
                View select = cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_select_lay);
                select.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides only the card; showVerifyDialog stays set and the bottom toolbar
                // stays hidden.
                cardView.setVisibility(View.GONE);
            }
        });
    }


    public void shareFile(String type) {
        boolean newFile = isNewFile();
        // A note-app call counts as new only when it is a new-note create call; other note-app
        // calls skip the new-file rename path even if isNewFile() is true.
        Intent intent = activity.getIntent();
        boolean isNewNoteFile = VivoUtils.isVivoNoteCall(intent) && !VivoUtils.isVivoNewNoteCreateFileCall(intent);
        newFile = newFile && !isNewNoteFile;
        // The save prompt appears only for a new file or when the application reports unsaved
        // changes; otherwise the file is shared directly and the share is logged.
        if (activity.yozoApplication != null && (newFile || activity.yozoApplication.needAlertSave())) {
            boolean finalNewFile = newFile;
            fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {

                @Override
                public void cancel() {

                }

                @Override
                public void save() {
                    // The listener removes itself on the first completion, so each save prompt
                    // shares at most once.
                    activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                        @Override
                        public void saveCompleted(String s) {
                            activity.yozoApplication.removeSaveListener(this);
                            if (finalNewFile) {
                                isSavedNewFile = true;
                            }

                            boolean fromXSpace = VivoUtils.isXSpaceFile(activity.getIntent());
                            boolean isCache = false;
                            // A cache file not from XSpace loses its cache flag once saved; an
                            // XSpace cache file keeps it and is pushed back through
                            // updateXSpaceFile instead of being shared here.
                            if (activity.isCacheFile() && !fromXSpace) {
                                isCache = true;
                                activity.setCacheFile(false);
                            } else if (activity.isCacheFile() && fromXSpace) {
                                isCache = true;
                            }

                            if (isCache) {
                                if (fromXSpace) {
                                    int fileId = activity.getIntent().getIntExtra("file_id", -1);
                                    updateXSpaceFile(s, fileId,false,true);
                                } else {
                                    refreshAfterSave(s, null);
                                    activity.shareFile(type);
                                    setWriteLogShareAction(s,type);
                                }
                            } else {
                                refreshAfterSave(s, null);
                                activity.shareFile(type);
                                setWriteLogShareAction(s,type);
                            }
                        }
                    });
                    performAction(430, null);
                    boolean fromXSpace = VivoUtils.isXSpaceFile(activity.getIntent());
                    // The same cache and XSpace test as in saveCompleted picks the save route;
                    // keep the two in step.
                    if (activity.isCacheFile() && !fromXSpace) {
                        performAction(158, false);
                    } else {
                        // A new file must be named first, so sharing waits for the rename dialog
                        // and the save started from renamed().
                        if (finalNewFile) {
                            fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(),
                                    new FileSaveRenameVDialog.FileSaveRenameCallback() {
                                        @Override
                                        public void cancel() {

                                        }

                                        @Override
                                        public void renamed(String filename) {
                                            performAction(430, null);
                                            Object[] params = {false, filename};
                                            performAction(160, params);
                                        }
                                    });
                            fileSaveRenameVDialog.showFileSaveRenameVDialog();
                        } else if (isNewFile()) {
                            boolean flag = true;
                            String saveDirectory = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());
                            // When a note save directory is given, it must be writable or
                            // creatable, or no save is started and nothing is shared.
                            if (saveDirectory != null && saveDirectory.length() > 0) {
                                File filePath = new File(saveDirectory);
                                if (filePath.exists()) {
                                    flag = filePath.canWrite();
                                } else {
                                    flag = filePath.mkdirs();
                                }
                            }
                            if (flag) {
                                performAction(159, false);
                            }
                        } else {
                            performAction(157, false);
                        }
                    }
                }

                @Override
                public void notSave() {
                    activity.shareFile(type);
                }
            });
            fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_open);
            if (newFile) {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
            } else {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
            }
        } else {
            activity.shareFile(type);
            setWriteLogShareAction(activity.getOpenFilePath(), type);
        }
    }

    public void shareLongPicture(String type, String longPicPath) {
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(longPicPath);
        activity.shareSinglePictures(type, filePaths);
    }

    public void sharePictures(AppInfo appInfo, ArrayList<String> filePaths) {
        FileSystemShare.shareCommonFiles(appInfo.getAppPackageName(), appInfo.getAppLauncherCLassName(), "", filePaths, activity);
    }

    public void shareSinglePictures(String type, ArrayList<String> filePaths) {
        // A null or empty list shares nothing.
        if (filePaths == null || filePaths.size() == 0) {
            return;
        }
        activity.shareSinglePictures(type, filePaths);
    }

    @Override
    protected void showBeyondDialog() {
        VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(activity, -1);
        dialogBuilder.setTitle(R.string.yozo_ui_export_long_picture_beyond_limit);
        dialogBuilder.setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = dialogBuilder.create();
        // The dialog can be closed only through its button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    DownloadFontDialog downloadingDialog;

    public void showDownloadSuccessfulDialog() {
        // The font dialog is updated only while it is showing.
        if (downloadingDialog != null && downloadingDialog.isVisible()) {
            downloadingDialog.resetDialog(false, activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_successful_replaced_font), "");
        }
    }

    public void showComment(Object data) {
    }

    public void showMoreDialog(int habit) {
        // Repeated fast taps are ignored.
        if (Utils.isFastClick()) {
            return;
        }
        int fileType = 0;
        int applicationType = MainApp.getInstance().getAppType();
        // App type 0 gives file type 2, 1 gives 3, 2 gives 1; any other type leaves 0. This
        // differs from the mapping in showFileInfo.
        switch (applicationType) {
            case 0:
                fileType = 2;
                break;
            case 1:
                fileType = 3;
                break;
            case 2:
                fileType = 1;
                break;
        }

        AutoSaveEntity autoSaveEntity = new AutoSaveEntity();
        boolean isAutoSave = VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE);
        autoSaveEntity.setAutoSave(isAutoSave);

        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean isXSpaceApp = ((AppFrameActivity) activity).isXSpaceApp();

        VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED);
        // The auto-save layout is hidden for an XSpace file or when running as the XSpace app.
        boolean isNotShowAutoSave = isXSpaceFile || isXSpaceApp;

        autoSaveEntity.setShowAutoSaveLayout(!isNotShowAutoSave);
        autoSaveEntity.setFirstTimeShow(isShowContentFileSaveSettingToast);

        mMoreDlg = VivoComponent.more(activity, fileType, MainApp.getInstance().getFilePath(), this, autoSaveEntity);

        Bundle bundle = new Bundle();
        // When the save-setting hint is due, the dialog opens at page position 3 and ignores the
        // habit position; otherwise habit is passed as the adapter position.
        if (isShowContentFileSaveSettingToast) {
            autoSaveEntity.setViewPageShowPosition(3);
        } else {
            bundle.putInt("adapterPosition", habit);
        }

        mMoreDlg.setArguments(bundle);
        mMoreDlg.show(activity.getSupportFragmentManager(), "MoreDialog");
        // Cleared after showing, so the first-time page applies to one showing only.
        isShowContentFileSaveSettingToast = false;
    }

}

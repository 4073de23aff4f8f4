package com.syrotro;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ViewAnimator;
import androidx.fragment.app.DialogFragment;
import com.syrotro.ui.device.NightModeHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.FileSaveCompletePhoneVDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.office.IYozoApplication;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import app.util.StoragePaths;
import emo.utils.UiUtil;

import java.io.File;
import java.util.Locale;

public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener, View.OnTouchListener,
        MoreDialog.ReportListener, BaseDialogFragment.Callback {

    private boolean isExportSingleImg;// 是否是只导出一个图片格式
    protected FileSaveRenameVDialog fileSaveRenameVDialog;



    @Override
    protected void refreshViewOption() {
        int mainOption = optionView.currentMainOption();
        // Only the three view-mode options are refreshed; other main options are left as they are.
        if (mainOption == R.id.yozo_ui_main_option_id_wp_view
                || mainOption == R.id.yozo_ui_main_option_id_wp_view_read_mode
                || mainOption == R.id.yozo_ui_main_option_id_ss_view) {
            //刷新view模式选项
            optionView.refreshCurrentOption();
        }
    }

    /********************************
     * Common Members
     *******************************/
    protected ViewGroup officeViewContainer;
    protected ViewAnimator titleWrap;//fititle的wrap
    private View chartTitleWrapStatus;//chart标题栏
    protected OptionView optionView; //fititle的OptionView
    protected ViewGroup bottomToolbarContainer;//底部工具条的container
    protected BottomToolbar bottomToolbar;//底部工具条
    protected float titleHeight;

    private final boolean hasAutoSavePath;//自动保存的开关
    /***************************************************
     * 横竖屏切换
     ***************************************************/
    //横竖屏标记
    private int currentScreenOrientation = -1;
    /**
     * 保存界面切竖屏之前的方向 用于再次进入界面时竖屏设定
     */
    private Boolean isPortraitBefore;

    protected void resetNoTitleViewContainerScrollY() {
        // The scroll reset is skipped until the container exists.
        if (officeViewContainer != null) {
            officeViewContainerSetScrollY(0, 14);
        }
    }

    protected void resetUIStyleAfterCancelPortraitMultiScreen() {
        changeUIParams(activity.getResources().getConfiguration().orientation);
        // Status bar and layout params are restored only when the titleWrap tag is false; it must
        // hold a Boolean.
        if (!(boolean) titleWrap.getTag()) {
            ActivityStatusBarUtil.putStatusBarState(activity, true);
            changeTitleAndOfficeLayoutParams(isReadViewMode(), false);
        }
    }

    /**
     * 界面恢复时还原暂停前保存的方向
     */
    public void restoreScreenOrientationWhenResume() {
        // Nothing is restored when isPortraitBefore is null, which happens if the last pause came
        // while the activity was finishing or there was never a pause. Otherwise the orientation
        // saved at pause is requested again.
        if (isPortraitBefore != null) {
            // With auto-rotate off, the saved orientation is locked directly, because no sensor
            // will rotate the screen back on its own.
            if (UiUtil.isAutoRotateOff(activity)) {
                activity.setRequestedOrientation(isPortraitBefore ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                if (checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)) {
                    // The value is copied into a final local because the Runnable may run after
                    // isPortraitBefore has been reassigned by a later pause.
                    final boolean isPortrait = isPortraitBefore;
                    activity.setRequestedOrientation(isPortrait
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    //等界面方向和应用方向都与isPortraitBefore一致后再恢复方向设定
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This repeats every 50 ms, with no limit, until both the activity and
                            // the application report the saved orientation. Only then is
                            // USER_PORTRAIT handed back, so the rotation sensor cannot flip the
                            // screen while it is still being restored.
                            if ((isPortrait == activity.isActivityPortrait()) &&
                                    (isPortrait == activity.isApplicationPortrait())) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                            } else {
                                handler.postDelayed(this, 50);
                            }
                        }
                    });
                } else {
                    // currentScreenOrientation starts at -1, which is
                    // ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so if it was never set the
                    // system chooses the orientation.
                    activity.setRequestedOrientation(currentScreenOrientation);
                }
            }
        }
    }

    /**
     * The SD-card confirmation must come before performAction(430), so nothing further runs until
     * the user confirms.
     */
    @Override
    public void save(final boolean closeAfterSave) {
        //隐藏键盘
        activity.hideSoftInput();

        //如果是sd卡文件 弹出确认框
        if (isFromSdCard()) {
            showConfiemSDcardDilaog(false);
            return;
        }
        performAction(430, null);
        String filePath = activity != null && activity.yozoApplication != null
                ? activity.yozoApplication.getFilePath() : null;

        //如果是新建文件 需要输入文件名
        if (isNewFile()) {
            boolean save = true;
            String customSavePath = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());
            // A custom save directory from the intent must be writable if it exists, or be created
            // if it does not. If either fails, the save stops silently. A null or empty path skips
            // this check.
            if (customSavePath != null && customSavePath.length() > 0) {
                File file = new File(customSavePath);
                if (file.exists()) {
                    save = file.canWrite();
                } else {
                    save = file.mkdirs();
                }
            }
            if (!save) {
                return;
            }
            // A note-app call that is not creating a new note saves without the rename dialog.
            if (VivoUtils.isVivoNoteCall(activity.getIntent()) && !VivoUtils.isVivoNewNoteCreateFileCall(activity.getIntent())) {
                activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                    @Override
                    public void saveCompleted(String filePath) {
                        setWriteActionLog(filePath, true);
                        if (activity != null) {
                            if (activity.yozoApplication != null) {
                                /*
                                 * delete the listener to avoid multiple save is
                                 * performed once
                                 */
                                activity.yozoApplication.removeSaveListener(this);
                                refreshAfterSave(filePath, null);
                            }
                            if (closeAfterSave) {
                                performAction(292, null);
                                activity.disposeFile();
                                activity.finishAndRemoveTask();
                            }
                        }
                    }
                });
                performAction(159, false);
                return;
            }
            fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(), new FileSaveRenameVDialog.Callback() {
                @Override
                public void cancelBtnClicked() {
                    activity.setDisposeFileImpl();
                    if (closeAfterSave) {
                        activity.disposeFile();
                        activity.finishAndRemoveTask();
                    }
                }

                @Override
                public void saveBtnClicked(String fileName, String path) {
                    if (activity.yozoApplication != null) {
                        // The full target path joins the folder and the name with "/". For
                        // example, "/sdcard/Docs" and "a.docx" give "/sdcard/Docs/a.docx".
                        activity.yozoApplication.setSaveSuccessPath(path + "/" + fileName);
                    }
                    activity.yozoApplication.setFileName(fileName);
                    activity.yozoApplication.setNeedCopyFile(false);
                    if (closeAfterSave) {
                        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                            @Override
                            public void saveCompleted(String filePath) {
                                setWriteActionLog(filePath, true);
                                if (activity != null && activity.yozoApplication != null) {
                                    /*
                                     * delete the listener to avoid multiple save is
                                     * performed once
                                     */
                                    activity.yozoApplication.removeSaveListener(this);
                                }
                                if (closeAfterSave) {
                                    performAction(292, null);
                                    activity.disposeFile();
                                    activity.finishAndRemoveTask();
                                }
                            }
                        });
                    }
                    performAction(158, false);
                }
            });
            fileSaveRenameVDialog.showFileSaveRenameVDialog();
            return;
        } else {
            // A file under the user temp content path is saved in place, and the user is then told
            // where it went through the completion dialog. The cache flag is cleared after that
            // dialog is built.
            if (filePath != null && filePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
                activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                    @Override
                    public void saveCompleted(final String filePath) {
                        setWriteActionLog(filePath, true);
                        if (activity != null && activity.yozoApplication != null) {
                            /*
                             * delete the listener to avoid multiple save is
                             * performed once
                             */
                            activity.yozoApplication.removeSaveListener(this);
                            //缓存文件需要弹出对话框
                            new FileSaveCompletePhoneVDialog(activity, new FileSaveCompletePhoneVDialog.Callback() {
                                @Override
                                public void sure() {
                                    if (closeAfterSave) {
                                        performAction(292, null);
                                        activity.disposeFile();
                                        activity.finishAndRemoveTask();
                                    }
                                }

                                @Override
                                public void checkNow() {
                                    if (closeAfterSave) {
                                        activity.disposeFile();
                                        activity.finishAndRemoveTask();
                                    }
                                    VivoUtils.skipVivoFileManager(activity, filePath, true);
                                }
                            }, activity.getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();
                            activity.setCacheFile(false);
                            refreshAfterSave(filePath, null);
                        }
                    }
                });
                performAction(158, false);
                return;
            }
            //只读、新建、临时文件以及csv、rtf文件需要另存为
            boolean needSaveAs = isNewFile() || isReadOnlyFile() || activity.isCreateFile() || filePath == null;
            if (!needSaveAs) {
                needSaveAs = filePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)
                        || filePath.contains(StoragePaths.relativeManuscriptPath)
                        || filePath.toLowerCase().endsWith(".csv")
                        || filePath.toLowerCase().endsWith(".rtf");
            }
            if (needSaveAs) {
                saveasNew(false);
                // The close listener is registered after the save-as dialog opens; it fires when
                // that save completes.
                if (closeAfterSave) {
                    setCloseAfterSave();
                }
            } else {
                if (closeAfterSave) {
                    setCloseAfterSave();
                } else {
                    // The recent time is updated only when the editor stays open after saving.
                    if (activity.getFileModel() != null) {
                        //可以在此保存文件时间
                        activity.getFileModel().setRecentTime(System.currentTimeMillis());
                    }
                    setNotCloseAfterSave();
                }
                performAction(157, closeAfterSave);
            }
        }
        // Reached only by the in-place save and save-as paths. Every earlier branch returns before
        // the media scan.
        FileDataLoadTask.refreshMediaScanner(activity, FileManagerUtility.getDefaultPath(activity));
    }

    /**
     * 保存当前界面的方向 用于界面返回resume旧界面时的方向
     */
    public void saveScreenOrientationWhenPause() {
        // The orientation is stored as null while finishing, so a later resume does not restore
        // the orientation of a screen that is going away.
        isPortraitBefore = activity.isFinishing() ? null : activity.isPortrait();
    }

    protected void saveasNew(boolean closeAfterSave) {
        saveasNew(closeAfterSave, true);
    }

    /**
     * This does nothing unless the activity is an AppFrameActivity. New, created, temp and
     * manuscript files start in the default folder. Ordinary files start at their own path.
     * SD-card files either ask for confirmation first or, when needDialog is false, start in the
     * default folder.
     */
    protected void saveasNew(boolean closeAfterSave, boolean needDialog) {
        if (activity instanceof com.syrotro.AppFrameActivity) {
            String openPath = activity.getOpenFilePath();

            DialogFragment dialog;
            if (isNewFile() || activity.isCreateFile() ||
                    (openPath != null && (openPath.contains(FileUtil.USER_TEMP_CONTENT_PATH) || openPath.contains(StoragePaths.relativeManuscriptPath)))) {
                //新建文件或者临时文件 弹出默认路径的保存对话框
                dialog = new SaveToLoalDialog(activity, new File(FileManagerUtility.getDefaultPath(activity)), this, closeAfterSave, getTheme(),
                        0, activity.getIntent(), new SelecetSavePathBaseDialog.Callback() {
                    @Override
                    public void showToast(String message) {
                        showToastMessage(message);
                    }
                });
            } else if (!isFromSdCard()) {
                String path = activity.yozoApplication.getFilePath();

                //只读文件另存为副本名
                if (isReadOnlyFile()) {
                    // A read-only file is offered a copy name so the original is not overwritten.
                    path = getCopyOfFileName(path);
                }
                DialogFragment copyDialog = new SaveToLoalDialog(activity, new File(path), this, closeAfterSave, getTheme(),
                        0, activity.getIntent(), new SelecetSavePathBaseDialog.Callback() {
                    @Override
                    public void showToast(String message) {
                        showToastMessage(message);
                    }
                });

                dialog = copyDialog;
            } else {
                if (needDialog) {
                    showConfiemSDcardDilaog(closeAfterSave);
                    return;
                }
                dialog = new SaveToLoalDialog(activity, new File(FileManagerUtility.getDefaultPath(activity)), this, closeAfterSave, getTheme(),
                        0, activity.getIntent(), new SelecetSavePathBaseDialog.Callback() {
                    @Override
                    public void showToast(String message) {
                        showToastMessage(message);
                    }
                });
            }
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * 根据滚动距离显示或隐藏标题栏
     *
     * @return 未被消耗的滚动距离
     */
    protected float scrollToShowOrHideTitle(float scaleY, int currentTop, int contentAreaY, int bottomY) {
        float delta = 0;
        if (scaleY == 0) return scaleY;
        // The delta is truncated to whole pixels, so 12.7 becomes 12, and the fraction is never
        // returned to the caller.
        delta = (int) scaleY;
        int officeContainerScrollY = officeViewContainer.getScrollY();
        int bottomBarHeight = getBottomBarHeight();

        float title_container_translationY = titleWrap.getTranslationY();
        // The titleWrap tag must already hold a Boolean; a missing tag fails on unboxing. True
        // selects the mode where the title is moved by translation; false selects the mode where
        // it moves together with the container's scroll.
        boolean eliminate_seekbar_speace = (boolean) titleWrap.getTag();
        if (eliminate_seekbar_speace) {
            if (delta < 0) {//向下滚动
                if (isReadViewMode()) {
                    // In read mode, scrolling down pulls the title toward fully shown, with
                    // translation capped at 0. Example: translation -40 with delta -15 gives -25.
                    float tmp = title_container_translationY - delta;
                    float newTransY = Math.min(tmp, 0);
                    if (newTransY != title_container_translationY) {
                        titleWrap.setTranslationY(newTransY);
                        changeBottomToolbarScrollParam();
                    }
                }

                // A positive container offset absorbs the scroll first. Scroll 30 with delta -10
                // leaves 20: the container is set to 20 and 0 is returned. Scroll 10 with delta
                // -25 gives -15: the container is reset to 0 and -15 is returned.
                if (officeContainerScrollY > 0) {
                    delta += officeContainerScrollY;
                    if (delta > 0) {
                        officeViewContainerSetScrollY(Math.round(delta), 3);
                        return 0;
                    }
                    officeViewContainerSetScrollY(0, 4);
                } else if (officeContainerScrollY > -titleHeight) {
                    if (currentTop + delta < contentAreaY) {
                        // The container is pulled down just far enough to bring the content top to
                        // contentAreaY, and never more than titleHeight. Example: titleHeight 100,
                        // scroll 0, currentTop 50, contentAreaY 40, delta -30 scrolls to -20 and
                        // returns -10.
                        float minValue = Math.max(currentTop + delta - contentAreaY + officeContainerScrollY, -titleHeight);
                        officeViewContainerSetScrollY(Math.round(minValue), 5);
                        return contentAreaY - currentTop;
                    }
                }
            } else if (delta > 0) {//向上滚动
                if (isReadViewMode()) {
                    float newTransY = Math.max(title_container_translationY - delta, -titleHeight);
                    // The title is hidden by animation only when the container is not pulled down.
                    // Otherwise the negative offset is consumed first, below.
                    if (newTransY != title_container_translationY && officeContainerScrollY >= 0) {
                        boolean needStart = needStartTitleScrollAnimation(-1);
                        if (needStart) {
                            animationScrollTitle(-1);
                        }
                    }
                }
                if (officeContainerScrollY < 0) {
                    delta += officeContainerScrollY;
                    if (delta < 0) {
                        officeViewContainerSetScrollY(Math.round(delta), 6);
                        return 0;
                    }
                    officeViewContainerSetScrollY(0, 7);
                } else if (officeContainerScrollY < bottomBarHeight) {
                    if (delta + currentTop > bottomY) {
                        // The container scroll is capped at the bottom bar height, so at most the
                        // bottom bar's space is taken back.
                        float minValue = Math.min(bottomBarHeight, officeContainerScrollY + delta + currentTop - bottomY);
                        officeViewContainerSetScrollY(Math.round(minValue), 8);
                        return bottomY - currentTop;
                    }
                }
            }
        } else {
            if (isReadViewMode()) {
                if (delta >= 0) {//向上滚动
                    // Without the tag, the title follows the container. Example: titleHeight 100,
                    // scroll -60, delta 20 gives t = -40, so the scroll becomes -40 and the title
                    // translation -60. Once t reaches 0, the title is fully hidden and t is
                    // returned unused.
                    float t = officeContainerScrollY + delta;
                    if (t < 0) {
                        int move = Math.round(Math.max(t, -titleHeight));
                        officeViewContainerSetScrollY(move, 10);
                        titleWrap.setTranslationY(-(titleHeight + move));
                        changeBottomToolbarScrollParam();
                        return 0f;
                    } else {//t>=0
                        officeViewContainerSetScrollY(0, 11);
                        titleWrap.setTranslationY(-titleHeight);
                        changeBottomToolbarScrollParam();
                        return t;
                    }
                } else {//向下滚动
                    if (currentTop + delta < contentAreaY) {
                        if (titleWrap.getVisibility() != View.VISIBLE) {
                            titleWrap.setVisibility(View.VISIBLE);
                            // The bottom toolbar stays hidden while the verify dialog is showing
                            // or screen-read mode is on, even though the title is shown again.
                            if(!showVerifyDialog && !WPTalraVelHelper.isInTalraVelMode) {
                                bottomToolbarContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        boolean needStart = needStartTitleScrollAnimation(1);
                        if (needStart) {
                            animationScrollTitle(1);
                        }
                        float maxV = Math.max(-titleHeight, officeContainerScrollY + currentTop + delta - contentAreaY);
                        officeViewContainerSetScrollY(Math.round(maxV), 9);
                        return contentAreaY-currentTop;
                    }

                }
            }
        }
        // Non-read mode without the tag, and any case no branch handled, returns the whole
        // truncated delta.
        return delta;
    }

    protected void setBottomToolbarItem() {
        bottomToolbar.setVisibleItem(getBottomToolbarVisibleItem());
    }

    @Override
    protected void setCloseAfterSave() {
        // XSpace files are reported back with the intent's "file_id", or -1 if it is absent, even
        // when they are cache files. Other cache files get the completion dialog instead of
        // closing directly.
        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
            @Override
            public void saveCompleted(String filePath) {
                setWriteActionLog(filePath, true);
                if (activity != null && activity.yozoApplication != null) {

                    /*
                     * delete the listener to avoid multiple save is
                     * performed once
                     */
                    activity.yozoApplication.removeSaveListener(this);
                    boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
                    if (!activity.isCacheFile() || isXSpaceFile) {
                        if (isXSpaceFile) {
                            int fileId = activity.getIntent().getIntExtra("file_id", -1);
                            updateXSpaceFile(filePath, fileId, true, false);
                        } else {
                            if (fileUriTag != null && !fileUriTag.isEmpty()) {
                                // The quit tutorial is shown only while the quit-hint sign is
                                // still set. It is cleared right away, so it appears once, and
                                // closing is left to the dialog buttons.
                                if (VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT)) {
                                    //首次退出时弹出提示
                                    String line = Locale.getDefault().getLanguage();
                                    LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
                                    NightModeHelper.setViewNightMode(activity, lottieAnimationView, 0);
                                    // Any language other than "zh" uses the English animation
                                    // assets.
                                    lottieAnimationView.setImageAssetsFolder(line.equals("zh") ? "first_quit_images" : "first_quit_images_en");
                                    lottieAnimationView.setAnimation(line.equals("zh") ? "first_quit_tutorial.json" : "first_quit_tutorial_en.json");
                                    lottieAnimationView.setRepeatCount(ObjectAnimator.INFINITE);
                                    lottieAnimationView.i();
                                    BottomTipDialog.showDialog(activity, lottieAnimationView, null,
                                            activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_quit_hint), activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_check_immediately),
                                            activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_know), new BottomTipDialog.Callback() {
                                                @Override
                                                public void onBtn1Clicked() {
                                                    VivoUtils.skipVivoFileManager(activity, activity.getOpenFilePath(), true);
                                                    performAction(292, null);
                                                    activity.disposeFile();
                                                    ((AppFrameActivity) activity).reSetParentTaskId();
                                                    activity.finishAndRemoveTask();
                                                }

                                                @Override
                                                public void onBtn2Clicked() {
                                                    performAction(292, null);
                                                    activity.disposeFile();
                                                    activity.finishAndRemoveTask();
                                                }
                                            });
                                    VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT, false);
                                    return;
                                }
                            }
                            performAction(292, null);
                            activity.disposeFile();
                            activity.finishAndRemoveTask();
                        }
                    } else {
                        //缓存文件需要弹出对话框
                        new FileSaveCompletePhoneVDialog(activity, new FileSaveCompletePhoneVDialog.Callback() {

                            @Override
                            public void checkNow() {
                                VivoUtils.skipVivoFileManager(activity, filePath, true);
                                activity.disposeFile();
                                ((AppFrameActivity) activity).reSetParentTaskId();
                                activity.finishAndRemoveTask();
                            }

                            @Override
                            public void sure() {
                                activity.disposeFile();
                                activity.finishAndRemoveTask();
                            }
                        }, activity.getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();
                    }
                }
            }
        });
    }

    public void setExportSingleImg(boolean flag){
        isExportSingleImg=flag;
    }


    protected void setFullScreen(boolean value) {
        setFullScreen(value, false);
    }

    protected void setFullScreen(final boolean value, final boolean isChoiceChartSource) {
        // The work is posted to the UI thread because the views below may only be touched there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value) {
                    if (isChoiceChartSource) {
                        // A height of 0 means the chart title strip has not been sized yet, so its
                        // height is set from the window padding before it is shown.
                        if (chartTitleWrapStatus.getHeight() == 0) {
                            ViewGroup.LayoutParams layoutParams = chartTitleWrapStatus.getLayoutParams();
                            layoutParams.height = getTitleWrapPaddingTop(UiUtil.isLandscapeWindowed(activity));
                            chartTitleWrapStatus.setLayoutParams(layoutParams);
                        }
                        chartTitleWrapStatus.setVisibility(View.VISIBLE);
                        titleWrap.setVisibility(View.GONE);
                    } else {
                        //如果标题应该在显示
                        if (titleWrap.getVisibility() == View.VISIBLE) {
                            AnimationUtil.titleToolbarSlideOutHide(titleWrap, false, null);
                        }
                    }

                    if (optionView.getVisibility() == View.VISIBLE) {
                        AnimationUtil.bottomToolbarSlideOutHide(optionView, null);
                    }
                } else {
                    // Leaving full screen does nothing if the title is already visible. In read
                    // view, the option bar stays hidden.
                    if (titleWrap.getVisibility() != View.VISIBLE) {
                        if (isChoiceChartSource) {
                            chartTitleWrapStatus.setVisibility(View.GONE);
                        }
                        AnimationUtil.titleToolbarSlideInShow(titleWrap, null);
                        if (!isReadViewMode()) {
                            AnimationUtil.bottomToolbarSlideInShow(optionView, null);
                        } else {
                            if (optionView.getVisibility() == View.VISIBLE) {
                                AnimationUtil.bottomToolbarSlideOutHide(optionView, null);
                            }
                        }
                    }
                }
            }
        });
    }

    public void setMenuBarColor() {
        // The menu bar color is left alone in screen-read mode. With an auto-save path, the
        // edit-mode color is used; otherwise the app theme color is used.
        if (WPTalraVelHelper.isInTalraVelMode) {
            return;
        }
        int colorId = hasAutoSavePath ? activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color) :
                getAppStyledThemeColor(activity);
        changeMenuBackgroundColor(colorId);
    }

}

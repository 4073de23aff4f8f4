package com.syrotro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import androidx.cardview.widget.CardView;
import com.syrotro.ui.device.NightModeHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.report.ReportHelper;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.office.IYozoApplication;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.dialog.ColorBarViewDialog;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.main.OpenPasswordPhoneVDialog;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;

import java.io.File;

/**
 * Base controller for the document screen: shows option panels and quick options, switches between
 * read and edit mode with animations, manages the top toast, and asks the user to save before
 * sharing.
 */
public abstract class ViewControllerBase
        extends ViewControllerAbstract
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener,
        View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {
    private SparseIntArray optionResult = new SparseIntArray();
    private SparseArray<QuickOptionAbstract> quickOptionCache = new SparseArray<>();

    private Toast topToast;
    private Runnable cancelToast;
    protected boolean isInSelectRange;

    private boolean switchReadModeAnim;

    protected ViewAnimator titleWrap;
    protected TitleToolbar titleToolbar;
    private TextView titleView;
    private ImageView closeButton;

    protected ViewGroup bottomToolbarContainer;

    protected OptionView optionView;

    private VTipsPopupWindow multiTaskToast;
    private ValueAnimator titleScrollAnimator;

    /**
     * 输入密码选框
     */
    protected CardView editPasswordLayer;
    protected FileSaveRenameVDialog fileSaveRenameVDialog;

    /**
     * A new file counts as unsaved unless the intent is a note-app call that is not a new-note
     * creation. Example: a note-app call that opens an existing note gives false, so only
     * needAlertSave() decides whether to prompt.
     */
    protected void showMoreShareDialog() {
        final boolean finalNewFile;
        if (isNewFile()) {
            Intent intent = activity.getIntent();
            finalNewFile = (!VivoUtils.isVivoNoteCall(intent) || VivoUtils.isVivoNewNoteCreateFileCall(intent));
        } else {
            finalNewFile = false;
        }
        YozoApplication yozoApplication = activity.yozoApplication;
        if (yozoApplication != null && (finalNewFile || yozoApplication.needAlertSave())) {
            fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {

                @Override
                public void cancel() {
                }

                @Override
                public void save() {
                    // The listener is added before any save action starts, so the completion is
                    // caught. It removes itself on the first completion, so later saves do not
                    // reopen the share window.
                    activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                        @Override
                        public void saveCompleted(String path) {
                            activity.yozoApplication.removeSaveListener(this);
                            if (finalNewFile) {
                                isSavedNewFile = true;
                            }
                            boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
                            // An XSpace cache file is handed back through updateXSpaceFile and
                            // returns early, so the share window is not opened on that path.
                            if (activity.isCacheFile()) {
                                if (isXSpaceFile) {
                                    int fileId = activity.getIntent().getIntExtra("file_id", -1);
                                    updateXSpaceFile(path, fileId, false, true);
                                    return;
                                } else {
                                    activity.setCacheFile(false);
                                }
                            }
                            refreshAfterSave(path, null);

                            showShareMoreWindow();
                        }
                    });
                    performAction(430, null);
                    boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
                    // This path returns right after starting the save. The share window is opened
                    // later by the save listener.
                    if (activity.isCacheFile() && !isXSpaceFile) {
                        performAction(158, false);
                        return;
                    } else if (finalNewFile) {
                        // Saving waits for the rename dialog. The save starts only in renamed(),
                        // with the chosen name.
                        fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(), new FileSaveRenameVDialog.FileSaveRenameCallback() {
                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void renamed(String fileName) {
                                performAction(160, new Object[]{false, fileName});
                            }
                        });
                        fileSaveRenameVDialog.showFileSaveRenameVDialog();
                        return;
                    }else if (isNewFile()) {
                        boolean canSave = true;
                        String vivoNoteSaveCacheDirectory = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());
                        if (vivoNoteSaveCacheDirectory != null && vivoNoteSaveCacheDirectory.length() > 0) {
                            File file = new File(vivoNoteSaveCacheDirectory);
                            canSave = file.exists() && file.canWrite();
                            if (!canSave) {
                                canSave = file.mkdirs();
                            }
                        }
                        if (canSave) {
                            performAction(159, false);
                        }
                    } else {
                        performAction(157, false);
                    }
                }

                @Override
                public void notSave() {
                    showShareMoreWindow();
                }
            });
            fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_open);
            if (finalNewFile) {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
            } else {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
            }
        } else {
            showShareMoreWindow();
        }
    }

    protected OptionAbstract showOption(final int optionId) {
        return showOption(optionId, null);
    }

    protected OptionAbstract showOption(final int optionId, final Object params) {
        return showOption(optionId, params, false);
    }

    /**
     * params is set only while the panel is shown and cleared afterwards, so the option keeps no
     * reference to it. Any exception returns null. A main option also clears optionResult. The
     * view tag records the last shown id.
     */
    protected OptionAbstract showOption(final int optionId, final Object params, boolean showDetail) {
        OptionAbstract option;
        try {
            option = getOptionInterface(optionId);
            if (option != null) {
                option.params = params;
                if (option.isMainOption()) {
                    optionView.showOptionMain(option);
                    optionResult.clear();
                } else {
                    optionView.showOptionDetail(option, showDetail);
                }

                optionView.setTag(optionId);
                option.params = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return option;
    }

    protected void showOptionFromQuick(final int optionId) {
        showOptionFromQuick(optionId, null);
    }

    /**
     * The detail is shown first, then the panel is expanded and the sub quick option dismissed.
     */
    protected void showOptionFromQuick(final int optionId, final Object params) {
        showOption(optionId, params, true);
        optionView.setExpanded(true);
        optionView.dismissSubQuickOption();
    }

    public void showOrHideBottomToolbar(boolean show) {
        if (isReadViewMode()) {
            if (bottomToolbarContainer != null) {
                AnimationUtil.showOrHideNoAnimation(bottomToolbarContainer, show);
            }
            // While a range is selected the bottom toolbar stays hidden, whatever show says.
            if (isInSelectRange) {
                bottomToolbarContainer.setVisibility(View.GONE);
            }
        }
    }

    public void showOrHideBottomToolbarAnimator(boolean show, Runnable runnable) {
        if (isReadViewMode()) {
            if (bottomToolbarContainer != null) {
                // The toolbar slides only when its visibility actually changes. Otherwise it is
                // set without animation and stays hidden while the verify dialog is pending. In
                // that case the runnable runs at once.
                if (show && bottomToolbarContainer.getVisibility() != View.VISIBLE) {
                    AnimationUtil.bottomToolbarSlideInShow(bottomToolbarContainer, runnable);
                } else if (!show && bottomToolbarContainer.getVisibility() == View.VISIBLE) {
                    AnimationUtil.bottomToolbarSlideOutHide(bottomToolbarContainer, runnable);
                } else {
                    AnimationUtil.showOrHideNoAnimation(bottomToolbarContainer, show && !showVerifyDialog);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
    }

    protected void showQuickOption(int optionId) {
        try {
            // Quick options are built once per id and reused. A null result is not cached, so
            // creation is tried again next time.
            QuickOptionAbstract option = quickOptionCache.get(optionId);
            if (option == null) {
                option = createQuickOptionInstance(optionId);
                if (option != null) {
                    quickOptionCache.put(optionId, option);
                }
            }
            if (option != null) {
                optionView.showQuickOption(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showReadModeInAnim(Runnable finishCallback) {
        AnimationUtil.titleFadeInShow(titleToolbar, finishCallback);
        AnimationUtil.titleFadeInShow(closeButton, null);
        AnimationUtil.titleFadeInShow(titleView, null);
        AnimationUtil.titleFadeInShow(bottomToolbarContainer, null);
    }

    protected void showReadModeOutAnim(Runnable finishCallback) {
        AnimationUtil.titleFadeOutHide(bottomToolbarContainer, null);
        AnimationUtil.titleFadeOutHide(titleToolbar, null);
        AnimationUtil.titleFadeOutHide(titleView, null);
        AnimationUtil.titleFadeOutInvisible(closeButton, null);
        // finishCallback is tied to the 350 ms background colour change, not to the fades.
        int appStyledThemeColor = getAppStyledThemeColor(activity);
        int color = activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color);
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(titleWrap, "backgroundColor", appStyledThemeColor, color);
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        // ArgbEvaluator blends each channel separately. Plain int interpolation of packed ARGB
        // values would pass through unrelated colours.
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != finishCallback) finishCallback.run();
            }
        });
        valueAnimator.start();
    }

    /**
     * The tip is shown only once. If the flag is already cleared, followingTask runs at once. With
     * a null activity nothing runs. Only the first button runs followingTask.
     */
    protected void showScrollWidthTwoFingerTipDialog(final Runnable followingTask) {
        if (activity != null) {
            if (!VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS)) {
                followingTask.run();
                return;
            }
            // The flag is cleared before the dialog is shown, so the tip is not repeated even if
            // the dialog is dismissed some other way.
            VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS, false);
            // 弹窗显示双指滑动条Dialog
            LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
            NightModeHelper.setViewNightMode(activity, lottieAnimationView, 0);
            lottieAnimationView.setImageAssetsFolder("images");
            lottieAnimationView.setAnimation("pdf_scroll_width_two_fingers_tutorial.json");
            // -1 repeats the tutorial animation until the dialog closes.
            lottieAnimationView.setRepeatCount(-1);
            lottieAnimationView.playAnimation();
            BottomTipDialog.showDialog(activity, lottieAnimationView, null,
                    activity.getString(R.string.yozo_ui_scrollwithdoublefinger_tip),
                    activity.getString(com.syrotro.appres.R.string.yozo_ui_know), null,
                    new BottomTipDialog.Callback() {
                        @Override
                        public void onBtn1Clicked() {
                            followingTask.run();
                        }

                        @Override
                        public void onBtn2Clicked() {
                        }
                    });
        }
    }

    protected void showSignMainOption() {
        //检查手势
        showScrollWidthTwoFingerTipDialog(new Runnable() {
            @Override
            public void run() {
            }
        });

        try {
            // If the value is null, unboxing throws and the catch skips the whole mode switch.
            Integer mode = (Integer) getActionValue(517);
            //除了签字模式，以及签字模式变成其他项模式，需要切换成默认释放的模式
            if (mode != 2) {
                performAction(481, null);
                OptionView.OptionInterface option = optionView.findMainOption(getSignMainOptionId());
                Integer defaultMode = getDefaultSignState(option);
                // With no default sign state, action 465 is given 0.
                if (defaultMode == null || defaultMode == -1) {
                    performAction(465, 0);
                }
            }
            onSignModeChanged(true);
            optionView.switchMainOption(getSignMainOptionId());
            optionView.setExpanded(false, false);
        } catch (Exception ignored) {
        }
    }

    protected void showSignMoreColor(final OptionView.OptionInterface option, int defaultColor) {
        ColorBarViewDialog dialog = new ColorBarViewDialog((AppFrameActivity) activity, defaultColor);
        dialog.setOnIsfColorChanged(new ColorBarViewDialog.IsfColorCallBack() {
            @Override
            public void onColorChanged(int color) {
                performAction(469, color);
                OptionView.OptionInterface callbackOption;
                // A null option means the option current at the time of the colour change is
                // refreshed.
                if (option == null) {
                    callbackOption = optionView.currentOption();
                } else {
                    callbackOption = option;
                }
                if (callbackOption instanceof SignOption) {
                    ((SignOption) callbackOption).refreshSignViewByState();
                }
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    @Override
    public void showSoftInput(Runnable runnable) {
        // The callback is registered before the keyboard is requested, so the visibility change is
        // not missed.
        if (runnable != null) onKeyboardVisibleCallbackOnce(runnable);
        performAction(585, null);
    }

    protected void showTaskBubble() {
        if (titleToolbar != null) {
            // The tip is delayed 500 ms after the call.
            titleToolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTaskTip();
                }
            }, 500);
        }
    }

    @Override
    public void showTaskTip() {
        super.showTaskTip();
        boolean isShow = false;

        // The tip needs the stored flag, no screen-read mode, and at least two tasks. The flag is
        // cleared only when a target view is found and the tip is actually shown.
        if (VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_SHOW_MULTI_TASK) && titleToolbar != null && activity != null) {
            if (!TalraVelHelper.isInTalraVelMode && (activity.getTaskSize() >= 2)) {
                isShow = true;
            }
            if (isShow) {
                View targetView = titleToolbar.getItemView(R.id.yozo_ui_toolbar_button_task);
                if (targetView == null) {
                    targetView = titleToolbar.getItemView(R.id.yozo_ui_toolbar_button_task_edit);
                }

                if (targetView != null) {
                    multiTaskToast = new VTipsPopupWindow.Builder(activity, null).build();
                    multiTaskToast.setHelpTips(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_multi_task));
                    multiTaskToast.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                    multiTaskToast.setFollowSystemColor(false);
                    // The popup sits 10 dp below the target view.
                    int dip = Utils.dip2px(OfficeBaseApplication.getInstance(), 10);
                    multiTaskToast.showPointTo(targetView, 0, dip);
                    VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_SHOW_MULTI_TASK, false);
                }
            }
        }
    }

    protected void showToastMessage(String msg) {
        showToastMessage(msg, 0, true, -1f);
    }

    protected void showToastMessage(String msg, float x) {
        showToastMessage(msg, 0, true, x);
    }

    /**
     * With cancelIfShow false, an existing toast is kept and the call does nothing. duration is in
     * milliseconds. A value of 0 or less leaves the LENGTH_SHORT timeout alone.
     */
    protected void showToastMessage(String msg, final long duration, boolean cancelIfShow, float x) {
        if (!cancelIfShow && topToast != null) return;
        // The pending cancel is removed first, so it cannot cancel the new toast early.
        if (cancelToast != null) handler.removeCallbacks(cancelToast);

        if (topToast != null) {
            topToast.cancel();
            topToast = null;
        }
        topToast = new Toast(activity);
        topToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);

        // 视图被移除后释放toast引用（仅在可访问toast视图的版本下）
        if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            topToast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    // The field is cleared only if it still holds this toast's view, so a newer
                    // toast is not dropped.
                    if (topToast != null && topToast.getView() == v) {
                        topToast = null;
                    }
                }
            });
        }
        topToast.show();
        if (duration > 0) {
            if (cancelToast == null) {
                // The runnable is created once and reused, so removeCallbacks can find the pending
                // instance.
                cancelToast = new Runnable() {
                    @Override
                    public void run() {
                        if (topToast != null) {
                            topToast.cancel();
                            topToast = null;
                        }
                    }
                };
            }
            handler.postDelayed(cancelToast, duration);
        }
    }

    protected void showToolbarItem(boolean show) {
        // A single flag shows one item group and hides the other.
        showToolbarItem(show, !show);
    }

    protected void showToolbarItem(boolean first, boolean second) {
        titleToolbar.setItemVisible(getTitleToolbarVisibleItem(true), first);
        titleToolbar.setItemVisible(getTitleToolbarVisibleItem(false), second);
    }

    protected void showToolbarItemBase(boolean show) {
        setTitleTextVisible(show);
    }

    /**
     * When the verify flag is set, the password is checked first. On success the layer is hidden,
     * read-only is cleared, the title is refreshed, and runnable is posted. A failed check does
     * nothing. A protected sheet is handled by dealProtectSheet. Otherwise runnable runs at once.
     */
    protected void showVerifyDialog(Runnable runnable, Runnable cancel) {

        if (showVerifyDialog) {
            CardView cardView = editPasswordLayer;

            performAction(445, new OpenPasswordPhoneVDialog.OnPasswordCheckedLister() {
                @Override
                public void onEditPasswordCanceled() {
                    if (cancel != null) {
                        cardView.post(cancel);
                    }
                }

                @Override
                public void onPasswordChecked(boolean isChecked) {
                    if (isChecked) {
                        cardView.setVisibility(View.GONE);
                        MainApp.getInstance().setReadonly(false);
                        if (titleView != null) {
                            Object value = getActionValue(626);
                            if (value instanceof File) {
                                titleView.setText(((File) value).getName());
                            }
                        }
                        showVerifyDialog = false;
                        if (null != runnable) cardView.post(runnable);
                    }
                }
            });
        } else if (isSSSheetProtected()) {
            dealProtectSheet(runnable);
        } else {
            if (runnable != null) runnable.run();
        }
    }

    protected void showWriteModeOutAnim(Runnable finishCallback) {
        AnimationUtil.titleFadeOutHide(optionView, null);
        AnimationUtil.titleFadeOutHide(titleToolbar, null);
        AnimationUtil.titleFadeOutHide(closeButton, null);
        int color = activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color);
        int appStyledThemeColor = getAppStyledThemeColor(activity);
        // This is the reverse of the read-mode colour change: from the edit colour to the theme
        // colour.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(titleWrap, "backgroundColor", color, appStyledThemeColor);
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != finishCallback) finishCallback.run();
            }
        });
        valueAnimator.start();
    }

    protected void stopTitleScrollAnimation() {
        if (titleScrollAnimator != null) {
            if (titleScrollAnimator.isRunning()) {
                titleScrollAnimator.cancel();
            }
            // The animator is cleared after cancelling, so titleScrollAnimationIsRunning reports
            // false.
            titleScrollAnimator = null;
        }
    }

    protected void switchReadMode() {
        switchReadEditMode(true);
        if (activity.getApplicationType() == 0) {
            Object activeSheet = getActionValue(605);
            // A sheet still being edited blocks read mode. The controller returns to edit mode and
            // the option panel stays visible.
            if (activeSheet instanceof SheetView && ((SheetView) activeSheet).isEditing()) {
                switchReadEditMode(false);
                return;
            } else {
                optionView.setVisibility(View.GONE);
            }
        } else {
            optionView.setVisibility(View.GONE);
        }

        showToolbarItem(true);
        optionView.setSoftInputVisible(false);
        onSwitchMode(true);
    }

    public void switchReadModeAnim() {
        // The flag blocks re-entry until the read-mode fade-in finishes. An editing sheet returns
        // before the flag is set.
        if (switchReadModeAnim) return;
        if (activity.getApplicationType() == 0) {
            performAction(266, null);
            Object activeSheet = getActionValue(605);
            if (activeSheet instanceof SheetView && ((SheetView) activeSheet).isEditing()) {
                return;
            } else {
                performAction(583, false);
            }
        }
        switchReadModeAnim = true;
        optionView.dismissSubQuickOption();
        showWriteModeOutAnim(new Runnable() {
            @Override
            public void run() {
                switchReadMode();
                String fileName = getFileName();
                // The text after the last dot is reported as the type. Example: "a.b.docx" gives
                // "docx". A name with no dot is reported whole.
                String[] arr = fileName.split("\\.");
                ReportHelper.reportFileSourceOpen(arr[arr.length - 1], "2");
                showReadModeInAnim(new Runnable() {
                    @Override
                    public void run() {
                        switchReadModeAnim = false;
                    }
                });
            }
        });
    }


    protected void switchWriteMode() {
        optionView.setVisibility(View.VISIBLE);
        showToolbarItem(false);
        WriteActionLog.onEvent(activity, "EDIT_MODE");
        ReportHelper.reportDocTypeOfIndex(activity.getApplicationType());
        switchReadEditMode(false);
        // The soft input is not shown for application type 2.
        if (activity.getApplicationType() != 2)
            optionView.setSoftInputVisible(true);
        onSwitchMode(false);
        if (activity.getApplicationType() == 0 && ((AppFrameActivity) activity).isShowFindLayout()) {
            ((AppFrameActivity) activity).hideFindLayout();
        }
    }

    protected boolean titleHasTranslation() {
        // The tag must hold a Boolean. It returns true when the title is slid up (negative
        // translation), or when it is at rest but marked hidden.
        boolean isShow = (boolean) titleWrap.getTag();
        float translationY = titleWrap.getTranslationY();
        return translationY < 0 || (translationY == 0 && !isShow);
    }

    protected boolean titleScrollAnimationIsRunning() {
        return titleScrollAnimator != null && titleScrollAnimator.isRunning();
    }
}

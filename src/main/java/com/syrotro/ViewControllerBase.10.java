package com.syrotro;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.popupwindow.setting.ContentFileSaveSettingToast;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.FavoriteGuideToast;
import emo.commonkit.image.ImageToFile;
import emo.main.ExportLongPictureView;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.thumbnail.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles application actions and value requests by numeric id. Any id not matched here goes to
 * the superclass.
 */
public abstract class ViewControllerBase extends ViewControllerAbstract
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback,
        OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener,
        BaseDialogFragment.Callback {
    /**
     * 是否导出单张图片
     */
    private boolean isExportSingleImg;

    ExportLongPictureView exportLongPictureView;


    Dialog dialog;
    boolean downloadFontSuccessful;

    protected boolean isInSelectRange;
    private ContentFileSaveSettingToast contentFileSaveSettingToast;

    private FavoriteGuideToast favoriteGuideToast;

    protected ViewAnimator titleWrap;
    protected float titleHeight;
    protected float titleScrollAnimatorVelocityY;

    protected ViewGroup officeViewContainer;
    protected OptionView optionView;

    protected Dialog oTherDlg;
    protected DialogFragment oTherDlgFragment;
    protected DialogFragment mMoreDlg;

    private View chartTitleWrapStatus;


    protected boolean needStartTitleScrollAnimation(final float velocityY) {
        if (velocityY == 0) {
            return false;
        }

        // Zero velocity never starts an animation. Otherwise it starts when none is running, or
        // when the new velocity points the other way from the running one. Running at +5 with new
        // +3 gives false; new -3 gives true.
        return !titleScrollAnimationIsRunning() ||
                !(velocityY > 0 && titleScrollAnimatorVelocityY > 0
                        || velocityY < 0 && titleScrollAnimatorVelocityY < 0);
    }


    /**
     * 设置officeViewContainer的滚动位置
     *
     * @param position y位置
     */
    protected void officeViewContainerSetScrollY(final int position, int... anim) {
        officeViewContainer.setScrollY(position);
    }


    @Override
    protected void onAppActionPerformed(int actionId, Object param) {
        switch (actionId) {
            case 728:

                performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                break;

            case 444:
                optionView.setExpanded(false, true);
                break;
            case 717:
                //滚动officeViewContainer到当前位置
                officeViewContainerSetScrollY(Math.round(Math.max((Integer) param, -titleHeight)),
                        15);
                // titleWrap's tag must already hold a Boolean; a null tag fails on unboxing here
                // and in the other places it is read.
                if (!(boolean) titleWrap.getTag() && !titleScrollAnimationIsRunning()) {
                    animationScrollTitle(1);
                }
                break;
            case 638:
                processFixEditingBounds();
                postFixEditingBounds((Runnable) param);
                break;
            case 727:
                if (isInSelectRange) {
                    break;
                }
                showVerifyDialog(new Runnable() {
                    @Override
                    public void run() {
                        ((AppFrameActivity) activity).hideFindLayout(false);
                        performToolbarEditItemClickedAnim((Runnable) param);
                    }
                }, null);

                break;
            case 729:
                if (isInSelectRange) {
                    break;
                }
                showVerifyDialog(new Runnable() {
                    @Override
                    public void run() {
                        ((AppFrameActivity) activity).hideFindLayout(false);
                        performToolbarEditItemClickedAnim((Runnable) param);
                    }
                }, null);
                break;
            case 740:
                showWriteModeOutAnim(new Runnable() {
                    @Override
                    public void run() {
                        switchReadMode();
                        showReadModeInAnim(null);
                    }
                });
                // 继续执行下一个分支，重置查找计数
            case 742:
                ((AppFrameActivity) activity).setVivoFindCounts(0, 0);
                break;
            case 716:
                // A null velocity counts as 0. needStartTitleScrollAnimation then returns false,
                // so no animation starts.
                Float yV = (Float) param;
                if (yV == null) {
                    yV = 0F;
                }
                if (!isReadViewMode()) {
                    break;
                }
                if (AnimationUtil.shouldUseAnimByVelocity(yV)
                        && needStartTitleScrollAnimation(yV)) {
                    animationScrollTitle(yV);
                }
                break;
            case 672:
                Object[] newParams = (Object[]) param;
                // param holds [readMode, visible]. A null readMode falls back to the current mode;
                // visible is passed on as given.
                final Boolean readMode = (Boolean) newParams[0];
                Boolean visible = (Boolean) newParams[1];
                changeTitleStyle(readMode != null ? readMode : isReadViewMode(), visible);
                break;
            case 671: {
                Dialog dialog = (Dialog) param;
                ((AppFrameActivity) activity).changeDialogStyleByOrientation(dialog);
            }
            break;
            case 670:
                Object[] resetDialogParam = (Object[]) param;
                ((AppFrameActivity) activity).setupDialog(resetDialogParam);
                break;
            case 751:
                if (optionView.isExpanded()) {
                    optionView.setExpanded(false);
                }
                break;
            case 766:
                ((AppFrameActivity) activity).hideFindLayout();
                break;

            case 860:
                ((AppFrameActivity) activity).setFindCountZero();
                break;
            case 746:
                showToastMessage((String) param);
                break;
            case 747:
                String message = (String) param;
                // The toast is shown 100 ms later through the handler, not in this call.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastMessage(message);
                    }
                }, 100);
                break;
            case 748: {
                // arr[0] is the message and arr[1] any Number, narrowed to a long duration.
                Object[] arr = (Object[]) param;
                showToastMessage((String) arr[0], ((Number) arr[1]).longValue(), false, -1.0f);
            }
            break;

            case 749:

                activity.onAppActionPerformed(749, param);
                break;
            case 832:
                if (downloadFontSuccessful) {
                    showDownloadSuccessfulDialog();
                }
                break;

            case 863:
                break;
            case 870:
                VivoUtils.clearXSpaceSign(activity.getIntent());
                break;
            case 892:
                isReadViewMode();
                break;
            case 480:
                showToastMessage(activity.getString(R.string.yozo_ui_file_export_pdf_success));
                ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                performAction(636, Boolean.FALSE);
                break;
            case 479:
                showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_save_sucess));
                String fileName = getFileName();
                // The last dot-separated part is reported as the suffix, so "a.b.docx" gives
                // "docx". A name without a dot reports the whole name. Trailing empty parts are
                // dropped by split, so "name." gives "name".
                String[] split = fileName.split("\\.");
                String s = split[split.length - 1];
                ReportHelper.fileSuffixEvent(s);
                break;
            case 878:
                if (param instanceof Dialog) {
                    ActivityStatusBarUtil.setupDisplayCutoutMode((Dialog) param, activity.getResources().getConfiguration());
                }
                break;
            case 889: {
                Object[] argv = (Object[]) param;
                ConfigurableTextHolder holder = (ConfigurableTextHolder) argv[0];
                holder.addView((View) argv[1], (AttributeSet) argv[2]);
            }
            break;
            case 891: {
                Object[] argv = (Object[]) param;
                ConfigurableTextHolder holder = (ConfigurableTextHolder) argv[0];
                holder.applyNewConfiguration((Configuration) argv[1]);
            }
            break;
            case 659:
                try {
                    isExportSingleImg = false;
                    ImageLoader.getInstance().clearCache();
                    MainApp.getInstance().removeLongPictureView();
                    ((AppFrameActivity) activity).setLongPictureViewShow(false);
                    MainApp.getInstance().setLongPicViewShow(false);
                    exportLongPicTitleHide();
                } catch (Exception e) {
                    // 忽略
                }

                break;
            case 658: {
                ArrayList<String> listImagePath = new ArrayList<>();
                listImagePath.add(MainApp.getInstance().getLongPicFilePath());
                // XSpace and safe-box files need a non-cancelable confirmation first. Sharing
                // happens only on the positive button; any other file is shared at once.
                if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                    VigourDialogBuilder viDeleteAlertBuilder = new VigourDialogBuilder(activity,
                            -1);
                    viDeleteAlertBuilder
                            .setTitle(com.syrotro.vivo.pdf.R.string.yozo_ui_print_remind)
                            .setMessage(VivoUtils.isXSpaceFile(activity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_share_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_share_to_safe_remind_content)
                            .setPositiveButton(com.syrotro.appres.R.string.yozo_ui_str_sure, (dialog, which) -> FileSystemShare.shareChooseSystemImageFiles("", isExportSingleImg ? exportLongPictureView.getSingleImgPathList() : listImagePath, activity))
                            .setNegativeButton(com.syrotro.upgrade.R.string.key_cancel, (dialog, which) -> dialog.dismiss());

                    Dialog viDeleteAlertDialog = viDeleteAlertBuilder.create();
                    viDeleteAlertDialog.setCancelable(false);
                    viDeleteAlertDialog.setCanceledOnTouchOutside(false);
                    viDeleteAlertDialog.show();
                } else
                    FileSystemShare.shareChooseSystemImageFiles("", isExportSingleImg? exportLongPictureView.getSingleImgPathList(): listImagePath, activity);
            }
            break;
            case 871:
                activity.setCacheFile(false);
                break;

            case 875:
                ((AppFrameActivity) activity).showToastMessage((String) param);
                break;

            case 874:
                try {
                    String currentFilePath = activity.yozoApplication.getFilePath();
                    boolean createEnable = true;
                    //临时目录下的文件不创建缩略图
                    if (currentFilePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
                        createEnable = false;
                    }
                    if(currentFilePath.contains(FileUtil.APP_TEMP_FILES_PATH)) {
                        createEnable = false;
                    }
                    if (createEnable) {
                        String md5 = FileUtil.getFileSignatureCode(currentFilePath);
                        //防止重复创建
                        String cachePath = BaseFileConfig.getThumbnailCachePath();
                        String path = cachePath + File.separator + md5;
                        File imgFile = new File(path);
                        if (!(imgFile.exists() && imgFile.canRead())) {
                            //docx、pptx、xlsx文件先尝试从压缩包中取缩略图，只按文件后缀判断
                            boolean needCreateSpecial = false;
                            String systemName = new File(currentFilePath).getName().toLowerCase();
                            if(systemName.endsWith(".docx") || systemName.endsWith(".pptx") || systemName.endsWith(".xlsx")) {
                                needCreateSpecial = true;
                            }
                            boolean specialCreated = false;
                            // Office Open XML names, matched by lowercase suffix only, first try
                            // the thumbnail stored in the archive. The current document is
                            // rendered only when that fails or the suffix does not match.
                            if(needCreateSpecial) {
                                boolean res = FileUtil.getThumbnailFromRar(currentFilePath,
                                        path);
                                if(res) {
                                    specialCreated = true;
                                }
                            }
                            if(!specialCreated) {
                                //从当前文档生成缩略图
                                Bitmap bitmap = MainApp.getInstance().getBrowserKit().getThumbnail(true);
                                if (bitmap != null) {
                                    ImageToFile.saveJPEGBitmap(bitmap, path);
                                    // The bitmap is recycled right after saving and must not be
                                    // used past this point.
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 902:
                if(param instanceof String){
                    View fitScreenRl = officeViewContainer.findViewById(R.id.a0000_fit_screen_ll);
                    // The overlay is inflated and faded in over 200 ms only the first time. Later
                    // calls just update the text and margin.
                    if (fitScreenRl == null) {
                        LayoutInflater.from(getActivity())
                                .inflate(R.layout.a0000_fit_screen_scale_value, officeViewContainer, true);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setFillAfter(true);
                        officeViewContainer.findViewById(R.id.a0000_fit_screen_ll).setAnimation(alphaAnimation);
                    }
                    TextView scale = officeViewContainer.findViewById(R.id.fit_screen_text);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scale.getLayoutParams();
                    // The negative scroll offset becomes the margin, cancelling the container's
                    // scroll. A scrollY of -120 gives a bottom margin of 120.
                    layoutParams.bottomMargin = -officeViewContainer.getScrollY();
                    scale.setLayoutParams(layoutParams);
                    scale.setText((String) param);
                }

                break;
            case 903:

                // The overlay is removed only if present, but param is forwarded to 901 either
                // way.
                if (officeViewContainer.findViewById(R.id.a0000_fit_screen_ll) != null) {
                    View viewById = officeViewContainer.findViewById(R.id.a0000_fit_screen_ll);
                    officeViewContainer.removeView(viewById);
                }
                performAction(901, param);
                break;
            default:
                super.onAppActionPerformed(actionId, param);
                break;
        }
    }

    @Override
    protected Object onAppRequestValue(int valueId, Object... params) {
        switch (valueId) {
            case 641:
                // A caller-supplied Rect is filled and returned; otherwise a new one is created.
                Rect rect = (params != null && params.length > 0) ? (Rect) params[0] : null;
                if (rect == null) {
                    rect = new Rect();
                }
                this.activity.findViewById(android.R.id.content)
                        .getGlobalVisibleRect(rect);
                return rect;
            case 715:
                // params must hold a Float followed by three Integers.
                return scrollToShowOrHideTitle((Float) params[0], (Integer) params[1], (Integer) params[2],
                        (Integer) params[3]);
            case 721:
                return AnimationUtil.shouldUseAnimByVelocity((Float) params[0]);
            case 888:
                AppCompatActivity holderActivity = (AppCompatActivity) params[0];
                return new ConfigurableTextHolder(holderActivity);
            case 890:
                return AppFrameViewFactory.createView(
                        (View) params[0],
                        (String) params[1],
                        (Context) params[2],
                        (AttributeSet) params[3]);
            case 723:
                final int scrollY = officeViewContainer.getScrollY();
                return (float) (scrollY * 1.0);
            case 724:
                // Nonzero only in read mode. With titleHeight 120 and translation -40, a false tag
                // gives 40 and a true tag gives -80.
                float titleScroll = 0;
                boolean flag = (boolean) titleWrap.getTag();
                float offset = titleWrap.getTranslationY();
                if (isReadViewMode()) {
                    if (!flag) {
                        //隐藏
                        titleScroll = -offset;
                    } else {
                        //出现
                        titleScroll = -(titleHeight + offset);
                    }
                }
                return titleScroll;
            case 756:
                // Both title queries tolerate a missing titleWrap, returning 0 and false.
                return titleWrap != null ? titleHeight : 0;
            case 755:
                return titleWrap != null && titleWrap.getVisibility() == View.VISIBLE;
            case 872:
                return FileUtil.createOrRenameFile(new File((String) params[0]));
            case 738:
                return FileUtil.getFileUri((Context) params[0], new File((String) params[1]));
            case 757:
                return getBottomBarHeight();
            case 873:
                return FileUtil.createOrRenameFile(new File((String) params[0]));
            case 739:
                return this.activity.isShowFindLayout();
            case 865:
                return this.activity.isCacheFile();
            case 866:
                return VivoUtils.isXSpaceFile(this.activity.getIntent());
            case 867:
                // A missing "file_id" extra passes -1 on. Both cases always return true.
                int xSpaceSwitchFileId = this.activity.getIntent().getIntExtra("file_id", -1);
                notifyXSpaceFile(xSpaceSwitchFileId, true);
                return true;
            case 868:
                int xSpacefileId = this.activity.getIntent().getIntExtra("file_id", -1);
                notifyXSpaceFile(xSpacefileId, false);
                return true;
            case 869:
                return getVivoSaveFilePath((String) params[0], (String) params[1]);
            default:
                return super.onAppRequestValue(valueId, params);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        performToolbarItemClicked(viewId);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateToolbarScreenOrientation(true);

        // Open dialogs are dismissed on every configuration change, not only on rotation.
        if (mMoreDlg != null && mMoreDlg.isVisible()) {
            mMoreDlg.dismiss();
        }
        if (oTherDlgFragment != null && oTherDlgFragment.isVisible()) {
            oTherDlgFragment.dismiss();
        }
        if (oTherDlg != null && oTherDlg.isShowing()) {
            oTherDlg.dismiss();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the option view is hidden only while the keyboard shows on a device
            // that is not folded. Otherwise its visibility is left as it was.
            if (activity.isKeyboardVisible()) {
                if (!DeviceInfo2.isFolded(activity)) {
                    if (optionView != null)
                        optionView.setVisibility(View.GONE);

                }
            }
        } else {
            if (!isInSelectRange) {
                setTitleViewVisibility(true);
            }
            if (optionView != null) {
                // This branch also hides the title, overriding the setTitleViewVisibility(true)
                // just above, so the two steps must stay in this order.
                if (isExportSingleImg || ((AppFrameActivity) activity).isLongPictureViewShow() || ((AppFrameActivity) activity).isShowSearchResult()) {
                    optionView.setVisibility(View.GONE);
                    setTitleViewVisibility(false);
                } else if (!isReadViewMode()) {
                    // A null status view counts as not visible.
                    if (chartTitleWrapStatus == null || chartTitleWrapStatus.getVisibility() != View.VISIBLE) {
                        optionView.setVisibility(View.VISIBLE);
                    } else {
                        optionView.setVisibility(View.GONE);
                    }
                } else {
                    optionView.setVisibility(View.GONE);
                }
            }
        }
        if (activity != null) {
            postSetShowOrHideTitleAndStatusBar();
            changeUIParams(newConfig.orientation);
            resetDialogPosition(newConfig.orientation);
            // 按当前标题栏的显示状态重设布局
            boolean titleVisible = (boolean) titleWrap.getTag();
            changeTitleAndOfficeLayoutParams(isReadViewMode(), titleVisible);

            //联动设置沉浸式
            handler.post(() -> {
                setReadModeStatusBarImmersion(titleVisible);
            });
        }
        //关闭收藏引导toast
        if (activity != null && favoriteGuideToast != null && favoriteGuideToast.isShowing()) {
            favoriteGuideToast.dismiss();
            // Cleared after dismissing so later checks skip the old toast.
            favoriteGuideToast = null;
        }
        closeMultiTaskToast();
        //竖转横、横转竖关闭toast
        if (contentFileSaveSettingToast != null && contentFileSaveSettingToast.isShowing()) {
            contentFileSaveSettingToast.dismiss();
            contentFileSaveSettingToast = null;
        }
    }

    @Override
    public void onCancelClicked() {
        // Cancelling a save drops every registered save listener, not just one.
        activity.yozoApplication.removeAllSaveLister();
    }


    protected void onAppSelectionChanged(int start, int end) {

    }

    protected void onBottomToolbarItemClicked(AbstractToolbar bottomBarRoot,
                                              int itemId) {
        // Type 0 reports as SS and 2 as PG; every other value reports as WP.
        int applicationType = activity.getApplicationType();
        ReportHelper.DocType docType;
        if (applicationType == 0) {
            docType = ReportHelper.DocType.SS;
        } else if (applicationType == 2) {
            docType = ReportHelper.DocType.PG;
        } else {
            docType = ReportHelper.DocType.WP;
        }
        String docTypeName = docType.getType();
        if (itemId == R.id.yozo_ui_bottom_toolbar_share) {
            //文件共享
            ReportHelper.reportDocFunctionThree(docTypeName, OS3_1Parameter.BottomFunction.SHARE.getName());
            String moreP6 = ReportHelper.BtnName.SHARE.getName();
            rpBtnPreview(moreP6, null);
            showMoreShareDialog();
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_search) {
            //查找
            ReportHelper.reportDocFunctionThree(docTypeName, OS3_1Parameter.BottomFunction.SEARCH.getName());
            String horiLv = ReportHelper.BtnName.SEARCH.getName();
            rpBtnPreview(horiLv, null);
            ((AppFrameActivity) activity).showFindLayoutAnimator(3);
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_sign) {
            // The steps are chained: read-mode exit animation, then the edit toolbar click, then
            // the write-mode entry animation. The sign option is posted so it runs after the
            // current message finishes.
            showReadModeOutAnim(new Runnable() {
                @Override
                public void run() {
                    performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                    showWriteModeInAnim(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(() -> showSignMainOption());
                        }
                    });
                }
            });
        }

    }


    protected void onBottomToolbarItemCheckedChanged(AbstractToolbar bottomBarRoot, int itemId, boolean isChecked) {
        if (itemId == R.id.yozo_ui_bottom_toolbar_screen_change_orientation) {
            setScreenOrientation(isChecked ? 0 : 1);
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_screen_lock_orientation) {
            // Locking orientation sends two reports, a jump event and a bottom-function event,
            // before the orientation is set.
            ReportHelper.reportDocJump(ReportHelper.BtnName.CLOSECONFIGURATIONCHANGED.getName(),
                    ReportHelper.currentDocType(),
                    null,
                    null,
                    null);
            int applicationType = activity.getApplicationType();
            ReportHelper.DocType docType;
            if (applicationType == 0) {
                docType = ReportHelper.DocType.SS;
            } else if (applicationType == 2) {
                docType = ReportHelper.DocType.PG;
            } else {
                docType = ReportHelper.DocType.WP;
            }
            ReportHelper.reportDocFunctionThree(docType.getType(), OS3_1Parameter.BottomFunction.CHANGE_CONFIG.getName());
            setScreenOrientation(isChecked ? 12 : 2);
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_favorite) {
            // A checked state maps to 1 and an unchecked state to 2.
            processFavorite(isChecked ? 1 : 2);
        }
    }

    @Override
    public void onExpandAnimator(boolean expanded, boolean animate, OptionView.AnimatorValueHolder holder) {}

    @Override
    public void onExpandAnimatorUpdated(OptionView.AnimatorValueHolder holder) {}
}

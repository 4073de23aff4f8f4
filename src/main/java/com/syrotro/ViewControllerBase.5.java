package com.syrotro;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.report.ReportHelper;
import com.syrotro.android.file.object.dao.DownloadFontInfo;
import com.syrotro.android.file.object.dao.FileFavoriteInfo;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.dialog.FileSaveCompletePhoneVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.favorite.FavoriteNotifyHelper;
import com.syrotro.office.IYozoApplication;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.InterceptTouchRelativeLayout;
import emo.main.ExportLongPictureView;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.main.thumbnail.MyPreviewAdapter;
import emo.utils.UiUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * 各个View的Controller基类,处理一些公共的view
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Handler.Callback,
        OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener,
        BaseDialogFragment.Callback {
    /**
     * 根布局
     */
    InterceptTouchRelativeLayout rootContainer;
    /**
     * 最上面的根布局,主要使用的部分:
     * 顶部菜单,标题
     */
    protected View titleContainer;

    protected OptionView optionView;
    protected ViewGroup bottomToolbarContainer;
    protected BottomToolbar bottomToolbar;


    protected float titleHeight;


    private GridView mGirdView;
    private GridView mPreviewGridView;
    TextView longPicSelectAll, longPicUnSelectAll, longPicSelect, longPicPreview;
    private MyPreviewAdapter myPreviewAdapter;

    /**
     * 判断自己选择了是否横竖屏
     */
    private boolean mIsLandscape;

    /**
     * 全选和取消全选按钮选择状态
     */
    private boolean isSelectNotAll;
    /**
     * 长图控件
     */
    ExportLongPictureView exportLongPictureView;
    private View longPictureView;
    /**
     * 选择的长图列表数据
     */
    private List<Integer> selectLongPicList;
    /**
     * 选择的长图列表数据---预览前数据备份，点击取消预览时使用
     */
    private List<Integer> selectLongPicListTmp;
    private Snackbar favoriteCompleteSnackbar;

    private boolean isExportSingleImg;

    private Runnable saveNoPictureRunnable;

    Dialog dialog;


    /**
     * Shows the title bar, then collapses the option view if it is expanded, otherwise checks
     * keyboard visibility. The runnable is posted rather than run directly, so it executes on a
     * later loop pass, after the title callback has returned. Any queued message 10007 is removed
     * before the title bar is shown.
     */
    private void postShowSoftInput(final Runnable runnable) {
        handler.removeMessages(10007);
        setShowOrHideTitleAndStatusBar(true, new Runnable() {
            @Override
            public void run() {
                if (optionView.isExpanded()) {
                    optionView.setExpanded(false, false, true);
                } else {
                    activity.isKeyboardVisible();
                }
                handler.post(runnable);
            }
        });
    }

    /**
     * 处理收藏状态
     */
    private synchronized void processFavorite(final int type) {
        final String filePath = activity.yozoApplication.getFilePath();
        new FavoriteNotifyHelper(activity, filePath, type, isFavorite -> {
            if (1 == type) {
                if (isFavorite) {
                    List<FileFavoriteInfo> favoriteInfoList = null;
                    try {
                        // A failed query leaves the list null, which is handled the same as
                        // finding no rows, so a record is still saved.
                        favoriteInfoList = LitePal.where("path = ?", filePath).find(FileFavoriteInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A record and hint are created only when no row exists for this path.
                    // Favoriting an already stored path adds no duplicate and shows nothing.
                    if (null == favoriteInfoList || 0 == favoriteInfoList.size()) {
                        FileFavoriteInfo saveFavoriteInfo = new FileFavoriteInfo(filePath);
                        saveFavoriteInfo.save();
                        //save success , show snack bar , enter system favorite page
                        String fileUriTag = ((AppFrameActivity) activity).getFileUriTag();
                        // The tutorial dialog needs a non-empty file URI tag and the sign flag
                        // still set. The flag is cleared below, so this dialog appears at most
                        // once and every later favorite uses the snackbar.
                        if (fileUriTag != null && !fileUriTag.isEmpty() && VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT)) {
                            //第一次收藏成功，弹出提示对话框
                            LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
                            NightModeHelper.setViewNightMode(activity, lottieAnimationView, 0);
                            // Only the "zh" language code selects the Chinese assets; every other
                            // locale falls back to the _en folder and animation.
                            String language = Locale.getDefault().getLanguage();
                            lottieAnimationView.setImageAssetsFolder(language.equals("zh") ? "first_favorite_images" : "first_favorite_images_en");
                            lottieAnimationView.setAnimation(language.equals("zh") ? "first_favorite_tutorial.json" : "first_favorite_tutorial_en.json");
                            lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                            lottieAnimationView.i();
                            BottomTipDialog.showDialog(activity, lottieAnimationView, activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_favorite_msg),
                                    null, activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_check_immediately), activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_know),
                                    new BottomTipDialog.Callback() {
                                        @Override
                                        public void onBtn1Clicked() {
                                            VivoUtils.skipVivoFileManagerFavorite(activity);
                                        }

                                        @Override
                                        public void onBtn2Clicked() {

                                        }
                                    });
                            VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT, false);
                        } else {
                            // LENGTH_INDEFINITE keeps the snackbar up until something dismisses
                            // it: the action click, the 2000 ms post below, or a type 2 call.
                            favoriteCompleteSnackbar = Snackbar.make(rootContainer, "",
                                    Snackbar.LENGTH_INDEFINITE);
                            FrameLayout.LayoutParams layoutParams_1;
                            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) favoriteCompleteSnackbar.getView();
                            // Padding and background are cleared so only the inflated custom
                            // layout is visible.
                            layout.setPadding(0, 0, 0, 0);
                            layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                            View customView = LayoutInflater.from(activity).inflate(R.layout.yozo_ui_snackbar_layout, null);
                            layoutParams_1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams_1.gravity = Gravity.CENTER_HORIZONTAL;
                            layout.addView(customView, layoutParams_1);

                            TextView snackbarTextView = customView.findViewById(com.syrotro.upgrade.R.id.snackbar_text);
                            snackbarTextView.setText(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_favorite_msg));
                            TextView snackbarActionTextView = customView.findViewById(com.syrotro.upgrade.R.id.snackbar_action);
                            snackbarActionTextView.setText(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_favorite_action_check));

                            // The snackbar's own content layout is its first child. Its bottom
                            // margin is 100 dp in pixels, for example 300 px at density 3.0.
                            final SnackbarContentLayout contentLayout = (SnackbarContentLayout) layout.getChildAt(0);
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                            lp.bottomMargin = DpPxUtils.dip2px(activity, 100.0F);
                            contentLayout.setLayoutParams(lp);
                            // Returning false for touches outside snackbar_layout lets them reach
                            // the views underneath. Touches inside the layout are consumed.
                            layout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    View snackbarLayout = v.findViewById(R.id.snackbar_layout);
                                    if (event.getX() < snackbarLayout.getLeft() || event.getX() > snackbarLayout.getRight() || event.getY() < snackbarLayout.getTop() || event.getY() > snackbarLayout.getBottom()) {
                                        return false;
                                    }
                                    return true;
                                }
                            });

                            customView.findViewById(com.syrotro.upgrade.R.id.snackbar_action).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            VivoUtils.skipVivoFileManagerFavorite(activity);
                                            favoriteCompleteSnackbar.dismiss();
                                        }
                                    });
                            favoriteCompleteSnackbar.show();
                            // The isShown check skips a snackbar that the action click or a type 2
                            // call has already dismissed.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (favoriteCompleteSnackbar != null && favoriteCompleteSnackbar.isShown()) {
                                        favoriteCompleteSnackbar.dismiss();
                                    }
                                }
                            }, 2000);
                        }
                    }
                }
            } else if (2 == type) {
                if (null != favoriteCompleteSnackbar) {
                    if (favoriteCompleteSnackbar.isShown()) {
                        favoriteCompleteSnackbar.dismiss();
                    }
                }
            } else if (type == 0) {
                // Views without a bottom toolbar leave it null, so the sync is skipped.
                if (null != bottomToolbar)
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_favorite, isFavorite);
            }
        }).connect();

    }

    /**
     * Does nothing when the container is null. The style update runs only after the container is
     * hidden.
     */
    private void hideBottomToolbar() {
        if (null != bottomToolbarContainer) {
            bottomToolbarContainer.setVisibility(View.GONE);
            changeBottomToolbarStyle();
        }
    }

    /**
     * Hides the share button row, shows the save and share layouts again, and makes the cancel,
     * select, select-all and unselect-all controls clickable. The title background becomes
     * transparent.
     */
    private void removeLongPicShareView() {
        View shareViewBackLayout = titleContainer.findViewById(R.id.yozo_export_long_picture_title);
        // consume clicks on the title area
        shareViewBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setVisibility(View.GONE);
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.VISIBLE);
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.VISIBLE);
        shareViewBackLayout.setBackgroundColor(MainApp.getInstance().getResources().getColor(com.syrotro.upgrade.R.color.a0000_transparent));
        titleContainer.findViewById(com.syrotro.upgrade.R.id.dialog_title_cancel).setClickable(true);
        titleContainer.findViewById(R.id.yozo_ui_export_long_picture_select).setClickable(true);

        longPicSelectAll.setClickable(true);
        longPicUnSelectAll.setClickable(true);
    }

    /**
     * Only dialogs that exist and are visible are moved. All of them use the title height
     * truncated to int as the bound, for example 56.8 becomes 56.
     */
    private void resetDialogPosition(int verticalOffset) {
        int bottomMax = (int) titleHeight;
        if (null != replaceFontDialog && replaceFontDialog.isVisible()) {
            replaceFontDialog.resetPosition(bottomMax);
        }
        if (null != downloadingDialog && downloadingDialog.isVisible()) {
            downloadingDialog.resetPosition(bottomMax);
        }
        if (null != reloadDialog && reloadDialog.isVisible()) {
            reloadDialog.resetPosition(bottomMax);
        }
    }

    /**
     * A null view is ignored. Otherwise the view must already have layout params.
     */
    private void resetViewLayoutHeight(View view, int height) {
        if (null != view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * For PUSH the document type goes in the third argument; for every other button it goes in the
     * second.
     */
    private void rpBtnPreview(String name, String value) {
        if (name.equals(ReportHelper.BtnName.PUSH.getName())) {
            ReportHelper.reportDocJump(name, null, ReportHelper.currentDocType(), value, null);
        } else {
            ReportHelper.reportDocJump(name, ReportHelper.currentDocType(), null, value, null);
        }
    }

    DownloadFontDialog replaceFontDialog, downloadingDialog, reloadDialog;

    DownloadFontInfo currentFontInfo;

    /**
     * One DownloadFontInfo instance is reused. Each call overwrites its path, status and date
     * ("yyyy-MM-dd" pattern) and saves it again.
     */
    private void saveCurrentFontInfo(int status) {
        if (currentFontInfo == null) {
            currentFontInfo = new DownloadFontInfo();
        }
        currentFontInfo.setPath(MainApp.getInstance().getFilePath());
        currentFontInfo.setStatus(status);
        currentFontInfo.setTime(TimeUtil.getCurrentDate("yyyy-MM-dd"));
        currentFontInfo.save();
    }

    /**
     * 隐藏标题栏和状态栏
     */
    private void setShowOrHideTitleAndStatusBar(boolean needAnimation, final Runnable finishedCallback) {
        if (!isEditViewMode() || activity.showFindLayout) {
            if (finishedCallback != null) {
                finishedCallback.run();
            }
            return;
        }
        boolean isFully = DeviceInfo2.isFolded(activity);
        AnimationScrollTitleCallback callback = new AnimationScrollTitleCallback() {
            @Override
            void onFinished(boolean isShow) {
                if (finishedCallback != null) {
                    finishedCallback.run();
                }
            }

            @Override
            void onCanceled() {
                if (finishedCallback != null) {
                    finishedCallback.run();
                }
            }
        };

        // The value is -1 only when animation is requested in landscape on a device that
        // DeviceInfo2 does not report as folded. Every other case passes 1.
        float animateY = (isFully || !needAnimation || UiUtil.isPortraitOrientation(activity)) ? 1 : -1;
        animationScrollTitle(animateY, true, callback);
    }

    /**
     * Empty defaults, so callers override only the events they need.
     */
    abstract static class AnimationScrollTitleCallback {
        void onFinished(boolean isShow) {
        }

        void onCanceled() {
        }
    }

    /**
     * An empty selection saves nothing. In single-image mode saveNoPictureRunnable is removed and
     * re-posted 500 ms later, so rapid taps leave only one pending run. For XSpace or safe box
     * files, saving waits for the remind dialog's confirmation. The XSpace message wins when both
     * checks match.
     */
    private void savePicture() {
        exportLongPictureView.setShareAndUnSave(false);
        if (selectLongPicList.size() == 0) {
            if (isExportSingleImg) {
                longPictureView.removeCallbacks(saveNoPictureRunnable);
                longPictureView.postDelayed(saveNoPictureRunnable, 500);
            }
            return;
        }

        if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
            PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                @Override
                public void confirmExport() {
                    longPicSave();
                }
            });
            printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_safe_remind_content);
            printRemindPhoneVDialog.showPrintRemindVDialog();
        } else {
            longPicSave();
        }
    }

    /**
     * Only scrolls in portrait. When the current index minus 1 plus the column count exceeds the
     * slide count, the scroll is bounded by the last slide. For example, with 10 slides, 3 columns
     * and index 9, 9 - 1 + 3 = 11 > 10. Otherwise the current index is scrolled to 2 px from the
     * top.
     */
    private void scrollGridView() {
        int slideCount = MainApp.getInstance().getSlideCount();
        int currentPageIndex = MainApp.getInstance().getCurrentPageIndex();
        if (!mIsLandscape) {
            boolean isSave = false;
            if (currentPageIndex - 1 + mGirdView.getNumColumns() > slideCount) {
                isSave = true;
            }
            if (!isSave) {
                mGirdView.smoothScrollToPositionFromTop(currentPageIndex, 2);
            } else {
                mGirdView.smoothScrollToPosition(currentPageIndex, (slideCount - 1));
            }
        }
    }

    /**
     * Emptiness is checked on MainApp's list, but the local selectLongPicList is what gets backed
     * up, previewed and written back. With an empty list nothing changes. Otherwise the selection
     * grid is swapped for the preview grid, and the save and share layouts replace the confirm
     * layout.
     */
    private void selectPictureConfirm() {
        List<Integer> slideSelectIndex = MainApp.getInstance().getSelectLongPicList();
        if (slideSelectIndex.size() == 0) {
            //未选择图片
        } else {
            int pageType = MainApp.getInstance().getAppType();

            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.VISIBLE);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.VISIBLE);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setVisibility(View.GONE);

            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.GONE);
            longPicPreview.setText(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_preview));
            longPicSelect.setVisibility(View.VISIBLE);
            longPicSelectAll.setVisibility(View.GONE);
            longPicUnSelectAll.setVisibility(View.GONE);
            mPreviewGridView.setVisibility(View.VISIBLE);

            // Clear plus addAll copies the elements, so later edits to selectLongPicList do not
            // change the backup.
            selectLongPicListTmp.clear();
            selectLongPicListTmp.addAll(selectLongPicList);
            setPreViewAdapterData(selectLongPicList);
            MainApp.getInstance().setSelectLongPicList(selectLongPicList);
        }
    }

    /**
     * Has no effect unless the option is a SignOption.
     */
    public static void setDefaultSignState(OptionView.OptionInterface optionInterface, int defaultSignState) {
        if (optionInterface instanceof SignOption) {
            ((SignOption) optionInterface).defaultSignState = defaultSignState;
        }
    }

    /**
     * Switches back to selection mode. The selection grid, confirm layout and confirm button are
     * shown; the preview grid, share buttons and save and share layouts are hidden. This is the
     * reverse of selectPictureConfirm.
     */
    private void setLongPicSelectAreaView() {
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).setVisibility(View.VISIBLE);
        }
        if (mPreviewGridView.getVisibility() == View.VISIBLE) {
            mPreviewGridView.setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The listener removes itself on its first completion, so it handles one save only. The write
     * log entry is made before the activity null check.
     */
    private void setNotCloseAfterSave() {
        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
            @Override
            public void saveCompleted(String path) {
                setWriteActionLog(path, true);
                if (activity != null && activity.yozoApplication != null) {
                    activity.yozoApplication.removeSaveListener(this);
                    // Cached non-XSpace files get the saved-hint dialog and lose the cache flag.
                    // XSpace files are updated with the intent's file_id, or -1 when the extra is
                    // absent. Exceptions there are printed, not thrown.
                    if (activity.isCacheFile()) {//处理缓存的文件
                        if (!VivoUtils.isXSpaceFile(activity.getIntent())) {
                            new FileSaveCompletePhoneVDialog(activity, new FileSaveCompletePhoneVDialog.Callback() {

                                @Override
                                public void checkNow() {
                                    VivoUtils.skipVivoNotes(activity);
                                }

                                @Override
                                public void sure() {

                                }
                            }, activity.getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();
                            activity.setCacheFile(false);
                        } else {
                            try {
                                int file_id = activity.getIntent().getIntExtra("file_id", -1);
                                updateXSpaceFile(path, file_id, false, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Indices become strings, for example [0, 3] becomes ["0", "3"]. A new adapter is built only
     * when the app type is 2; otherwise the current myPreviewAdapter is set again.
     */
    private void setPreViewAdapterData(List<Integer> selectLongPicList) {
        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < selectLongPicList.size(); i++){
            tempList.add(String.valueOf(selectLongPicList.get(i)));
        }
        int pageType = MainApp.getInstance().getAppType();
        if (pageType == 2) {
            myPreviewAdapter = new MyPreviewAdapter(activity, tempList, com.syrotro.upgrade.R.layout.ui_thumbnail_longpic_preview_grid_pg_item);
        }
        mPreviewGridView.setAdapter(myPreviewAdapter);
    }

    /**
     * The label is the left bracket string, then the selection count, then the right bracket
     * string.
     */
    private void setSelectLongPicCount() {
        ((TextView) longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure)).setText(
                activity.getResources().getString(R.string.yozo_long_picture_select_image_confirm_bracket_left)
                        + selectLongPicList.size() + activity.getResources().getString(R.string.yozo_long_picture_select_image_confirm_bracket_right));
    }

    /**
     * The branches differ only in clickability: the confirm layout is clickable only when
     * isSelectNotAll is false.
     */
    private void setSelectPicConfirmState() {
        if (isSelectNotAll) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setBackground(MainApp.getInstance().getResources().getDrawable(com.syrotro.upgrade.R.drawable.yozo_ui_export_longpic_pg_save_and_share));
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setClickable(false);
        } else {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setBackground(MainApp.getInstance().getResources().getDrawable(com.syrotro.upgrade.R.drawable.yozo_ui_export_longpic_pg_save_and_share));
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setClickable(true);
        }
    }

    /**
     * Same as the two-argument form with no finished callback.
     */
    private void setShowOrHideTitleAndStatusBar(boolean needAnimation) {
        setShowOrHideTitleAndStatusBar(needAnimation, null);
    }

}

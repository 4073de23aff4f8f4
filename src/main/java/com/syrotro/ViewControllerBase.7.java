package com.syrotro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import app.render.ArrayUtils;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.ui.dialog.FullScreenBaseDialog;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.vivo.office.R;
import com.syrotro.xspace.XSpaceUpdateHelper;
import com.syrotro.xspace.XSpaceUpdateListener;
import emo.commonkit.font.FontFileParseKit;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.utils.UiUtil;
import emo.wp.control.EWord;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import push.sdk.PushSdkHelper;
import app.sheet.keys.InCellEditor;
import app.util.ErrorLogger;

/**
 *      抽象视图控制器
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener,
        BaseDialogFragment.Callback
{
    private int currentScreenOrientation = -1;

    protected OptionView optionView;

    protected BottomToolbar bottomToolbar;

    protected ViewGroup officeViewContainer;

    protected ViewGroup bottomToolbarContainer;

    private TextView titleView;

    protected TextView zoomValueView;

    protected TextView pageNumberView;
    /**
     * 标题栏高度
     */
    protected float titleHeight;
    /**
     * 底部工具栏高度
     */
    protected float bottomToolbarHeight;
    /**
     * 标题过渡动画
     */
    protected ViewAnimator titleWrap;
    protected CardView editPasswordLayer;
    private ImageView closeButton;
    private ValueAnimator titleScrollAnimator;

    protected float titleScrollAnimatorVelocityY;

    protected boolean isInSelectRange;
    
    protected DialogFragment mMoreDlg;
    protected FileSaveRenameVDialog fileSaveRenameVDialog;
    private XSpaceUpdateHelper mXSpaceUpdateHelper;
    private List<LackFontBean> fontList;
    /**
     * 是否绑定推送sdk服务成功
     */
    private boolean mIsBindSuccess;

    DownloadFontDialog replaceFontDialog;
    DownloadFontDialog reloadDialog;
    DownloadFontDialog downloadingDialog;
    private VTipsPopupWindow multiTaskToast;

    private final boolean hasAutoSavePath;

    protected void closeMultiTaskToast() {
        // The toast is released after dismissal, so a later call does nothing until a new one is
        // shown.
        if (multiTaskToast != null && multiTaskToast.isShowing()) {
            multiTaskToast.dismiss();
            multiTaskToast = null;
        }
    }

    private void unbindPushSdk() {
        // Unbinding runs at most once per successful bind. The flag is cleared even when unbinding
        // throws, so a failure is not retried.
        if (mIsBindSuccess) {
            try {
                PushSdkHelper.getInstance().unbindSdk();
            } catch (Exception e) {
                Log.e("ViewControllerBase", "unbindSdk, exception.", e);
                ErrorLogger.logException("ViewControllerBaseunbindSdk, exception.", e);
                ArrayUtils.reportException(e);
            }
            mIsBindSuccess = false;
        }
    }
    
    protected void changeTitleAndOfficeLayoutParams(final boolean isReadViewMode, boolean toShow) {
        // The tag records the latest target state of the title.
        titleWrap.setTag(toShow);
        changeBottomToolbarScrollParam();

        // A landscape windowed activity always hides the status bar, whatever the title state.
        if (UiUtil.isLandscapeWindowed(activity)) {
            forceStatusBarShowOrHide(false);
        } else {
            forceStatusBarShowOrHide(toShow);
        }
    }

    private void startTitleScrollAnimation(float velocityY, AnimationScrollTitleCallback mCallback) {
        boolean isReadViewMode = isReadViewMode();
        float finalY, beforeY = titleWrap.getTranslationY();
        boolean toShow;
        if (velocityY > 0f) {
            toShow = true;
        } else if (velocityY < 0f){
            toShow = false; 
        } else {
            // With no fling speed the title snaps to whichever end is nearer. For example, with
            // titleHeight 120 a translation of -50 gives 50 <= 60, so it shows; -70 gives 70 > 60,
            // so it hides.
            toShow = -beforeY <= titleHeight / 2;
        }
        finalY = toShow ? 0 : -titleHeight;

        // Only outside read mode does a title already in place skip the animator and apply the
        // final layout directly.
        if (!isReadViewMode() && beforeY == finalY) {
            // 标题栏已在目标位置，无需动画
            changeTitleAndOfficeLayoutParams(isReadViewMode, toShow);
            if (mCallback != null) {
                mCallback.onFinished(true);
            }
        } else {
            titleScrollAnimator = ValueAnimator.ofFloat(beforeY, finalY);
            titleScrollAnimator.setDuration(activity.getResources().getInteger(
                    com.syrotro.appres.R.integer.yozo_ui_phone_title_slide_anim_duration));
            titleScrollAnimator.setInterpolator(AnimationUtils.loadInterpolator(activity,
                    com.syrotro.appres.R.anim.yozo_ui_toolbar_slide_interpolator));
            final boolean finalToShow = toShow;
            titleScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float top = (float) animation.getAnimatedValue();
                    titleWrap.setTranslationY(top);
                    
                    changeBottomToolbarScrollParam();
                    fixOfficeViewScrollY(finalToShow);
                }
            });
            titleScrollAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // The velocity stays non-zero only while an animation is actually running.
                    titleScrollAnimatorVelocityY = 0f;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    titleScrollAnimatorVelocityY = velocityY;
                    if (finalToShow) {
                        titleWrap.setVisibility(View.VISIBLE);

                        // The bottom toolbar only reappears in read mode, and not during range
                        // selection, the verify dialog or screen read mode.
                        if (isReadViewMode && !isInSelectRange && !showVerifyDialog && !WPTalraVelHelper.isInTalraVelMode) {
                            bottomToolbarContainer.setVisibility(View.VISIBLE);
                        }
                        changeEditPasswordLayoutScrollParam();
                        changeBottomToolbarScrollParam();
                    }

                    // Visible font dialogs slide together with the title.
                    if (replaceFontDialog != null && replaceFontDialog.isVisible()) {
                        replaceFontDialog.showAnimation(finalToShow);
                    }
                    if (downloadingDialog != null && downloadingDialog.isVisible()) {
                        downloadingDialog.showAnimation(finalToShow);
                    }
                    if (reloadDialog != null && reloadDialog.isVisible()) {
                        reloadDialog.showAnimation(finalToShow);
                    }
                    if (finalToShow && isReadViewMode) {
                        multiWindowStatusBarImmersion(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    titleScrollAnimatorVelocityY = 0f;
                    // The finished animator is dropped so it is not kept after completion.
                    titleScrollAnimator = null;
                    // After hiding, a negative container scroll left over from the title area is
                    // reset.
                    if (!finalToShow && officeViewContainer.getScrollY() < 0) {
                        resetNoTitleViewContainerScrollY();
                    }
                    changeTitleAndOfficeLayoutParams(isReadViewMode, finalToShow);
                    if (!finalToShow) {
                        titleWrap.setVisibility(View.GONE);
                        if (isReadViewMode) {
                            bottomToolbarContainer.setVisibility(View.GONE);
                        }
                        changeEditPasswordLayoutScrollParam();
                        changeBottomToolbarScrollParam();
                    }
                    
                    if (mCallback != null) {
                        mCallback.onFinished(finalToShow);
                    }
                    if (isReadViewMode && !finalToShow) {
                        multiWindowStatusBarImmersion(false);
                    }
                }
            });
            // In read mode a title already at its target still goes through the animator. end() on
            // an unstarted ValueAnimator runs onAnimationStart and onAnimationEnd at once, so
            // visibility, status bar and callback updates still happen without a visible slide.
            if (beforeY != finalY) {
                titleScrollAnimator.start();
            } else {
                titleScrollAnimator.end();
            }
        }
    }
    
    protected void animationScrollTitle(float velocityY) {
        animationScrollTitle(velocityY, false, null);
    }
    
    /**
     * forceShow bypasses the read-mode, find-layout and action-value checks. Every early return
     * reports onCanceled so the caller is never left waiting.
     */
    protected void animationScrollTitle(float velocityY, boolean forceShow, AnimationScrollTitleCallback mCallback) {
        boolean isReadViewMode = isReadViewMode();
        if (!forceShow) {
            if (!isReadViewMode || activity.isShowFindLayout()) {
                if (mCallback != null) {
                    mCallback.onCanceled();
                }
                return;
            }
            Object ret = YozoApplication.getInstance().getActionValue(518);
            if (ret instanceof Boolean && (Boolean)ret) {
                if (mCallback != null) {
                    mCallback.onCanceled();
                }
                return;
            }
        }
        if (mMoreDlg != null && mMoreDlg.isVisible()) {
            mMoreDlg.dismiss();
        }
        // Any running slide is stopped before a new one starts, so two animators never drive
        // titleWrap at the same time.
        stopTitleScrollAnimation();
        startTitleScrollAnimation(velocityY, mCallback);
    }
    
    abstract static class AnimationScrollTitleCallback {
        void onFinished(boolean toShow) {
        }
        void onCanceled() {}
    }
    
    protected void changeMenuBackgroundColor(int menuBackgroundColor) {
        titleWrap.setBackgroundColor(menuBackgroundColor);
    }

    protected void changeTitleStyle(boolean isReadViewMode, boolean isEditOptionStyle) {
        Resources resources = activity.getResources();
        if (isReadViewMode) {
            changeMenuBackgroundColor(getAppStyledThemeColor(activity));
            closeButton.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back);
            titleView.setTextColor(resources.getColor(com.syrotro.appres.R.color.yozo_ui_read_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(activity.getWindow(), false);
        } else {
            final int color = resources.getColor(isEditOptionStyle ? 
                    com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color
                    : com.syrotro.appres.R.color.yozo_ui_other_fullscreen_title_color);
            // Outside read mode the dark toolbar colours are applied 200 ms later through the
            // handler. Read mode applies its colours immediately.
            handler.postDelayed(()-> applyDarkToolbarTheme(color, resources), 200L);
        }
        ((AppFrameActivity)activity).updateStatusBarStyle();
        
    }

    /**
     * While the full screen dialog is shown the title uses the non-read style. On dismiss it
     * returns to the current mode with the edit option style.
     */
    public void changeTitleStyleForDialog(FullScreenBaseDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                changeTitleStyle(false, false);
            }
        });
        dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                changeTitleStyle(isReadViewMode(), true);
            }
        });
    }

    protected void changeEditPasswordLayoutScrollParam() {
        if (editPasswordLayer.getVisibility() == View.VISIBLE) {
            boolean toShow = titleWrap.getVisibility() == View.VISIBLE;
            float translateY = titleWrap.getTranslationY();
            
            // When the title is gone the layer is pinned to the parent top with no offset. When
            // the title is shown it follows the title's current translation.
            if (toShow) {
                toShow = true;
            } else {
                translateY = 0;
                toShow = false;
            }
            
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams) editPasswordLayer.getLayoutParams();
            // RelativeLayout.LayoutParams.getRule(int) exists only from API 23, so older releases
            // read the rules array instead. The layout params are only reset when the BELOW rule
            // disagrees with the wanted state.
            if (toShow != (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    layoutParams.getRule(RelativeLayout.BELOW) == titleWrap.getId()
                    : layoutParams.getRules()[RelativeLayout.BELOW] == titleWrap.getId())) {
                if (!toShow) {
                    layoutParams.removeRule(RelativeLayout.BELOW);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.BELOW, titleWrap.getId());
                }
                editPasswordLayer.setLayoutParams(layoutParams);
            }
            editPasswordLayer.setTranslationY(translateY);
        }
    }
    
    protected void changeOfficeViewLayoutParam(boolean clearMargin) {
        RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) officeViewContainer.getLayoutParams();
        if (clearMargin) {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Filling the parent moves the content up under the title area. For example, a
            // titleHeight of 55.6 scrolls the container to -56.
            officeViewContainerSetScrollY(Math.round(-titleHeight), 16);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.yozo_ui_app_frame_title_wrap);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.yozo_ui_app_frame_option_container);
            officeViewContainerSetScrollY(0, 17);
        }
        officeViewContainer.setLayoutParams(layoutParams);
    }
    
    protected void changeBottomToolbarScrollParam() {
        // The bottom toolbar moves in proportion to the title. For example, with titleHeight 100,
        // bottomToolbarHeight 60 and a title translation of -50, translateY is -30 and the toolbar
        // moves 30 px down, half way out.
        float translateY = (titleWrap.getTranslationY() / titleHeight) * bottomToolbarHeight;
        bottomToolbarContainer.setTranslationY(-translateY);
        
        boolean isVisible =
                bottomToolbarContainer != null && bottomToolbarContainer.getVisibility() == View.VISIBLE &&
                        bottomToolbarContainer.getTranslationY()==0;
        float pageTranslateY = isVisible ? bottomToolbarContainer.getTranslationY() : 0;
        pageNumberView.setTranslationY(
                Math.min(pageTranslateY, bottomToolbar.getHeight() - bottomToolbar.getPaddingTop()));

        float zoomTranslateY = pageTranslateY;

        if (isVisible) {
            int verticalBias =
                    Math.abs(activity.getResources()
                            .getDimensionPixelSize(R.dimen.yozo_ui_toast_margin_bottom_distance_controlbar));
            float offset = bottomToolbar.getHeight() - verticalBias;
            if (zoomTranslateY > offset) {
                zoomTranslateY = offset;
            }
        }
        zoomValueView.setTranslationY(zoomTranslateY);
        changeEditPasswordLayoutScrollParam();
    }
    
    protected void adjustLocationOnOptionExpanded() {
        // Application type 0 treats the active pane as a SheetView and type 1 as an EWord. Other
        // types do nothing.
        if (activity.getApplicationType() == 0) {
            SheetView sheetView = (SheetView) MainApp.getInstance().getActivePane();
            sheetView.scrollToChartSelection(0.2f);
        } else if (activity.getApplicationType() == 1) {
            EWord eWord = (EWord) MainApp.getInstance().getActivePane();
            eWord.adjustViewPosition();
        }
    }

    protected OptionAbstract createOptionInstance(int option) {
        return null;
    }

    protected QuickOptionAbstract createQuickOptionInstance(int option) {
        return null;
    }

    public abstract void addNewComment(Object data);

    public void close() {
        close(false);
    }

    /**
     * This does nothing once the activity is finishing or destroyed. Without force, each back
     * press first closes the find layout, then steps back inside the option panel, then collapses
     * it, and only then closes the document.
     */
    public void close(boolean force) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (force) {
                super.close(null);
                return;
            }
            if (!((AppFrameActivity) activity).hideFindLayout()) {
                if (optionView.isExpanded()) {
                    if (!optionView.optionBack()) {
                        optionView.setExpanded(false);
                    }
                } else {
                    super.close(null);
                }
            }
        }
    }
    
    public void closeNewFileSaveDlg() {
        if (fileSaveRenameVDialog != null) {
            fileSaveRenameVDialog.doDismiss();
        }
        
    }
    
    protected boolean checkScreenOrientation(int newori) {
        return this.currentScreenOrientation == newori;
    }
    
    protected int currentScreenOrientation() {
        return this.currentScreenOrientation;
    }
    
    protected void cellEnterEditing(boolean openEditLayout) {
        Object control = getActionValue(605);
        if (control == null) {
            return;
        }

        SheetView sheetView = (SheetView)control;

        /** 编辑临时状态 */
        final boolean editTemp = sheetView.isSelectedObjectEditing();
        
        // If the selected object is already being edited, only the soft keyboard is requested and
        // editing is not restarted.
        if (editTemp) {
            if (openEditLayout) {
                sheetView.showSoftInputForEditing();
            }
            return;
        }

        int row = sheetView.getActiveRow();
        int col = sheetView.getActiveColumn();
        // The active cell is scrolled into view before editing starts on it.
        sheetView.scrollToActiveCell(0.3f);

        sheetView.startEditing(row, col, true, false, openEditLayout);
        if(MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
            SimpleTextView editor = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
            String text = editor.getText();
            long start=((InCellEditor) sheetView.getCellEditor()).getStartOffset();
            // 光标移到单元格文本末尾
            long endPs = text.length() - 1 + start;
            editor.getCaret().moveCaretTo(endPs);
        }
    }

    private void updateXSpaceFile(String XSpaceUid, int fileId, boolean needClose, boolean needShare) {
        mXSpaceUpdateHelper = new XSpaceUpdateHelper(activity, XSpaceUid, fileId, new XSpaceUpdateListener() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void onUpdateSuccess() {
                // Update results arrive on the helper's callbacks and are posted to the handler.
                // The first argument is 0 on success and 1 on error, with errCode attached.
                handler.post(new XSpaceUpdateRunnable(0, needClose, needShare));
            }

            @Override
            public void onUpdateError(int errCode) {
                XSpaceUpdateRunnable xSpaceUpdateRunnable = new XSpaceUpdateRunnable(1, needClose, needShare);
                xSpaceUpdateRunnable.errorCode = errCode;
                handler.post(xSpaceUpdateRunnable);
            }
        });
        mXSpaceUpdateHelper.startUpdateFile();
    }

    protected AppFrameActivity castActivity() {
        return (AppFrameActivity)activity;
    }

    /**
     * 自定义字体排序
     */
    private void vivoFontSort() {
        // The font list is reordered in place. If the action value is not a Vector, fontList is
        // left unchanged.
        List<String> fontNameZhList = new ArrayList<>();
        List<String> fontNameEnList = new ArrayList<>();
        List<LackFontBean> tempList = new ArrayList<>();

        Object obj = getActionValue(730);
        if (obj instanceof Vector) {
            Vector fontVector = (Vector) obj;
            for (LackFontBean fontBean : fontList) {
                // Fonts without a download URL are left out of the name lists.
                if (fontBean.getDownloadUrl().isEmpty()) {
                    continue;
                }
                //映射
                fontBean.setFontNameZh(FontFileParseKit.mapLegacyFamilyName(fontBean.getFontName()));
                boolean isContain = fontVector.contains(fontBean.getFontNameZh());
                if (isContain) {
                    fontNameZhList.add(fontBean.getFontNameZh());
                } else {
                    fontNameEnList.add(fontBean.getFontNameZh());
                }
            }

            // Names found in the vector come first, sorted by Chinese collation. The other names
            // follow in their original order.
            Collections.sort(fontNameZhList, Collator.getInstance(Locale.CHINESE));
            fontNameZhList.addAll(fontNameEnList);

            // fontList is rebuilt by matching each sorted name back to its bean.
            for (int i = 0; i < fontNameZhList.size(); i++) {
                for (LackFontBean fontBean : fontList) {
                    if (fontNameZhList.get(i).equals(fontBean.getFontNameZh())) {
                        tempList.add(fontBean);
                    }
                }
            }

            fontList.clear();
            fontList.addAll(tempList);
        }
    }


    private void showBottomToolbar() {
        if (bottomToolbarContainer != null) {
            bottomToolbarContainer.setVisibility(View.VISIBLE);
            changeBottomToolbarStyle();
        }
    }

    private void showBottomToolbarIfNotNewFile(){
        // A new file never shows the bottom toolbar from here. The verify dialog or an automatic
        // save path also keep it hidden.
        if (isNewFile()){
            return;
        }

        if(bottomToolbarContainer != null && !showVerifyDialog && !hasAutoSavePath){
            bottomToolbarContainer.setVisibility(View.VISIBLE);
        }
    }


    private void confirmDownloadPrompt(SharePrefsHelper prompt, List<LackFontBean> fonts, DialogInterface dialog, int which) {
        // The prompt answer is stored before the download starts.
        prompt.setInt("download_prompt_new", 1);
        downloadingShow();
        downloadFont(fonts);
    }
}

package com.syrotro.vivo.txtreader;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.TransactionTooLargeException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.ImmersionBar;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.syrotro.EditableActivity;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.tool.StringUtil;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.PageTurnView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.widget.PermissionDialogPhone;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import java.util.Locale;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    private TxtMainActivityNormal instance;
    private boolean isCacheFile;
    private YozotxtLayoutMainBinding mBinding;
    private String mFileName;
    private String mFilePath;
    private String mFileUriTag;
    private TextView mFilenameView;
    private String mRealFilePath;
    protected int mScreenHeight;
    protected int mScreenWidth;
    private VTipsPopupWindow multiTaskToast;
    private PageTurnView pageTurnView;
    public PermissionDialogPhone permissionDialog;
    private int titleHeight;
    private TxtModel txtModel;
    private TxtScrollView txtScrollView;
    private boolean mNeedPublicSave = true;
    private boolean mIsWhiteList = false;
    private boolean mIsXSpaceFile = false;
    private boolean mIsXSpaceApp = false;
    private MDIAppFrameHelper mMDIHelper = null;
    private int bgColor = -1;
    private boolean mCreated = false;
    private int mParentTaskId = -1;
    private long startOpenTime = 0L;
    private int currentScreenOrientation;

    private void changeEditMode(boolean edit) {
        final AbstractToolbar yozotxtTitleToolbar = mBinding.yozotxtTitleToolbar;
        ContentDescriptionUtils.setTextViewType(yozotxtTitleToolbar);
        // The two toolbar item sets are swapped: read-mode items show only outside edit mode, and
        // edit-mode items only inside it.
        yozotxtTitleToolbar.setItemVisible(getTitleToolbarVisibleItem(true), !edit);
        yozotxtTitleToolbar.setItemVisible(getTitleToolbarVisibleItem(false), edit);

        mBinding.yozotxtBottomToolLayout.setVisibility(edit ? View.GONE : View.VISIBLE);
        changeBottomToolbarStyle();
        if (edit) {
            // Entering edit mode also hides the font zoom box, so it cannot stay open over the
            // editor.
            showZoomFontLayout(false);
        }

        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getResources().getConfiguration());
    }

    private void changeTitleIconMargin(boolean isSingleScreen, boolean isFullScreen) {
        final View returnView = mBinding.yozotxtTitleBarReturn;
        final View toolBarMenu = mBinding.yozotxtTitleToolbar;

        // The margins in dp are: single screen 30/30, otherwise wide screen 40/40, otherwise 19 at
        // the start and 20 at the end. Single screen takes precedence over wide screen.
        int startPadding = Utils.dip2px(this, isSingleScreen ? 30 : (isFullScreen ? 40 : 19));
        int endPadding = Utils.dip2px(this, isSingleScreen ? 30 : (isFullScreen ? 40 : 20));

        ViewGroup.MarginLayoutParams returnLayoutParams = (ViewGroup.MarginLayoutParams) returnView.getLayoutParams();
        // Layout params are reassigned only when the value changed, which avoids a relayout on
        // every call.
        if (returnLayoutParams.getMarginStart() != startPadding) {
            returnLayoutParams.setMarginStart(startPadding);
            returnView.setLayoutParams(returnLayoutParams);
        }

        ViewGroup.MarginLayoutParams toolBarMenuLayoutParams =
                (ViewGroup.MarginLayoutParams) toolBarMenu.getLayoutParams();
        if (toolBarMenuLayoutParams.getMarginEnd() != endPadding) {
            toolBarMenuLayoutParams.setMarginEnd(endPadding);
            toolBarMenu.setLayoutParams(toolBarMenuLayoutParams);
        }

        // The bottom toolbar gets 40dp side padding only on a wide screen; otherwise the padding
        // is reset to 0.
        final int padding = Utils.dip2px(this, isFullScreen ? 40 : 0);
        final View bottomToolBar = mBinding.yozotxtBottomToolLayout;
        bottomToolBar.setPadding(padding, bottomToolBar.getPaddingTop(), padding, bottomToolBar.getPaddingBottom());
    }

    private void changeTitleStyle(boolean read) {
        final Resources resources = getResources();
        final ImageView imageView = this.mBinding.yozotxtTitleBarReturn;
        final TextView textView = this.mBinding.yozotxtTitleBarText;
        final View titleBar = this.mBinding.yozotxtApplicationFrameTitleBar;
        final ConstraintLayout container = this.mBinding.yozotxtTitleBar;
        // Read mode passes false and edit mode passes true to both status bar helpers, matching
        // each mode's title bar background.
        if (read) {
            titleBar.setBackgroundResource(R.color.yozo_ui_txt_style_color_status_theme);
            imageView.setImageResource(R.drawable.yozo_ui_phone_toolbar_item_icon_back);
            textView.setTextColor(resources.getColor(R.color.yozo_ui_read_mode_title_text_color));

            StatusBarUtil.setStatusBarDarkTheme(this.getWindow(), false);
            ActivityStatusBarUtil.updateStatusBarStyle(this, false);
        } else {
            titleBar.setBackgroundResource(R.color.yozo_ui_edit_mode_style_color);
            imageView.setImageResource(R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark);
            textView.setTextColor(resources.getColor(R.color.yozo_ui_edit_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(this.getWindow(), true);
            ActivityStatusBarUtil.updateStatusBarStyle(this, true);
        }
    }

    private void changeZoomToastBottomMargin() {
        // The toast margin depends on whether the bottom tool bar is visible, so this must run
        // after that visibility changes.
        boolean isControlBarVisible = mBinding.yozotxtBottomToolBar.getVisibility() == View.VISIBLE;
        final int marginBottom = getResources()
                .getDimensionPixelSize(isControlBarVisible ? R.dimen.yozotxt_toast_margin_bottom_distance_controlbar : R.dimen.yozotxt_toast_margin_bottom_distance_without_controlbar);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBinding.yozotxtScalePercent.getLayoutParams();
        lp.bottomMargin = marginBottom;
        mBinding.yozotxtScalePercent.setLayoutParams(lp);
    }

    /**
     * Returns true only when the clipboard accepted the text.
     */
    private boolean copyText(String text) {
        boolean result = false;
        try {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("", text));
            result = true;
        } catch (RuntimeException e) { // 由于text可能过大，可能导致TransactionTooLargeException
            if (e.getCause() instanceof TransactionTooLargeException) {
                showToastMessage(getText(R.string.yozotxt_text_copy_too_large).toString());
            } else {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void create() {
        VivoUtils.dynamicSetTaskDescription(this);

        mIsXSpaceFile = VivoUtils.isXSpaceFile(getIntent());
        if (mIsXSpaceFile) {
            SystemConfig.NEED_AUTOSAVE = false;
        }
        try {
            mIsXSpaceApp = getIntent().getBooleanExtra("isXSpaceApp", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isYozoSetting = VivoUtils.readCommonFileSign(this,
                VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE);
        boolean isContentfileSetting = VivoUtils.readCommonFileSign(this,
                VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING);
        // Public save needs the public-save sign set and the content-file setting cleared. It is
        // then forced off below for a whitelisted caller, an XSpace file or an XSpace app.
        mNeedPublicSave = isYozoSetting && !isContentfileSetting;

        String openPackageName = "";
        try {
            // If the extra is absent this yields null rather than the empty default, and that null
            // is what reaches isWhiteListCalling.
            openPackageName = getIntent().getStringExtra("openPackageName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsWhiteList = VivoUtils.isWhiteListCalling(openPackageName);
        if (mIsWhiteList || mIsXSpaceFile || mIsXSpaceApp) {
            mNeedPublicSave = false;
        }
        mBinding = DataBindingUtil.setContentView(this, R.layout.yozotxt_layout_main);

        ActivityStatusBarUtil.setupStatusBarStyle2(this, new int[]{}
                , false);
        ActivityStatusBarUtil.setStatusBarShowOrHide(this, !UiUtil.isLandscape(this));

        TouchFeedback.AlphaLimit alphaLimit = new TouchFeedback.AlphaLimit() {
            @Override
            public float getViewAlphaMax(View v) {
                float alpha = 1.0f;
                // Only the two font buttons are capped. When disabled, touch feedback cannot raise
                // them above 0.4 alpha, so they keep looking disabled.
                if (v == mBinding.yozotxtFontReduce || v == mBinding.yozotxtFontPlus) {
                    final boolean enable = v.isEnabled();
                    alpha = enable ? 1.0f : 0.4f;
                }
                return alpha;
            }
        };
        TouchFeedback.attachAlphaFeedbackWithLimit(this, mBinding.yozotxtFontReduce, alphaLimit);
        TouchFeedback.attachAlphaFeedbackWithLimit(this, mBinding.yozotxtFontPlus, alphaLimit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.g0(false);
            immersionBar.N(R.color.yozo_ui_bottom_toolbar_bg_color);
            immersionBar.D();

            // Android 8.0 设置为明亮的导航栏模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                View decorView = window.getDecorView();
                // The current flags are read and OR-ed so the flags set by ImmersionBar above stay
                // in place.
                int ui = decorView.getSystemUiVisibility();
                ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                decorView.setSystemUiVisibility(ui);
            }
        }

        // In landscape the status bar is hidden; in portrait it is shown.
        forceStatusBarShowOrHide(!UiUtil.isLandscape(this));

        KeyboardCheckManager.assistActivity(this, this);

        int color = getResources().getColor(R.color.yozotxt_main_bg);
        bgColor = color;
        mBinding.yozotxtApplicationFrameContainer.setBackgroundColor(color);
        instance = this;
        initView();
        mBinding.yozotxtApplicationFrameTitleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                titleHeight = mBinding.yozotxtApplicationFrameTitleBar.getHeight();
                // The document is moved only when the title bar's height actually changed, so that
                // its top sits just under the title range.
                if (oldBottom - oldTop != bottom - top) {
                    setDocumentLayoutScrollY(-getTitleScrollRange(), Integer.valueOf(0));
                }

                // The listener removes itself, so titleHeight is captured and the document
                // re-offset only on the first layout pass after creation.
                mBinding.yozotxtApplicationFrameTitleBar.removeOnLayoutChangeListener(this);
            }
        });

        // mCreated is set before the file is opened, so code running during getAndOpenFile already
        // sees the activity as created.
        mCreated = true;

        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getResources().getConfiguration());

        // The open timer starts right before the file is requested, so layout and view setup above
        // are not counted.
        startOpenTime = System.currentTimeMillis();
        getAndOpenFile(getIntent());
    }

    private boolean checkScreenOrientation(int horizontal) {
        return horizontal == currentScreenOrientation;
    }

    private String checkTaskNum() {
        // Returns an empty string when there is no MDI helper.
        if (mMDIHelper != null) {
            return mMDIHelper.checkoutNum();
        }
        return "";
    }

    private void closeApp() {
        saveThumbnailToCache();
        String uri = mFileUriTag;
        // The quit tutorial is considered only for a real, non-cached, non-XSpace file with a URI.
        // Every other case closes the task at once.
        if (!mIsXSpaceFile && !isCacheFile() && uri != null && !uri.isEmpty()) {
            VivoUtils.SignDataType signDataType = VivoUtils.SignDataType.TYPE_QUIT_HINT;
            if (VivoUtils.readCommonFileSign(this, signDataType)) {
                LottieAnimationView animationView = new LottieAnimationView(this);
                NightModeHelper.setViewNightMode(this, animationView, 0);
                String language = Locale.getDefault()
                        .getLanguage();
                // Any language other than Chinese falls back to the English assets.
                animationView.setImageAssetsFolder(language.equals("zh") ? "first_quit_images" : "first_quit_images_en");
                animationView.setAnimation(language.equals("zh") ? "first_quit_tutorial.json" : "first_quit_tutorial_en.json");
                animationView.setRepeatCount(ValueAnimator.INFINITE);
                animationView.i();

                BottomTipDialog.showDialog(this, animationView, null, this.getResources()
                                .getString(R.string.yozo_ui_quit_hint), this.getResources()
                                .getString(R.string.yozo_ui_check_immediately), this.getResources()
                                .getString(R.string.yozo_ui_know),
                        new BottomTipDialog.Callback() {
                            @Override
                            public void onBtn1Clicked() {
                                VivoUtils.skipVivoFileManager(TxtMainActivityNormal.this, mFilePath, true);
                                mParentTaskId = -1;
                                finishAndRemoveTask();
                            }

                            @Override
                            public void onBtn2Clicked() {
                                finishAndRemoveTask();
                            }
                        });
                // The sign is cleared as soon as the dialog is shown, so the tutorial appears at
                // most once, whichever button is pressed.
                VivoUtils.writeCommonFileSign(this, signDataType, false);
            } else {
                finishAndRemoveTask();
            }
        } else {
            finishAndRemoveTask();
        }
    }

    private void closeMultiTaskToast() {
        if (multiTaskToast != null && multiTaskToast.isShowing()) {
            multiTaskToast.dismiss();
            // The reference is dropped only when the toast was showing; a hidden toast stays
            // referenced.
            multiTaskToast = null;
        }
    }

    private void contentFileSave(String filePath, Runnable callback) {
        mFilePath = filePath;
        // The real path is updated too, so later saves go to the newly chosen location.
        mRealFilePath = mFilePath;
        int index = mFilePath.lastIndexOf('/');
        // The name is the part after the last '/', e.g. "/sdcard/a/b.txt" gives "b.txt". A path
        // with no '/' is used whole.
        mFileName = index == -1 ? mFilePath : mFilePath.substring(index + 1);
        mFilenameView.setText(StringUtil.getNameWithoutDot(mFileName));
        txtModel.setFilePath(mFilePath);
        new SaveTask(null, callback).execute();
    }

    private void createScrollView() {
        mBinding.yozotxtBottomToolLayout.setVisibility(View.VISIBLE);
        try {
            txtScrollView = new TxtScrollView(this, txtModel, this, mScreenWidth, mScreenHeight);
            txtScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // -1, -1 adds the view as MATCH_PARENT in both dimensions.
            mBinding.yozotxtApplicationFrameContainer.addView(txtScrollView, -1, -1);
            setupScaleMotionProxy(mBinding.yozotxtApplicationFrameContainer, txtScrollView, true);
            updateSeekBarValue();
            txtScrollView.goToPage(0, 0, 0);
            txtScrollView.showDocument();
            txtModel.setMarkOffset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mFileUriTag != null &&!mFileUriTag.isEmpty()){
            firstShowSlidingToast();
        }
        showTaskBubble();
        processFavorite(0);
    }

    private void createTurnView() {
        try {
            pageTurnView = new PageTurnView(this, txtModel, this, mScreenWidth, mScreenHeight);
            mBinding.yozotxtApplicationFrameContainer.addView(pageTurnView);
            updateSeekBarValue();
            SharedPreferences pr = getPreferences(MODE_PRIVATE);
            long oldLength = pr.getLong(mFileName + "Length", 0);
            long fileLength = txtModel.getFileLength();
            // A saved position is restored only when the stored length equals the current file
            // length. A missing entry reads as 0, which matches only an empty file, and then
            // restores paragraph 0 and mark 0.
            if (oldLength == fileLength) {
                int firstPara = pr.getInt(mFileName + "FirstPara", 0);
                long markOffset = pr.getLong(mFileName + "MarkOffset", 0);
                txtModel.setFirstParaAndMark(firstPara, markOffset);
                int pagePosition = txtModel.getPageIndexByParaIndex();
                // The page image flag is reset before jumping, so the restored page is drawn fresh
                // rather than taken from an earlier image.
                pageTurnView.resetPageImageFlag();
                pageTurnView.gotoPage(pagePosition);
            } else {
                pageTurnView.gotoPage(0);
                txtModel.setMarkOffset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐私声明dismiss
     */
    private boolean dismissPrivacyDialog() {
        // Returns true only if a visible dialog was actually dismissed, so callers can tell
        // whether the event was consumed.
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            return true;
        }
        return false;
    }

    private void dispose() {
        if (txtModel != null) {
            txtModel.dispose();
        }

        if (pageTurnView != null) {
            pageTurnView.dispose();
        }

        // MainTool is always disposed, even when no model or page view was created.
        MainTool.dispose();
    }

    private void changeTitleBackButtonUIParams(View yozotxtTitleBarReturn, boolean isSingleScreen) {
        if (yozotxtTitleBarReturn != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) yozotxtTitleBarReturn.getLayoutParams();
            layoutParams.setMarginStart(getResources().getDimensionPixelSize(isSingleScreen ? R.dimen.yozo_title_tool_item_margin_start_land : R.dimen.yozo_title_tool_item_margin_start));
            // The back button is kept square: width and height come from the same dimension.
            layoutParams.height = layoutParams.width = getResources().getDimensionPixelSize(isSingleScreen ? R.dimen.yozo_title_tool_item_size_land : R.dimen.yozo_title_tool_item_size);
            yozotxtTitleBarReturn.requestLayout();
        }
    }

    private void changeUIParams(int configuration) {
        if (mBinding == null) {
            return;
        }

        // The title height follows the passed configuration, while the icon margins and item sizes
        // below follow the activity's current landscape state.
        final boolean single = UiUtil.isLandscapeOrientation(this, configuration);

        int titleHeight = getResources().getDimensionPixelSize(single ? R.dimen.yozo_ui_toolbar_height_land : R.dimen.yozo_ui_toolbar_height);
        final int paddingTop = getTitleWrapPaddingTop();
        titleHeight += paddingTop;

        ViewGroup.MarginLayoutParams titleBarLayoutParams = (ViewGroup.MarginLayoutParams) mBinding.yozotxtApplicationFrameTitleBar.getLayoutParams();
        // Both the layout height and the titleHeight field get the toolbar height plus the top
        // padding.
        titleBarLayoutParams.height = this.titleHeight = titleHeight;
        View titleBar = mBinding.yozotxtApplicationFrameTitleBar;
        titleBar.setPadding(titleBar.getPaddingLeft(), paddingTop, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBar.setLayoutParams(titleBarLayoutParams);

        final boolean isSingleScreen = UiUtil.isLandscape(this);
        changeTitleIconMargin(isSingleScreen, UiUtil.isWideScreen(this));

        changeTitleToolbarItemUIParams(isSingleScreen);

        changeBottomToolbarStyle();
    }

    private void changeTitleToolbarItemUIParams(boolean single) {
        final int size = getResources().getDimensionPixelSize(single ? R.dimen.yozo_title_tool_item_size_land : R.dimen.yozo_title_tool_item_size);
        ViewGroup.MarginLayoutParams returnLayoutParams =
                (ViewGroup.MarginLayoutParams) mBinding.yozotxtTitleBarReturn.getLayoutParams();
        returnLayoutParams.width = size;
        returnLayoutParams.height = size;
        TypedArray items = getResources().obtainTypedArray(R.array.yozo_ui_title_toolbar_items);
        // Each toolbar entry takes five array slots, and only the first slot of each group holds
        // the view id.
        for (int i = 0, length = items.length(); i < length; i += 5) {
            int id = items.getResourceId(i, 0);
            // A slot with no resource reads as 0 and is skipped, as is an id with no matching view
            // in the title bar.
            if (id > 0) {
                View child = mBinding.yozotxtApplicationFrameTitleBar.findViewById(id);
                if (child != null) {
                    ViewGroup.MarginLayoutParams childLayoutParams =
                            (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    childLayoutParams.width = size;
                    childLayoutParams.height = size;
                }
            }
        }

        // The TypedArray must be recycled after use; the items read above are not used past this
        // point.
        items.recycle();
    }

    /**
     * 控制显示/隐藏 缩放框
     */
    private void changeZoomLayoutVisibility(boolean show) {
        if (show) {
            // Showing the zoom layout needs a Boolean true tag; any other tag, or none, blocks it.
            // Hiding is always allowed.
            if (!(mBinding.yozotxtZoomFontLayout.getTag() instanceof Boolean)
                    || !(Boolean) mBinding.yozotxtZoomFontLayout.getTag()) {
                return;
            }
        }
        showZoomFontLayout(show);
    }

}

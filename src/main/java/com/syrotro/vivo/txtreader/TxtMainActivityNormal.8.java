package com.syrotro.vivo.txtreader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import push.sdk.PushSdkHelper;

import app.util.ErrorLogger;
import app.render.ErrorReporter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.ContentProviderFileUtil;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.tool.StringUtil;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener,
		TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener,
		Handler.Callback,
		UiUtil.DisplayCutoutModeListener,
		ActivityMultiWindowHelper.MultiWindowModeListener,
        EditableActivity, BaseDialogFragment.Callback {
    private boolean mIsTopStatusBarShow_VersionCodes30 = false;
    private boolean mIsWhiteList = false;
    private boolean mIsXSpaceFile = false;

    private String mFilePath;
    private String mFileName;
    private String mFileUriTag;
    private TextView mFilenameView;
    private boolean mIsXSpaceApp = false;//当前应用在X空间
    private boolean mIsShowTitleBar=true;
    private ValueAnimator titleScrollAnimator;
    private int titleHeight;

    private YozotxtLayoutMainBinding mBinding;

    private final Handler mHandler = new Handler(this);

    private TxtModel txtModel;

    private boolean mIsBindSuccess;
    private GetProviderFileTask mGetFileTask = null;

    /**
     * 缩放字体布局显示隐藏
     *
     * @param flag         显示/隐藏
     * @param useAnimation 是否使用动画
     */
    private void showZoomFontLayout(boolean flag, boolean useAnimation) {
        if (flag) {
            //初始化字体大小
            int fontSizeRemove = txtModel.getFontSize();
            mBinding.yozotxtFontSize.setText(String.valueOf(fontSizeRemove));
            mBinding.yozotxtZoomFontContainer.setContentDescription(getResources().getString(R.string.yozo_ui_content_description_font_size) + String.valueOf(fontSizeRemove));
            // Font size runs from 12 to 28. Each button is disabled at its bound and drawn at 0.4
            // alpha.
            mBinding.yozotxtFontPlus.setEnabled(fontSizeRemove < 28);
            mBinding.yozotxtFontReduce.setEnabled(fontSizeRemove > 12);
            mBinding.yozotxtFontPlus.setAlpha(mBinding.yozotxtFontPlus.isEnabled() ? 1.0f : 0.4f);
            mBinding.yozotxtFontReduce.setAlpha(mBinding.yozotxtFontReduce.isEnabled() ? 1.0f : 0.4f);
            // INVISIBLE, unlike GONE, keeps the layout measured, so the delayed block below can
            // read its width before revealing it.
            mBinding.yozotxtZoomFontLayout.setVisibility(View.INVISIBLE);
            mBinding.yozotxtZoomFontLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    View fontSizeButton = mBinding.yozotxtBottomToolBar.getItemView(R.id.yozo_ui_bottom_toolbar_font_size);
                    if (fontSizeButton != null) {
                        fontSizeButton.getGlobalVisibleRect(rect);
                    }
                    // If the toolbar button is missing or has no visible width yet, the layout
                    // stays invisible and its tag is left unchanged.
                    if (rect.width() == 0) {
                        return;
                    }

                    int buttonWidth = rect.width();
                    int zoomLayoutWidth = mBinding.yozotxtZoomFontLayout.getWidth();
                    int zoomContrainerWidth = mBinding.yozotxtZoomFontContainer.getWidth();
                    int topMargin = 0;
                    int leftValue = (zoomLayoutWidth - zoomContrainerWidth) / 2;
                    // This centres the container over the button. Example: rect.left 100, button
                    // 60, container 120, layout 160 gives leftValue 20 and leftMargin 100 - 30 -
                    // 20 = 50. The container then starts at 70, and its centre (130) matches the
                    // button's centre.
                    int leftMargin = rect.left + (buttonWidth - zoomContrainerWidth) / 2 - leftValue;
                    RelativeLayout.LayoutParams zoomFontLayoutParams = (RelativeLayout.LayoutParams) mBinding.yozotxtZoomFontLayout.getLayoutParams();
                    ViewGroup.LayoutParams zoomFontContainerParams = mBinding.yozotxtZoomFontContainer.getLayoutParams();
                    zoomFontLayoutParams.topMargin = topMargin;
                    zoomFontLayoutParams.leftMargin = leftMargin;
                    zoomFontContainerParams.height = 52;
                    // The container height is a fixed 52 dp, converted to pixels.
                    zoomFontContainerParams.height = DpPxUtils.dip2px(TxtMainActivityNormal.this, zoomFontContainerParams.height);
                    mBinding.yozotxtZoomFontContainer.setLayoutParams(zoomFontContainerParams);
                    mBinding.yozotxtZoomFontLayout.setLayoutParams(zoomFontLayoutParams);
                    setZoomFontLayoutVisibility(true, useAnimation);
                    mBinding.yozotxtZoomFontLayout.setTag(true);
                }
            }, 150);

            mBinding.yozotxtZoomFontContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the container are consumed so they never reach the document
                    // underneath.
                    return true;
                }
            });
        } else {
            setZoomFontLayoutVisibility(false, useAnimation);
            mBinding.yozotxtZoomFontLayout.setTag(false);
        }
        // The toolbar item is updated only when its checked state differs from flag.
        if (mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_font_size) != flag) {
            mBinding.yozotxtBottomToolBar.setItemChecked(R.id.yozo_ui_bottom_toolbar_font_size, flag);
        }
    }

    /**
     * Shrinks the window to 1x1 px at the top-start corner.
     */
    private void smallActivity() {
        Window window = this.getWindow();
        window.setGravity(Gravity.TOP | Gravity.START);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = 1;
        lp.height = 1;
        window.setAttributes(lp);
    }

    /**
     * 开始滚动调整顶部标题栏的位置
     *
     * @param toShow      是否显示标题栏
     * @param endCallback 动画完成回调
     */
    private void startTitleScrollAnimator(final boolean toShow, final Runnable endCallback) {
        final View mContentContainer = mBinding.yozotxtApplicationFrameContainer;
        float fromY = mBinding.yozotxtApplicationFrameTitleBar.getTranslationY();
        float toY = toShow ? 0f : -titleHeight;
        // When the bar is already at its target and edit mode is on, only the callback runs. None
        // of the end-of-animation status bar or zoom layout updates happen.
        if (fromY == toY && isInEditMode()) {
            if (endCallback != null) {
                endCallback.run();
            }
            return;
        }
        titleScrollAnimator = ValueAnimator.ofFloat(fromY, toY);
        titleScrollAnimator.setDuration(getResources().getInteger(R.integer.yozo_ui_phone_title_slide_anim_duration));
        titleScrollAnimator.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.yozo_ui_toolbar_slide_interpolator));
        titleScrollAnimator.addUpdateListener(animation -> onTitleScrollAnimationUpdate(mContentContainer, toShow, animation));

        titleScrollAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field here lets a null titleScrollAnimator mean that no title
                // animation is in progress.
                titleScrollAnimator = null;
                if (!mIsShowTitleBar) {
                    // After hiding, a negative scroll left over from the title space is reset to
                    // 0.
                    if (mContentContainer.getScrollY() < 0) {
                        setDocumentLayoutScrollY(0);
                    }
                }
                changeZoomLayoutVisibility(mIsShowTitleBar);
                // The status bar is shown only when the bar has scrolled into view and UiUtil does
                // not require the status bar to stay hidden.
                forceStatusBarShowOrHide(!UiUtil.shouldHideStatusBar(TxtMainActivityNormal.this) && toShow);
                if (!isInEditMode()) {
                    if (!mIsShowTitleBar) {
                        multiWindowStatusBarImmersion(false);
                    }
                }
                if (endCallback != null) {
                    endCallback.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // Immersion is switched on at the start of a show, but switched off only at the
                // end of a hide, so the status bar changes outside the bar's motion.
                if (!isInEditMode()) {
                    if (mIsShowTitleBar) {
                        multiWindowStatusBarImmersion(true);
                    }
                }
            }
        });
        // When fromY equals toY outside edit mode, end() still fires onAnimationEnd, so the status
        // bar, immersion and zoom layout updates run without any visible motion.
        if (fromY != toY) {
            titleScrollAnimator.start();
        } else {
            titleScrollAnimator.end();
        }
    }

    /**
     * Returns true when there is no task or it is not running. Otherwise it cancels the task with
     * interruption, blocks the calling thread for 200 ms, and returns false if the task is still
     * running after that.
     */
    private boolean stopGetFileTask() {
        if (mGetFileTask != null && mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetFileTask.cancel(true);
            try {Thread.sleep(200L);} catch (InterruptedException e) {}
            if (mGetFileTask == null || mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }
        }
        return true;
    }

    private void syncDownloadAndOpenContentFile(String strUri) {
        Intent intent = getIntent();
        final Uri uri = Uri.parse(strUri);
        String fileName = getFileName(strUri);
        mFilenameView.setText(StringUtil.getNameWithoutDot(fileName));
        mFileName = fileName;

        try{
            // Read access to the URI is granted to every activity that resolves this intent. A
            // SecurityException is only printed, and opening continues.
            final List<ResolveInfo> allResInfo = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo info : allResInfo){
                String packageName = info.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (SecurityException exception) {
            exception.printStackTrace();
        }

        String destPath = FileUtil.USER_TEMP_CONTENT_PATH;
        // Files from X space are copied under the app's own temp path instead of the user temp
        // path.
        if (mIsXSpaceFile) {
            destPath = FileUtil.APP_TEMP_FILES_PATH;
        }
        String suggestedName = null;
        try { // 优先获取suggested name
            suggestedName = intent.getStringExtra("FileName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "FileName" extra takes priority. The name taken from the URI is used when the extra
        // is null or empty.
        if (suggestedName == null || suggestedName.length() <= 0) {
            suggestedName = fileName;
        }
        // The fixed locale keeps the folder name independent of the device locale. The folder is
        // named to the second, so two opens within the same second share a directory.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        destPath += File.separator + f.format(new Date());

        // The tag is the MD5 of the full URI string, so the same URI always yields the same tag.
        mFileUriTag = FileUtil.getStringMD5(uri.toString());

        // Because && binds tighter than ||, this reads as (flag set && not an X space file && not
        // whitelisted) || app not in X space, so the flag is cleared whenever the app runs outside
        // X space, whatever the other three values are.
        if (VivoUtils.readCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED) && !mIsXSpaceFile && !mIsWhiteList || !mIsXSpaceApp) {
            VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED, false);
        }
        mGetFileTask = new GetProviderFileTask(this, uri, destPath, fileName, suggestedName);
        mGetFileTask.execute();
    }

    private void syncZoomToastBottomMarginWithBottomToolBar() {
        float marginBottomDistanceControlbar = getResources().getDimensionPixelSize(R.dimen.yozotxt_toast_margin_bottom_distance_controlbar);
        int marginBottom = mBinding.yozotxtBottomLayout.getHeight();
        float bottomMarginOffset = mBinding.yozotxtBottomLayout.getTranslationY();
        // The percent labels and the read FAB take the bottom layout's translation, so they move
        // with it as it slides.
        mBinding.yozotxtScalePercent.setTranslationY(bottomMarginOffset);
        mBinding.yozotxtDocumentPercent.setTranslationY(bottomMarginOffset);
        mBinding.yozotxtTalraVelFab.setTranslationY(bottomMarginOffset);
    }

    /**
     * True when the bar is shifted up, or when it is at 0 while it is meant to be hidden.
     */
    private boolean titleHasTranslation() {
        boolean toShow = mIsShowTitleBar;
        float fromY = mBinding.yozotxtApplicationFrameTitleBar.getTranslationY();
        return fromY < 0 || fromY == 0 && toShow == false;
    }


    private WindowInsets handleWindowInsets(View v, WindowInsets insets) {
        // On API 30 and above this records whether the status bar takes top space. Each new inset
        // event resets the 100 ms delay on message 40000, so a burst of insets yields a single
        // message.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // VERSION_CODES.R == API Level 30
            Insets typeInsets = insets.getInsets(WindowInsets.Type.statusBars());
            mIsTopStatusBarShow_VersionCodes30 = typeInsets.top > 0;
            mHandler.removeMessages(40000);
            mHandler.sendEmptyMessageDelayed(40000, 100);
        }
        // Handing the insets back to the view keeps its default inset handling.
        return v.onApplyWindowInsets(insets);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void toolTipNeedOpenSourceFile(String srcFilePath, String matchedFilePath, Uri uri, String md5, ContentProviderFileUtil.MatchingType matchingType) {
        Snackbar snackbar;
        FrameLayout.LayoutParams lp;
        // The snackbar is indefinite. Only the timers posted below or the action button dismiss
        // it.
        snackbar = Snackbar.make(findViewById(R.id.yozotxt_application_frame), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout;
        layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            // With TalkBack, the snackbar is hidden from accessibility. The title takes focus and
            // announces the message, the action and the tap hint instead.
            layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // 焦点移到标题栏并播报提示内容
            TextView titleView = findViewById(R.id.yozotxt_title_bar_text);
            titleView.requestFocus();
            titleView.announceForAccessibility(getResources().getString(R.string.yozo_ui_open_source_file_msg) + getResources().getString(R.string.yozo_ui_open_source_file_action) + getResources().getString(R.string.yozo_ui_content_description_tap_str));
        }
        final View notifyLayout = LayoutInflater.from(TxtMainActivityNormal.this).inflate(R.layout.yozo_ui_snackbar_layout, null);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(notifyLayout, lp);
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setText(getResources().getString(R.string.yozo_ui_open_source_file_msg));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_action)).setText(getResources().getString(R.string.yozo_ui_open_source_file_action));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setContentDescription(getResources().getString(R.string.yozo_ui_open_source_file_msg) +  getResources().getString(R.string.yozo_ui_open_source_file_action));

        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) layout.getChildAt(0);
        //设置Snackbar显示位置
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbarContentLayout.getLayoutParams();
        layoutParams.bottomMargin = DpPxUtils.dip2px(TxtMainActivityNormal.this,100);
        snackbarContentLayout.setLayoutParams(layoutParams);

        //触摸点位于提示布局内时消费事件
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.snackbar_layout);
                // Touches inside snackbar_layout, edges included, are consumed. Touches outside
                // return false so they reach the content below.
                if (event.getX() < view.getLeft() ||
                        event.getX() > view.getRight() ||
                        event.getY() < view.getTop() ||
                        event.getY() > view.getBottom()) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        notifyLayout.findViewById(R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.reportDocSixTen();
                ContentProviderFileUtil.MatchingFileInfo matchingFileInfo = ContentProviderFileUtil.getExistMatchingFile(uri, md5, matchingType);
                // With no existing match, the source is copied into the matched file's directory
                // under the source name. If createOrRenameSrcFile returns null, nothing is copied,
                // but the snackbar is still dismissed.
                if (matchingFileInfo == null) {
                    String short_name = new File(srcFilePath).getName();
                    String matchedDirPath = new File(matchedFilePath).getParent();
                    File destFile = new File(matchedDirPath + "/" + short_name);
                    String destFilePath = FileUtil.createOrRenameSrcFile(TxtMainActivityNormal.this, destFile);
                    if (destFilePath != null) {
                        CopyAndOpenFileTask task = new CopyAndOpenFileTask(TxtMainActivityNormal.this, srcFilePath, destFilePath, uri, md5, true);
                        task.execute();
                    }
                } else {
                    VivoUtils.openNewFile(TxtMainActivityNormal.this, matchingFileInfo.getFilePath(), mFileUriTag);
                }
                snackbar.dismiss();
            }
        });

        snackbar.show();
        final VivoUtils.SignDataType txtType = VivoUtils.SignDataType.TYPE_SOURCE_FILE_LONG_HINT;
        // With TalkBack, the hint always stays 5000 ms. Otherwise it stays 5000 ms while the
        // long-hint flag is set and 3500 ms after that.
        final boolean isLongHint = VivoUtils.readCommonFileSign(TxtMainActivityNormal.this, txtType);
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, 5000);
        } else {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, isLongHint ? 5000 : 3500);
        }
        // Clearing the flag after its first use means the longer duration applies only once.
        if (isLongHint) {
            VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this, txtType, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void toolTipPublicSaved() {
        Snackbar snackbar;
        FrameLayout.LayoutParams lp;
        snackbar = Snackbar.make(findViewById(R.id.yozotxt_application_frame), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout;
        layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // 焦点移到标题栏并播报提示内容
            TextView titleView = findViewById(R.id.yozotxt_title_bar_text);
            titleView.requestFocus();
            titleView.announceForAccessibility(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg) + getResources().getString(R.string.yozo_ui_content_description_view_now_button) + getResources().getString(R.string.yozo_ui_content_description_tap_str));
        }
        final View notifyLayout = LayoutInflater.from(TxtMainActivityNormal.this).inflate(R.layout.yozo_ui_snackbar_layout_public_saved, null);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(notifyLayout, lp);
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setText(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_action)).setText(getResources().getString(R.string.yozo_ui_content_file_public_saved_action));
        ((TextView) notifyLayout.findViewById(R.id.snackbar_text)).setContentDescription(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg) );

        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) layout.getChildAt(0);
        //设置Snackbar显示位置
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbarContentLayout.getLayoutParams();
        layoutParams.bottomMargin = DpPxUtils.dip2px(TxtMainActivityNormal.this,100);
        snackbarContentLayout.setLayoutParams(layoutParams);

        //触摸点位于提示布局内时消费事件
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.snackbar_layout);
                if (event.getX() < view.getLeft() ||
                        event.getX() > view.getRight() ||
                        event.getY() < view.getTop() ||
                        event.getY() > view.getBottom()) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        notifyLayout.findViewById(R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VivoUtils.skipVivoFileManager(TxtMainActivityNormal.this, mFilePath, true);
                snackbar.dismiss();
            }
        });
        snackbar.show();
        if (ContentDescriptionUtils.isTalkBackEnabled(TxtMainActivityNormal.this)) {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, 5000);
        } else {
            mHandler.postDelayed(() -> {
                if (snackbar.isShown())
                    snackbar.dismiss();
            }, 3500);
        }
    }

    private void unbindPushSdk() {
        // The flag is cleared even when unbinding throws, so a failed unbind is never retried.
        if (mIsBindSuccess) {
            try {
                PushSdkHelper.getInstance().unbindSdk();
            } catch (Exception e) {
                Log.e("TxtMainActivity", "unbindSdk, exception.", e);
                ErrorLogger.logException("TxtMainActivityunbindSdk, exception.", e);
                ErrorReporter.reportException(e);
            }
            mIsBindSuccess = false;
        }
    }
}

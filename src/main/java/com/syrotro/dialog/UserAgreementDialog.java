/*
 * Shows a bundled HTML page, either the privacy policy or the service agreement, full screen.
 * Static factories choose the asset from the device type, the phone flag and the ROM version.
 * initView switches to the Dark or light variant of the page by night mode and embeds an
 * HtmlPreviewView. 150ms later it reveals the root with a background fade and a slide-in. Back
 * plays the reverse animation and dismisses when the slide ends. Static flags record which page
 * was requested and pick the title. onDismiss clears the flags, and onDestroy clears the static
 * instance and releases the preview. Many overrides are empty, so those preview notifications are
 * ignored.
 */
package com.syrotro.dialog;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.syrotro.ui.device.DeviceInfo2;

import app.preview.HtmlPreviewView;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogWebviewNormalBinding;

import emo.main.SystemConfig;

public class UserAgreementDialog extends BaseFullScreenDialog implements IYozoApplication.OpenCallback {


    /**
     * Each factory sets one of these two flags without clearing the other, and onDismiss clears
     * both. If both are set, initView gives the service-agreement title priority.
     */
    public static boolean isVisableServiceAgreement = false;
    public static boolean isVisablePrivacyPolicy = false;
    /**
     * Holds the instance from the most recent factory call; each call overwrites it, and it is
     * cleared when that instance is destroyed.
     */
    public static UserAgreementDialog userAgreementDialog;
    /**
     * An asset path under /android_asset/. initView may swap it for its Dark variant in a local
     * copy, while the field stays unchanged.
     */
    private final String mFilePath;
    YozoUiDialogWebviewNormalBinding binding;

    private HtmlPreviewView htmlReadView;

    /**
     * Private, so instances come only from the two factories below.
     */
    private UserAgreementDialog(String filePath) {
        mFilePath = filePath;
        setStatusBarLight(true);
    }

    private void showContent() {
        binding.root.setVisibility(View.VISIBLE);
        showAnimation();
    }

    private void onBackClicked(View view) {
        hideAnimation();

    }

    private void hideAnimation() {
        // The background is set to a resource color and then animated from black to transparent
        // over 400ms. The real close happens in onAnimationEnd of the slide-out.
        binding.root.setBackgroundColor(getResources().getColor(R.color.yozo_ui_main_floatmenu_bg));

        ValueAnimator valueAnimator = ObjectAnimator.ofInt(binding.root, "backgroundColor", Color.BLACK, Color.TRANSPARENT);
        valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        valueAnimator.setDuration(400);
        // ArgbEvaluator blends each color channel separately; plain int interpolation would jump
        // through unrelated colors.
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.start();


        Animation leftOut = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_right_out);
        binding.contentView.startAnimation(leftOut);
        leftOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only here keeps the dialog open until the slide-out has finished.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private boolean isNightMode(Context context) {
        try {
            int flags = context.getResources().getConfiguration().uiMode;
            // 32 is Configuration.UI_MODE_NIGHT_YES. Any exception is logged and treated as light
            // mode.
            return ((flags & Configuration.UI_MODE_NIGHT_MASK) == 32);
        } catch (Exception exception) {
            Loger.e(exception.getMessage());
        }
        return false;
    }

    private void showAnimation() {
        // Black with alpha 0x4c, about 30% opacity, fading in over 350ms behind the sliding
        // content.
        int diffColor = 0x4c000000;
        ValueAnimator mValueAnimator = ObjectAnimator.ofInt(binding.root, "backgroundColor", Color.TRANSPARENT, diffColor);
        mValueAnimator.setDuration(350);
        mValueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        mValueAnimator.setEvaluator(new ArgbEvaluator());
        mValueAnimator.start();

        Animation rightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_right_in);
        binding.contentView.startAnimation(rightIn);
    }

    /**
     * Each call replaces the static instance. The first branch needs both a device type other than
     * 2 and the phone flag off. Otherwise ROM 14 or later gets the _four asset and anything older
     * gets the base asset.
     */
    public static UserAgreementDialog userPrivacyPolicy(Context context) {
        isVisablePrivacyPolicy = true;
        if (DeviceInfo.getCurrentDeviceType() != 2 && !SystemConfig.PHONE) {
            userAgreementDialog = new UserAgreementDialog("/android_asset/" + context.getString(R.string.yozo_ui_user_privacyPolicy_AtomNote));
        } else {
            if (DeviceInfo2.isRomAtLeast14()) {
                userAgreementDialog = new UserAgreementDialog("/android_asset/" + context.getString(R.string.yozo_ui_user_privacyPolicy_four));
            } else {
                userAgreementDialog = new UserAgreementDialog("/android_asset/" + context.getString(R.string.yozo_ui_user_privacyPolicy));
            }
        }
        return userAgreementDialog;
    }

    /**
     * Uses the same branching as userPrivacyPolicy, but for the service-agreement assets and flag.
     */
    public static UserAgreementDialog userServiceAgreement(Context context) {
        isVisableServiceAgreement = true;
        if (DeviceInfo.getCurrentDeviceType() != 2 && !SystemConfig.PHONE) {
            userAgreementDialog = new UserAgreementDialog("/android_asset/" + context.getString(R.string.yozo_ui_user_ServiceAgreement_AtomNote));
        } else {
            if (DeviceInfo2.isRomAtLeast14()) {
                userAgreementDialog = new UserAgreementDialog("/android_asset/" + context.getString(R.string.yozo_ui_user_ServiceAgreement_four));
            } else {
                userAgreementDialog = new UserAgreementDialog("/android_asset/" + context.getString(R.string.yozo_ui_user_ServiceAgreement));
            }
        }
        return userAgreementDialog;

    }

    @Override
    protected void initImmersionBar() {

    }

    @Override
    public void uploadThumbnail(boolean success) {

    }

    @Override
    public void deleteRecord(String filePath) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the root's animated color be the only backdrop.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_webview_normal, container, false);
        return binding.getRoot();
    }


    @Override
    protected void loadData() {
    }

    @Override
    protected View getBackBtnView() {
        return binding.iconBackIm;
    }

    @Override
    protected View getTitleView() {
        return binding.shareTitle;
    }

    @Override
    protected boolean shouldMatchDisplayCutoutMode(boolean showCutout) {
        return false;
    }

    @Override
    protected View[] getMatchCutoutModeViews() {
        return new View[]{binding.shareTitle, binding.mainLayout};
    }

    @Override
    protected void initView() {
        // showContent makes the root visible and starts the entry animation 150ms after initView.
        binding.getRoot().postDelayed(this::showContent, 150);
        try {
            String filePath = mFilePath;
            // pick the dark or light variant of the page for the current theme
            if (isNightMode(getContext())) {
                // Example: in night mode "policy.html" becomes "policyDark.html". In light mode
                // the check below turns "policyDark.html" back into "policy.html". A path already
                // in the right form is left as is.
                if (!filePath.endsWith("Dark.html")) {
                    filePath = filePath.replace(".html", "Dark.html");
                }
            } else {
                if (filePath.endsWith("Dark.html")) {
                    filePath = filePath.replace("Dark.html", ".html");
                }
            }
            htmlReadView = new HtmlPreviewView(getContext(), filePath, this);
            htmlReadView.setCallBack(new HtmlPreviewView.ScrollCallback() {
                @Override
                public void onCall(boolean canScrollVertically) {
                    // The divider under the title shows only while the page can scroll vertically.
                    binding.titleLine.setVisibility(canScrollVertically ? View.VISIBLE : View.INVISIBLE);
                }
            });
            binding.mainLayout.addView(htmlReadView);
            htmlReadView.loadDocument();
        } catch (RuntimeException e) {
            ToastUtil.showShort(getString(R.string.yozo_ui_already_open));
            dismiss();
        }

        binding.iconBackIm.setOnClickListener(this::onBackClicked);
        if (isVisableServiceAgreement) {
            getDialog().setTitle(getResources().getString(R.string.yozotxt_more_dialog_user_agreement));
        } else if (isVisablePrivacyPolicy) {
            getDialog().setTitle(getResources().getString(R.string.yozotxt_more_dialog_privacy));
        }
        // The base setup runs last, after the back button and title are wired.
        super.initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With dimAmount 0 the system adds no dimming, so the root's own animated color does the
        // dimming.
        window.setWindowAnimations(R.style.CancelAnimation);
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.dimAmount = 0f;
        getDialog().getWindow().setAttributes(wlp);
    }

    @Override
    public void createBitmap(Bitmap bitmap) {

    }

    @Override
    public void scrollView() {

    }

    @Override
    public void calculateCompleted(RectF rectF) {

    }

    @Override
    public void onPGEndPlaying() {

    }

    @Override
    public void callBack(int value, Object obj1, Object obj2) {

    }

    @Override
    public void layoutComplete(int height) {

    }

    @Override
    public void appViewCreated(int width, int height) {

    }

    @Override
    public void openCompleted(int status, String filePath) {

    }

    @Override
    public void closeFile() {

    }

    @Override
    public void saveCompleted(int status, String filePath) {

    }

    @Override
    public void recordFile(String filePath) {

    }

    @Override
    public void openInitView(int status) {

    }

    @Override
    public void openDownloadFile(String filePath) {

    }

    @Override
    public void openFileResult(int status) {

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both flags are cleared no matter which page was shown, so the next factory call starts
        // clean.
        isVisablePrivacyPolicy = false;
        isVisableServiceAgreement = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared only if it still points to this instance. A newer instance from
        // a later factory call keeps its reference.
        if (userAgreementDialog == this) {
            userAgreementDialog = null;
        }
        // htmlReadView stays null if initView never ran or failed before assigning it.
        if (htmlReadView != null) {
            htmlReadView.release();
        }
    }
}

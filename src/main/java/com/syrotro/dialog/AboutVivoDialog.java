/*
 * Shows a full-screen about page in a dialog window made transparent and undimmed, so the only
 * tint is the root view's animated background. onCreateView inflates the binding, and initView
 * wires the agreement links, the back button and the version label. 150 ms later the tint fades in
 * while the content slides in from the right. The back button runs the reverse, and dismiss is
 * called only when the slide-out animation ends. Orientation changes move the icon's top margin
 * and show or hide two spacer views, and each method that touches a view reads binding, so
 * onCreateView must have run first.
 */
package com.syrotro.dialog;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogAbout2Binding;
import com.syrotro.ui.widget.OnMultiClickListener;
import com.syrotro.utils.VivoUtils;

import emo.main.Utils;

import java.util.Objects;

/**
 * Full-screen about page that slides its content in from the right over a fading tint, and slides
 * it out before dismissing. Callers make instances only through newInstance, and the latest one
 * is kept in a static field until it is destroyed. The fragment manager rebuilds one through the
 * no-argument constructor, with the version and type saved in onSaveInstanceState.
 */
public class AboutVivoDialog extends BaseFullScreenDialog {
    /**
     * Appended after " V" in the version label; it comes from newInstance or, after re-creation,
     * from the "version" key, and stays null when the no-argument constructor runs without saved
     * state.
     */
    private String version;
    private int mType;
    /**
     * Set in onCreateView; a method that reads it before then throws a NullPointerException.
     */
    YozoUiDialogAbout2Binding binding;
    /**
     * Latest instance made by newInstance; each call replaces it, and onDestroy clears it only
     * while it still points at the dialog being destroyed.
     */
    private static AboutVivoDialog aboutVivoDialog;

    public AboutVivoDialog(){
        setStatusBarLight(true);
    }
    private AboutVivoDialog(String versionName, int type) {
        this.version = versionName;
        this.mType = type;
        setStatusBarLight(true);
    }

    /**
     * Runs from the 150 ms post in initView; the root is made visible before the animations start
     * so the fade and slide are seen.
     */
    private void showContent() {
        binding.root.setVisibility(View.VISIBLE);
        showAnimation();
    }

    /**
     * Reverses showAnimation: the 400 ms tint fade and the slide-out run together, and dismissal
     * waits for the slide-out, so the window stays until the content has left the screen.
     */
    private void hideAnimation() {
        binding.root.setBackgroundColor(getResources().getColor(R.color.yozo_ui_main_floatmenu_bg));
        // ArgbEvaluator is required because ofInt alone would interpolate the packed int and blend
        // the colour channels into each other. This fades from the shown 0x4C000000 tint to fully
        // transparent over 400 ms.
        ValueAnimator animator = ObjectAnimator.ofInt(binding.root, "backgroundColor", 0x4C000000, 0);
        // Cubic Bézier with control points (0.25, 0.1) and (0.25, 1), shared with showAnimation:
        // it starts quickly and eases into the end value.
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        animator.setDuration(400L);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();

        Animation anim_out = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_right_out);
        binding.contentView.startAnimation(anim_out);
        // Attached after startAnimation, which still works because the view runs the animation
        // from its next draw, so onAnimationEnd is still delivered.
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    protected void initImmersionBar() {

    }

    /**
     * Only way to get an instance carrying a version and type; the result is also kept in the
     * static field.
     */
    public static AboutVivoDialog newInstance(String versionName, int type) {
        aboutVivoDialog = new AboutVivoDialog(versionName, type);
        return aboutVivoDialog;
    }

    private void setTopBg(int id){
        binding.shareTitle.setBackgroundResource(id);
    }

    /**
     * Fades the root from transparent to 0x4C000000, black at alpha 76 of 255, about 30 percent,
     * over 350 ms while the content slides in; hideAnimation fades from that same value back to 0.
     */
    private void showAnimation() {
        ValueAnimator animator = ObjectAnimator.ofInt(binding.root, "backgroundColor", 0, 0x4C000000);
        animator.setDuration(350L);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_right_in);
        binding.contentView.startAnimation(animation);
    }

    @Override
    protected View getBackBtnView() {
        return binding.iconBackIm;
    }

    @Override
    protected View[] getMatchCutoutModeViews() {
        return new View[]{binding.shareTitle, binding.aboutContainer};
    }

    @Override
    protected View getTitleView() {
        return binding.shareTitle;
    }

    @Override
    protected boolean shouldMatchDisplayCutoutMode(boolean isInMultiWindowMode) {
        return false;
    }

    /**
     * The reveal is queued on the root first; listeners, labels and margins are then set, all
     * before the queued reveal runs 150 ms later.
     */
    @Override
    protected void initView() {
        binding.getRoot().postDelayed(() -> {
            showContent();
        }, 150L );
        // FILL_AND_STROKE also strokes each glyph outline, so the agreement text is drawn thicker,
        // like a bold face.
        binding.userAgreement.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        binding.userAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Both links show their dialog under the same "UserAgreementDialog" tag;
                // requireNonNull throws if the fragment has no activity at click time.
                DialogFragment dialog = UserAgreementDialog.userServiceAgreement(getContext());
                dialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(),"UserAgreementDialog");
            }
        });
        binding.privateAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                DialogFragment dialog = UserAgreementDialog.userPrivacyPolicy(getContext());
                dialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(),"UserAgreementDialog");
            }
        });

        // Gives the click action the goto string as its label, so screen readers announce it in
        // place of the plain click hint; the privacy link gets the same delegate.
        binding.userAgreement.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String redirect = getResources().getString(com.syrotro.office.base.R.string.yozo_ui_content_description_goto);
                AccessibilityNodeInfo.AccessibilityAction pdfAccessibilityAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, redirect);
                info.addAction(pdfAccessibilityAction);
            }
        });
        binding.privateAgreement.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String redirect = getResources().getString(com.syrotro.office.base.R.string.yozo_ui_content_description_goto);
                AccessibilityNodeInfo.AccessibilityAction pdfAccessibilityAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, redirect);
                info.addAction(pdfAccessibilityAction);
            }
        });
        // Joins the title string, " V" and the version, so version "x" ends the label in " Vx"; a
        // null version is printed as "null".
        binding.aboutVersion.setText(getString(R.string.yozotxt_more_dialog_version_title)+" V" + version);

        binding.iconBackIm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(final View v) {
                hideAnimation();
            }
        });
        setTopBg(R.color.yozo_ui_other_fullscreen_title_color);
        if (VivoUtils.isAtomNote(getContext())){
            binding.vivoDocument.setText(getContext().getResources().getString(R.string.yozo_ui_application_name_atom));
        }
        super.initView();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // Landscape is taken from the configuration orientation, as in onConfigurationChanged, and
        // gets the smaller 20 dp top margin for the icon.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Portrait keeps the layout's own margin on first show; only onConfigurationChanged sets
        // 86 dp, and the spacer views stay as the layout declares them until then.
        if (isLandscape){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.aboutIcon.getLayoutParams();
            layoutParams.setMargins(0, Utils.dip2px(getActivity(),20),0,0);
            binding.aboutIcon.setLayoutParams(layoutParams);
        }
        navigationBarColor = R.color.yozo_ui_bottom_toolbar_bg_color_about_dialog;
    }
    @Override
    protected void loadData() {}
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            version = savedInstanceState.getString("version");
            mType = savedInstanceState.getInt("type");
        }
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("version", version);
        outState.putInt("type", mType);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aboutVivoDialog == this) {
            aboutVivoDialog = null;
        }
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            binding.middleView.setVisibility(View.VISIBLE);
            binding.bottomMargin.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.aboutIcon.getLayoutParams();
            layoutParams.setMargins(0, Utils.dip2px(getActivity(),86),0,0);
            binding.aboutIcon.setLayoutParams(layoutParams);
        }
        else
        {
            binding.middleView.setVisibility(View.GONE);
            binding.bottomMargin.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.aboutIcon.getLayoutParams();
            layoutParams.setMargins(0, Utils.dip2px(getActivity(),20),0,0);
            binding.aboutIcon.setLayoutParams(layoutParams);
        }
        navigationBarColor = R.color.yozo_ui_bottom_toolbar_bg_color_about_dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the root's animated tint behind the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_about_2, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        window.setWindowAnimations(R.style.CancelAnimation);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.dimAmount = 0.0f;
        getDialog().getWindow().setAttributes(layoutParams);
    }
}

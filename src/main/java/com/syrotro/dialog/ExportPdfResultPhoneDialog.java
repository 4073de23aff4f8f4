/*
 * Shows the successful-export result as a full-screen DialogFragment with a title, a scrollable
 * message and two buttons, each of which dismisses the fragment and then calls the matching
 * Callback method. onCreateView inflates the view, onViewCreated captures the dialog window and
 * binds the views, and onStart sizes the layout and registers a global layout listener on the
 * message view. That listener and multi-window changes both rerun initLayout and, once the message
 * has lines, recompute the base layout height from the child views. The host must be an
 * AppCompatActivity because the constructor casts to it, and the callback must be set before a
 * button is tapped.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class ExportPdfResultPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private Window window = null;
    private View rootView = null;
    private Context context;
    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * Set by the constructor or setCallback; each button calls it after dismissing.
     */
    private Callback callback;

    private TextView title;
    private TextView message;
    private TextView look_over;
    private TextView cancel;
    private ScrollView scrollView;
    private LinearLayout btnLayout;
    private RelativeLayout baseLayout;
    /**
     * Counts global layout passes that ran after the message had lines; the listener removes
     * itself on the sixth such pass since onStart last reset it.
     */
    private int layoutCount = 0;
    private boolean result;

    public ExportPdfResultPhoneDialog(Activity context, boolean result, Callback callback) {
        this.activity = context;
        this.context = context;
        this.result = result;
        this.callback = callback;
        // Built with this fragment as its listener, so window mode changes arrive in
        // onMultiWindowModeChanged; onConfigurationChanged calls requestUpdate on it.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) context, this);
    }

    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // The helper gets the child views plus the current height, which initLayout may have just
        // set, and returns the height written back; callers run this only once the message reports
        // lines.
        layoutParams.height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, btnLayout, look_over, cancel, scrollView, message}, layoutParams.height);
        baseLayout.setLayoutParams(layoutParams);
    }

    private void setDisplayCutoutMode() {
        ActivityStatusBarUtil.setupDisplayCutoutModePhone(this);
    }

    private void setSelfNavigationBar() {
        // Window mode code 0 on a folded device takes the branch with an extra call driven by the
        // inverse of night mode; every other case makes only the call with the dialog background
        // color resource.
        if (UiUtil.getWindowModeCode(activity) == 0 && DeviceInfo2.isFolded(getContext())){
            ImmersionBar.with(this).P(!NightModeHelper.isNightMode(activity)).N(R.color._black_dialog_backgroud).D();
        }else {
            ImmersionBar.with(this).N(R.color._black_dialog_backgroud).D();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is removed only after the fragment is dismissed; onGlobalLayout may already
        // have removed it after six counted passes.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Sets the base layout's width, margins and sometimes height for the given window mode, then
     * makes the dialog window full width at the bottom. Portrait phone layouts get one width with
     * equal margins; otherwise mode 1 goes full width with 28 dp top and bottom margins, and any
     * other mode gets the other width and margins plus a fixed height and child margins.
     */
    protected void initLayout(int windowModeCode) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams lookParams = (LinearLayout.LayoutParams) look_over.getLayoutParams();
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (UiUtil.isPortraitPhoneLayout(activity)) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            layoutParams.setMargins(margin, margin, margin, margin);

        } else {
            if (windowModeCode == 1) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                layoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));

            } else {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                layoutParams.setMargins(margin, margin, margin, margin);
                // Fixed height in dp, 266 in portrait and 222 in landscape, converted to pixels
                // below; the landscape branch also uses tighter child margins, for example 13 dp
                // instead of 17 dp around each button.
                float wDp = 266;
                if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
                    wDp = 222;
                    btnParams.setMargins(0, DensityUtil.dp2px(11), 0, DensityUtil.dp2px(6));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
                    lookParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    cancelParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    scrollLayoutParams.setMargins(0, DensityUtil.dp2px(20), 0, 0);
                }else {
                    btnParams.setMargins(0, DensityUtil.dp2px(19), 0, DensityUtil.dp2px(12));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
                    lookParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    cancelParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    scrollLayoutParams.setMargins(0, DensityUtil.dp2px(24), 0, 0);
                }
                // Only this branch assigns a height; the other branches keep the earlier height,
                // which reCalculateLayoutHeight then starts from.
                layoutParams.height = DensityUtil.dp2px(wDp);
            }
        }
        baseLayout.setLayoutParams(layoutParams);

        // The window spans the full width, so the visible width and side gaps come from the base
        // layout params set above.
        WindowManager.LayoutParams winLayoutParams = window.getAttributes();
        winLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        winLayoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(winLayoutParams);
    }

    protected void initView() {
        title = rootView.findViewById(R.id.yozo_id_export_pdf_result_title);
        look_over = rootView.findViewById(R.id.yozo_id_export_pdf_look_over);
        cancel = rootView.findViewById(R.id.yozo_id_export_pdf_cancel);
        message = rootView.findViewById(R.id.yozo_id_export_pdf_message);
        scrollView = rootView.findViewById(R.id.yozo_id_export_pdf_result_scroll_view);
        btnLayout = rootView.findViewById(R.id.yozo_id_export_pdf_result_btn_layout);
        baseLayout = rootView.findViewById(R.id.yozo_id_export_pdf_result_layout);
        ContentDescriptionUtils.setUnImportantDistrict(title);

        // setMsg writes to the title view, so the success string is shown in the title.
        setMsg(context.getResources().getString(R.string.yozo_export_pdf));
        look_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fragment is dismissed before the callback runs, so the callback sees it
                // already dismissed.
                ExportPdfResultPhoneDialog.this.dismiss();
                callback.onConfirmClicked();
            }
        });
        TouchFeedback.attachAlphaFeedback(context,look_over);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportPdfResultPhoneDialog.this.dismiss();
                callback.cancel();
            }
        });
        TouchFeedback.attachAlphaFeedback(context,cancel);

        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(message, 55);
        VivoPhoneToolsUtil.setFontWeight(look_over, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);
        // Only on API 26 and later; the flag is ORed into the current system UI visibility bits,
        // so flags already set stay in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            int option = decorView.getSystemUiVisibility();
            int pre_nav_bar_button_color = 0x00000010;
            option = option | pre_nav_bar_button_color;
            decorView.setSystemUiVisibility(option);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        multiWindowHelper.requestUpdate();
        setDisplayCutoutMode();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies the style only if it is set before the dialog is created, hence
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_export_pdf_result_phone, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // The line count stays 0 until the message has been laid out, so earlier passes are
        // ignored and not counted.
        if (message.getLineCount() > 0) {
            layoutCount++;
            // Each counted pass resets widths and margins first, so in the fixed-height branch the
            // height is reset to its dp value before the recalculation adjusts it.
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            if (layoutCount > 5) {
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Uses the mode code delivered by the helper rather than querying UiUtil again.
     */
    @Override
    public void onMultiWindowModeChanged(int windowModeCode, int decorViewWidth,
                                         int decorViewHeight, int dialogWidth, int dialogHeight, int windowingMode) {
        initLayout(windowModeCode);
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setDisplayCutoutMode();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Decor padding is zeroed before sizing, so the base layout margins are the only inset
        // applied here.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Reset so every start gets a fresh budget of six counted layout passes before the
        // listener removes itself.
        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setDisplayCutoutMode();
        setSelfNavigationBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // window is assigned here, and initView, initLayout and onStart all use it, so this must
        // run before any of them.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null){
            decorView.setEnabled(false);
        }
        // Fragment-level setCancelable blocks the back key and outside touches are disabled too,
        // so the two buttons are the only exits.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
        
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMsg(String msg) {
        title.setText(msg);
    }

    public void setTitle(String msg) {
        title.setText(msg);
    }

    public interface Callback{
        void onConfirmClicked();
        void cancel();
    }
}

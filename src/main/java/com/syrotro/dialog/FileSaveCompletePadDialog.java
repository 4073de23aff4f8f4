/*
 * Shows a centered notice that a file was saved, with the path in the message and two buttons that
 * each dismiss the dialog and then report the choice through Callback. The activity comes from the
 * four-argument constructor or, when the fragment manager recreates the fragment through the empty
 * constructor, from onAttach, while filePath and canCancel are carried across through the saved
 * state. onCreateView inflates the view, onViewCreated stores the window and wires the buttons,
 * and initLayout sizes the card. initLayout runs on onStart and again whenever the multi-window
 * helper reports a mode change; configuration changes ask the helper to re-check.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class FileSaveCompletePadDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener {

    /**
     * Set once, by the constructor or by onAttach, and used for device and layout checks in
     * initLayout.
     */
    private Activity activity;
    private Context context;
    private Callback callback;
    private ActivityMultiWindowHelper multiWindowHelper;
    private String filePath;
    private boolean canCancel;
    private RelativeLayout baseLayout;
    /**
     * Assigned in onViewCreated; onStart and initLayout dereference it, so both depend on that
     * callback having run.
     */
    private Window window = null;
    private View rootView = null;

    public interface Callback {

        void sure();

        void checkNow();
    }

    /**
     * Used on recreation; activity and helper then come from onAttach, the two flags from
     * onCreate, and callback stays null.
     */
    public FileSaveCompletePadDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Skips setup when the full constructor already supplied the activity, so the helper is
        // built only once per instance.
        if (activity == null) {
            activity = (Activity) context;
            this.context = context;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
        outState.putBoolean("canCancel", canCancel);
    }

    /**
     * Casts to AppCompatActivity for the helper, so a plain Activity throws ClassCastException
     * here.
     */
    public FileSaveCompletePadDialog(Activity activity, Callback callback, String filePath, boolean canCancel) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        this.filePath = filePath;
        this.canCancel = canCancel;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    /**
     * Chooses card width, margins and inner spacing in three cases: a folded device (narrowed
     * further for a portrait phone layout), windowMode 1, which spans the full width with 28dp top
     * and bottom margins, and otherwise the normal width with tighter spacing in landscape.
     * windowMode 1 leaves the title and button spacing as set by the layout or a previous call.
     * Height is 360dp in every case, and the window is made full-width and centered.
     */
    protected void initLayout(int windowMode) {
        int widthPixel;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // Reads views from rootView and uses baseLayout, which initView assigns, so initView must
        // have run before this.
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_file_save_complete_title).getLayoutParams();
        LinearLayout.LayoutParams sureLayoutParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_file_save_complete_check_now).getLayoutParams();
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_file_save_complete_sure).getLayoutParams();
        if (DeviceInfo2.isFolded(activity)) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            widthPixel = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            layoutParams.setMargins(widthPixel, widthPixel, widthPixel, widthPixel);
            if (UiUtil.isPortraitPhoneLayout(activity)) {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                widthPixel = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
                layoutParams.setMargins(widthPixel, widthPixel, widthPixel, widthPixel);
            }
            titleParams.setMargins(0, DensityUtil.dp2px(40), 0, 0);
            sureLayoutParams.setMargins(0, DensityUtil.dp2px(40), 0, 0);
            btnParams.setMargins(0, DensityUtil.dp2px(34), 0, DensityUtil.dp2px(29));
        } else {
            if (windowMode == 1) {
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            } else {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                widthPixel = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                layoutParams.setMargins(widthPixel, widthPixel, widthPixel, widthPixel);
                if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                    titleParams.setMargins(0, DensityUtil.dp2px(30), 0, 0);
                    sureLayoutParams.setMargins(0, DensityUtil.dp2px(45), 0, 0);
                    btnParams.setMargins(0, DensityUtil.dp2px(24), 0, DensityUtil.dp2px(18));
                } else {
                    titleParams.setMargins(0, DensityUtil.dp2px(40), 0, 0);
                    sureLayoutParams.setMargins(0, DensityUtil.dp2px(40), 0, 0);
                    btnParams.setMargins(0, DensityUtil.dp2px(34), 0, DensityUtil.dp2px(29));
                }
            }
        }
        layoutParams.height = DensityUtil.dp2px(360);
        baseLayout.setLayoutParams(layoutParams);
        // The attributes are modified in place and then written back with setAttributes so the new
        // width and gravity take effect.
        WindowManager.LayoutParams padding = window.getAttributes();
        padding.width = WindowManager.LayoutParams.MATCH_PARENT;
        padding.gravity = Gravity.CENTER;
        window.setAttributes(padding);
    }

    protected void initView() {
        TextView message = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_message);
        String hint = getResources().getString(R.string.yozo_ui_dialog_pad_file_save_hint);
        // The hint string is a format pattern whose argument is filePath.
        message.setText(String.format(hint, filePath));
        TextView checkNow = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_check_now);
        TextView sure = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_sure);
        baseLayout = (RelativeLayout) rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        checkNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back; a dialog rebuilt by the fragment manager has no
                // callback until setCallback is called.
                dismiss();
                if (callback != null) {
                    callback.checkNow();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, checkNow);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.sure();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);

        TextView title = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_title);
        // Title is heaviest, the message lightest, and both buttons share a middle weight.
        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(message, 55);
        VivoPhoneToolsUtil.setFontWeight(sure, 65);
        VivoPhoneToolsUtil.setFontWeight(checkNow, 65);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper was built with this fragment as its listener, so any mode change it reports
        // reaches onMultiWindowModeChanged and reruns initLayout.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written in onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            canCancel = savedInstanceState.getBoolean("canCancel");
        }
        setStyle(STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_pad_file_save_complete, container);
        return rootView;
    }

    @Override
    public void onMultiWindowModeChanged(int windowMode, int newConfigWidth, int newConfigHeight, int oldConfigWidth, int oldConfigHeight, int orientation) {
        initLayout(windowMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears decor padding so the card's own margins alone set the inset from the screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout(UiUtil.getWindowModeCode(activity));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            // Disables only the decor view itself; its children keep their own enabled state.
            decorView.setEnabled(false);
        }
        // canCancel governs both back-press cancelling and dismissal on outside touches.
        setCancelable(canCancel);
        getDialog().setCanceledOnTouchOutside(canCancel);
        initView();
    }

    /**
     * Needed after recreation, when the empty constructor leaves callback unset.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
